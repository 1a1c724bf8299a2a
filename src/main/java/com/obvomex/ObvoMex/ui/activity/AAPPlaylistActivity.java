/*
 * Shows the add-to-playlist screen. Once the base activity is created, it applies the background
 * colour from the AAP setting and installs a custom centred-title action bar that offers only
 * Cancel. It then moves to ExistingPlaylistFragment, passing the intent's extras along unchanged.
 * Cancel simply finishes the activity.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.ui.fragment.activity.ExistingPlaylistFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CustomCenterTextActionBar;
import com.obvomex.ObvoMex.utils.StringUtils;

public class AAPPlaylistActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AapSetting setting = AppUtils.getAapSetting();
        AppUtils.removeToolBar(this);
        AppUtils.changeHeaderBackgroundFromApi(this);
        // With no setting, the layout's own background stays. A blank colour string falls back to
        // white, and Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        if (setting != null) {
            if (!StringUtils.isBlank(setting.getAap_bck_color())) {
                findViewById(R.id.drawerLayout).setBackgroundColor(Color.parseColor(setting.getAap_bck_color()));
            } else {
                findViewById(R.id.drawerLayout).setBackgroundColor(Color.WHITE);
            }
        }
        setCustomActionBar();
        getSegueBuilderTo(ExistingPlaylistFragment.class).withArgs(getIntent().getExtras()).segueTo();
    }

    private CustomCenterTextActionBar view;

    private void setCustomActionBar() {
        view = new CustomCenterTextActionBar(this, R.layout.add_new_playlist_layout);
        ActionBarUtils.setCustomView(this, view);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
        // Clearing the default title leaves only the custom header title visible.
        ActionBarUtils.setTitle(this, "");
        ActionBarUtils.setCustomHeaderTitle(this, getString(R.string.add_to_playlist), true);
        // Done is hidden and only Cancel gets a listener. These lookups use the R class of the
        // Nflpa package.
        view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvDone).setVisibility(View.GONE);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        AppUtils.setTextColorOnToggle(this, view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvDone));
        AppUtils.setTextColorOnToggle(this, view.findViewById(R.id.tvCancel));
        AppUtils.changeHeaderBackgroundFromApi(this, view.findViewById(R.id.titleBar));
        // Invalidated last, so every change made above is applied together.
        view.invalidateActionBar();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvCancel) {
            finish();
        }
    }
}
