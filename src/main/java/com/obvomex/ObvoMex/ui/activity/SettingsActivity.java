/*
 * Sets up a themed toolbar for the settings screen, then shows SettingsFragment and keeps a
 * reference to it so activity results can be passed on to the fragment's Twitter auth client.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.fragment.SettingsFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A simple {@link android.app.Activity} that hosts {@link com.obvomex.ObvoMex.ui.fragment.SettingsFragment}.
 */
public class SettingsActivity extends BaseActivity {

	private SettingsFragment settingsFragment;

	@Override
	protected void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Toolbar toolbar=AppUtils.addToolBar(this);
		ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
		// The header color comes from the saved main theme when that theme has a non-blank header
		// color; otherwise the default themed action bar coloring is applied.
		FeaturedFeeds featuredFeeds = SharedPref.getInstance(this).getMainThemeInfoObject();
		if(featuredFeeds!=null && !StringUtils.isBlank(featuredFeeds.getHeader_theme_color())) {
			ActionBarUtils.setColor(this,featuredFeeds.getHeader_theme_color());
		}else {
			ActionBarUtils.makeActionBarThemeColored(this);
		}
		ActionBarUtils.setCustomHeaderCenterTitle(this, getString(R.string.ac_settings_title), true);
		ActionBarUtils.setCustomHeaderTitle(toolbar, getString(R.string.ac_settings_title), false);
		settingsFragment = getSegueBuilderTo(SettingsFragment.class).segueTo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result whose request code matches the Twitter client's own code is passed on;
		// both the fragment and its client are null-checked first.
		if(settingsFragment!=null && settingsFragment.mTwitterAuthClient!=null){
			if(settingsFragment.mTwitterAuthClient.getRequestCode()==requestCode){
				settingsFragment.mTwitterAuthClient.onActivityResult(requestCode,resultCode,data);
			}
		}
	}
}
