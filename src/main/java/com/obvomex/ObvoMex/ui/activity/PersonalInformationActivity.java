package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.PersonalInfoFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * The buyer's details step of a ticket or merchandise purchase: hosts PersonalInfoFragment with
 * this activity's extras. The back key is the fragment's: it closes this screen itself, or for a
 * cart checkout first asks before releasing the cart's items.
 */
public class PersonalInformationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host_commerce);
        ActionBarUtils.setTitle(this, getString(R.string.title_personal_information));
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainerLayout, PersonalInfoFragment.newInstance(args))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
