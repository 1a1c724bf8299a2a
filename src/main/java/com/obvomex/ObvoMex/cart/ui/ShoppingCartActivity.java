/*
 * Hosts ShoppingCartFragment with the launch extras. When a screen it started returns result 5, it
 * finishes and passes 5 on to its own caller.
 */
package com.obvomex.ObvoMex.cart.ui;

import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * The shopping cart: hosts ShoppingCartFragment. A finished checkout (result 5) closes it too.
 */
public class ShoppingCartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host_commerce);
        ActionBarUtils.setTitle(this, getString(R.string.cart));
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        // Skipped on recreation, so the restored fragment is kept and no second one is stacked.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainerLayout, ShoppingCartFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment starts checkout through getActivity().startActivityForResult, so the result
        // lands here and not in the fragment. The request code is not checked.
        if (resultCode == 5) {
            setResult(5, new Intent());
            finish();
        }
    }
}
