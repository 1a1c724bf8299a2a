package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.listeners.CheckBoxListener;
import com.obvomex.ObvoMex.ui.fragment.CreditCardFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * The card payment step: hosts CreditCardFragment with this activity's extras (the purchase
 * request, the product or digital purchase, the navigation it comes from). The card form's
 * auto-renew box reports here and is passed on to the payment step.
 */
public class AddCreditCardActivity extends BaseActivity implements CheckBoxListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host_commerce);
        ActionBarUtils.setTitle(this, getString(R.string.settings_title_payment));
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainerLayout, CreditCardFragment.newInstance(args))
                    .commit();
        }
    }

    @Override
    public void onCheckChanged(boolean isChecked) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout);
        if (fragment instanceof CreditCardFragment) {
            ((CreditCardFragment) fragment).onCheckChanged(isChecked);
        }
    }
}
