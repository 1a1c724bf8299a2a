/*
 * Checks that the discussion action bar's data binding turns a guest-settings object into view
 * visibilities: the settings are parsed from JSON, bound, and five views are checked.
 */
package com.obvomex.ObvoMex.databinding;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutDiscussionActionsNewCrBindingTest {

    /** The guest settings' flags become the visibility of the action bar's views. */
    @Test
    public void guestSettingsSetTheActionsVisibility() {
        LayoutDiscussionActionsNewCrBinding binding = LayoutDiscussionActionsNewCrBinding.inflate(
                LayoutInflater.from(RuntimeEnvironment.getApplication()));
        // Only three flags are given in the JSON, so every other field of the settings keeps
        // whatever default Gson leaves for an absent key.
        GuestUserSettings settings = new Gson().fromJson(
                "{\"show_like\":true,\"show_favorite\":false,\"show_like_cmt_shr_header\":true}",
                GuestUserSettings.class);

        binding.setLikecommentsh(settings);
        // Bindings are applied on a later frame by default; without this flush the views would
        // still carry their inflated visibilities when asserted.
        binding.executePendingBindings();

        assertEquals(View.GONE, binding.ivLike.getVisibility());
        assertEquals(View.GONE, binding.tvLikeCount.getVisibility());
        assertEquals(View.INVISIBLE, binding.ivFavorite.getVisibility());
        assertEquals(View.GONE, binding.actionsLayout.getVisibility());
        assertEquals(View.VISIBLE, binding.ivCardActionMenu.getVisibility());
    }
}
