/*
 * Callers fill an intent through Builder with a fragment's class name, its arguments and three
 * appearance flags, and show starts this activity with it. onCreate reads the extras back: it
 * applies the dimming, background and close-button choices, then creates the named fragment
 * through the fragment manager's factory and adds it to the container. The close button simply
 * finishes the activity.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.CoinAndStatusLevelVipFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * Hosts one fragment in a dialog-styled activity (VIP and unlock popups, purchase results). The
 * fragment class and its arguments come from {@link Builder}; the host can dim what lies behind it,
 * drop its own card background and show a close button.
 * <p>
 * BaseActivity treats this host apart (it keeps the service binding).
 */
public class DialogActivity extends BaseActivity {

    /**
     * Keys for the extras Builder writes and onCreate reads; each boolean one reads as false when
     * Builder never set it.
     */
    static final String EXTRA_FRAGMENT_CLASS = "dialog_fragment_class";
    static final String EXTRA_FRAGMENT_ARGS = "dialog_fragment_args";
    static final String EXTRA_DIM_BACKGROUND = "dialog_dim_background";
    static final String EXTRA_TRANSPARENT_BACKGROUND = "dialog_transparent_background";
    static final String EXTRA_CLOSE_BUTTON = "dialog_close_button";


    private ImageView ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        Intent intent = getIntent();

        // Dimming is cleared outright when not asked for, so a theme that dims behind is
        // overridden; when asked, 0.6 darkens what lies behind to 60%.
        if (intent.getBooleanExtra(EXTRA_DIM_BACKGROUND, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setDimAmount(0.6f);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (intent.getBooleanExtra(EXTRA_TRANSPARENT_BACKGROUND, false)) {
            findViewById(R.id.dialog_fragment_container).setBackgroundColor(Color.TRANSPARENT);
        }

        ivClose = findViewById(R.id.ivClose);
        ivClose.setVisibility(intent.getBooleanExtra(EXTRA_CLOSE_BUTTON, false) ? View.VISIBLE : View.GONE);
        AppUtils.changeImageViewTintColor(this, ivClose);
        ivClose.setOnClickListener(v -> finish());

        String fragmentClass = intent.getStringExtra(EXTRA_FRAGMENT_CLASS);
        // Only on a first creation: after recreation the fragment manager restores the fragment it
        // already holds, and adding again would stack a second copy. With no class named, the
        // dialog opens empty.
        if (savedInstanceState == null && fragmentClass != null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), fragmentClass);
            // The arguments are null when withExtras was never called.
            fragment.setArguments(intent.getBundleExtra(EXTRA_FRAGMENT_ARGS));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dialog_fragment_container, fragment)
                    .commit();
        }
    }

    public ImageView getIvClose() {
        return ivClose;
    }

    public static class Builder {

        private final Context mContext;
        private final Intent mIntent;

        public Builder(Context context) {
            mContext = context;
            mIntent = new Intent(context, DialogActivity.class);
        }

        public Builder fragmentClass(Class<? extends Fragment> fragmentClass) {
            // Only the name is stored; onCreate resolves it with the activity's class loader, so
            // the default fragment factory needs the class to have a public no-argument
            // constructor.
            mIntent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
            return this;
        }

        /**
         * The VIP popup for locked content: a VIP user is offered the item's own purchase options;
         * any other user the VIP offer, in the new subscription form when the client enables it.
         */
        public Builder vipPopUpType(boolean isVip) {
            Class<? extends Fragment> fragmentClass;
            if (isVip) {
                fragmentClass = CoinAndStatusLevelVipFragment.class;
            } else if (AppUtils.isNewSubscriptionEnable()) {
                fragmentClass = NewVipPopupFragment.class;
            } else {
                fragmentClass = BecomeVIPFragment.class;
            }
            return fragmentClass(fragmentClass);
        }

        /**
         * The bundle becomes the hosted fragment's arguments, not this activity's.
         */
        public Builder withExtras(Bundle extras) {
            mIntent.putExtra(EXTRA_FRAGMENT_ARGS, extras);
            return this;
        }

        public Builder dimBackground(boolean dim) {
            mIntent.putExtra(EXTRA_DIM_BACKGROUND, dim);
            return this;
        }

        public Builder transparentBackground(boolean transparent) {
            mIntent.putExtra(EXTRA_TRANSPARENT_BACKGROUND, transparent);
            return this;
        }

        public Builder enableCloseButton(boolean enable) {
            mIntent.putExtra(EXTRA_CLOSE_BUTTON, enable);
            return this;
        }

        public void show() {
            // A context that isn't an activity has no task to start into, so NEW_TASK is added;
            // from an activity the dialog opens in the caller's task.
            if (!(mContext instanceof Activity)) {
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(mIntent);
        }
    }
}
