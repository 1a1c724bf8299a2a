/*
 * Hosts the merchandise shout-out form. It sets the title and Up arrow, then puts a
 * MerchandiseShoutOutFragment built from the intent's extras into the container.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.MerchandiseShoutOutFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * The video shout-out form of a product: hosts MerchandiseShoutOutFragment with this activity's
 * extras.
 */
public class MerchandiseShoutOutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host_commerce);
        ActionBarUtils.setTitle(this, getString(R.string.details));
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        // Only on first creation: after a recreate the fragment manager restores the existing
        // fragment, and replacing again would rebuild it and drop its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainerLayout, MerchandiseShoutOutFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
