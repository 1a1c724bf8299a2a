/*
 * Data binding class for the edit discussion layout: it holds typed references to the layout's
 * views and has no bound variables or expressions. Construction maps every view into a 41-slot
 * array in one pass. Ids are resolved through sViewsWithIds, and slots 0 to 2 are the views whose
 * tags are cleared afterwards. The static inflate and bind helpers return instances of it. The
 * dirty-flag methods share mDirtyFlags under a lock, but since nothing is bound, executeBindings
 * only clears the flags.
 */
package com.obvomex.ObvoMex.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obvomex.ObvoMex.R;

public class EditDiscussionActivityBinding extends ViewDataBinding {
    /**
     * There are no included layouts, so mapBindings has no include slots to fill.
     */
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array built in the constructor, for example
     * ivClose to slot 14. Slots 0 to 2 are absent here; those views are the ones whose tags the
     * constructor clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Filled once at class load and only read afterwards.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mojiEditText, 3);
        sViewsWithIds.put(R.id.mojiInputLayout, 4);
        sViewsWithIds.put(R.id.userProfileLayout, 5);
        sViewsWithIds.put(R.id.ivUserPicture, 6);
        sViewsWithIds.put(R.id.userLayout, 7);
        sViewsWithIds.put(R.id.userNameLayout, 8);
        sViewsWithIds.put(R.id.tvUserName, 9);
        sViewsWithIds.put(R.id.ivVerified, 10);
        sViewsWithIds.put(R.id.newdiscussion_vip_coin, 11);
        sViewsWithIds.put(R.id.tvUserLevel, 12);
        // This id, like the three progress ids further down, is taken from a different R class
        // than the rest.
        sViewsWithIds.put(com.obvomex.ObvoMex.Nflpa.R.id.tvVerified, 13);
        sViewsWithIds.put(R.id.ivClose, 14);
        sViewsWithIds.put(R.id.etDiscussionText, 15);
        sViewsWithIds.put(R.id.rl_attachment_container, 16);
        sViewsWithIds.put(R.id.ivDiscussionImage, 17);
        sViewsWithIds.put(R.id.ll_image_row_container, 18);
        sViewsWithIds.put(R.id.ivDiscussionImage2, 19);
        sViewsWithIds.put(R.id.ivDiscussionImage3, 20);
        sViewsWithIds.put(R.id.ivDiscussionImage4, 21);
        sViewsWithIds.put(R.id.fl_image_count_container, 22);
        sViewsWithIds.put(R.id.ivDiscussionImage5, 23);
        sViewsWithIds.put(R.id.tv_image_count_overlay, 24);
        sViewsWithIds.put(R.id.char_limit, 25);
        sViewsWithIds.put(R.id.ll_socialShareLayout, 26);
        sViewsWithIds.put(R.id.checkbox_facebook, 27);
        sViewsWithIds.put(R.id.checkbox_twitter, 28);
        sViewsWithIds.put(R.id.container_select_group, 29);
        sViewsWithIds.put(R.id.tv_post_to, 30);
        sViewsWithIds.put(R.id.container_spinner, 31);
        sViewsWithIds.put(R.id.spinner_group, 32);
        sViewsWithIds.put(R.id.tv_group, 33);
        sViewsWithIds.put(R.id.post_layout_seperator, 34);
        sViewsWithIds.put(R.id.ivAttachment, 35);
        sViewsWithIds.put(R.id.tvPost, 36);
        sViewsWithIds.put(com.obvomex.ObvoMex.Nflpa.R.id.progress_parent, 37);
        sViewsWithIds.put(com.obvomex.ObvoMex.Nflpa.R.id.progressbar, 38);
        sViewsWithIds.put(com.obvomex.ObvoMex.Nflpa.R.id.tv_progress_msg, 39);
        sViewsWithIds.put(R.id.progressimage, 40);
    }
    // views
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView charLimit;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseCheckBox checkboxFacebook;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseCheckBox checkboxTwitter;
    @NonNull
    public final RelativeLayout containerSelectGroup;
    @NonNull
    public final LinearLayout containerSpinner;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseCustomEditText etDiscussionText;
    /**
     * This view has no id entry and is filled from slot 1.
     */
    @NonNull
    public final LinearLayout etDiscussionTextlayout;
    @NonNull
    public final FrameLayout flImageCountContainer;
    @NonNull
    public final ImageView ivAttachment;
    @NonNull
    public final ImageView ivClose;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.IconImageWidget ivDiscussionImage;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.IconImageWidget ivDiscussionImage2;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.IconImageWidget ivDiscussionImage3;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.IconImageWidget ivDiscussionImage4;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.IconImageWidget ivDiscussionImage5;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.CircularImageView ivUserPicture;
    @NonNull
    public final ImageView ivVerified;
    @NonNull
    public final LinearLayout llImageRowContainer;
    @NonNull
    public final LinearLayout llSocialShareLayout;
    /**
     * The two moji views are typed as plain View, so callers must cast them to use anything more
     * specific.
     */
    @NonNull
    public final android.view.View mojiEditText;
    @NonNull
    public final android.view.View mojiInputLayout;
    @NonNull
    public final ImageView newdiscussionVipCoin;
    /**
     * This view has no id entry and comes from slot 2.
     */
    @NonNull
    public final LinearLayout postLayout;
    @NonNull
    public final android.view.View postLayoutSeperator;
    @NonNull
    public final com.obvomex.ObvoMex.ui.custom.LoaderView progressParent;
    @NonNull
    public final ProgressBar progressbar;
    @NonNull
    public final ProgressBar progressimage;
    @NonNull
    public final RelativeLayout rlAttachmentContainer;
    /**
     * The layout's root view, slot 0.
     */
    @NonNull
    public final RelativeLayout rootView;
    @NonNull
    public final Spinner spinnerGroup;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvGroup;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView tvImageCountOverlay;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvPost;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvPostTo;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView tvProgressMsg;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvUserLevel;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvUserName;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvVerified;
    @NonNull
    public final LinearLayout userLayout;
    @NonNull
    public final LinearLayout userNameLayout;
    @NonNull
    public final RelativeLayout userProfileLayout;
    /**
     * Starts as -1 with all bits set, so the binding reports pending work before invalidateAll
     * runs.
     */
    private long mDirtyFlags = -1L;
    public EditDiscussionActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The last argument is the number of observable fields to track, which is zero here.
        super(bindingComponent, root, 0);
        // 41 is the slot count, covering 0 through 40 to match the highest index in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds);
        // Each field is cast from the slot its id was given in sViewsWithIds. A changed slot
        // number there must change here too, or the cast fails or points to the wrong view.
        this.charLimit = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[25];
        this.checkboxFacebook = (com.obvomex.ObvoMex.ui.widget.base.BaseCheckBox) bindings[27];
        this.checkboxTwitter = (com.obvomex.ObvoMex.ui.widget.base.BaseCheckBox) bindings[28];
        this.containerSelectGroup = (RelativeLayout) bindings[29];
        this.containerSpinner = (LinearLayout) bindings[31];
        this.etDiscussionText = (com.obvomex.ObvoMex.ui.widget.base.BaseCustomEditText) bindings[15];
        this.etDiscussionTextlayout = (LinearLayout) bindings[1];
        // Views found without an id entry have their tag cleared once mapped, here and for slots 2
        // and 0 below.
        this.etDiscussionTextlayout.setTag(null);
        this.flImageCountContainer = (FrameLayout) bindings[22];
        this.ivAttachment = (ImageView) bindings[35];
        this.ivClose = (ImageView) bindings[14];
        this.ivDiscussionImage = (com.obvomex.ObvoMex.ui.widget.IconImageWidget) bindings[17];
        this.ivDiscussionImage2 = (com.obvomex.ObvoMex.ui.widget.IconImageWidget) bindings[19];
        this.ivDiscussionImage3 = (com.obvomex.ObvoMex.ui.widget.IconImageWidget) bindings[20];
        this.ivDiscussionImage4 = (com.obvomex.ObvoMex.ui.widget.IconImageWidget) bindings[21];
        this.ivDiscussionImage5 = (com.obvomex.ObvoMex.ui.widget.IconImageWidget) bindings[23];
        this.ivUserPicture = (com.obvomex.ObvoMex.ui.widget.CircularImageView) bindings[6];
        this.ivVerified = (ImageView) bindings[10];
        this.llImageRowContainer = (LinearLayout) bindings[18];
        this.llSocialShareLayout = (LinearLayout) bindings[26];
        this.mojiEditText = (android.view.View) bindings[3];
        this.mojiInputLayout = (android.view.View) bindings[4];
        this.newdiscussionVipCoin = (ImageView) bindings[11];
        this.postLayout = (LinearLayout) bindings[2];
        this.postLayout.setTag(null);
        this.postLayoutSeperator = (android.view.View) bindings[34];
        this.progressParent = (com.obvomex.ObvoMex.ui.custom.LoaderView) bindings[37];
        this.progressbar = (ProgressBar) bindings[38];
        this.progressimage = (ProgressBar) bindings[40];
        this.rlAttachmentContainer = (RelativeLayout) bindings[16];
        // The root is slot 0; bind has already checked its tag before this constructor runs.
        this.rootView = (RelativeLayout) bindings[0];
        this.rootView.setTag(null);
        this.spinnerGroup = (Spinner) bindings[32];
        this.tvGroup = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[33];
        this.tvImageCountOverlay = (com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView) bindings[24];
        this.tvPost = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[36];
        this.tvPostTo = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[30];
        this.tvProgressMsg = (com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView) bindings[39];
        this.tvUserLevel = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[12];
        this.tvUserName = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[9];
        this.tvVerified = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[13];
        this.userLayout = (LinearLayout) bindings[7];
        this.userNameLayout = (LinearLayout) bindings[8];
        this.userProfileLayout = (RelativeLayout) bindings[5];
        // Tags the root view so it can be traced back to this binding.
        setRootTag(root);
        // Marks the binding dirty and requests the first bind pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag used; any nonzero value means a bind is pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock that invalidateAll and executeBindings use to write the
            // flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared for this layout; any id is accepted and nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields there is nothing to report as changed, so no field triggers a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are read and reset under the lock; no expressions follow, so a bind pass only
        // clears the pending state.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static EditDiscussionActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app's default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static EditDiscussionActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns the binding for it, which is cast here
        // to this type.
        return (EditDiscussionActivityBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.obvomex.ObvoMex.R.layout.edit_discussion_activity, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static EditDiscussionActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static EditDiscussionActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent or attachment, then binds the new root view.
        return bind(inflater.inflate(com.obvomex.ObvoMex.R.layout.edit_discussion_activity, null, false), bindingComponent);
    }
    @NonNull
    public static EditDiscussionActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static EditDiscussionActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's tag is accepted; for example, binding a view from
        // another layout throws with that view's tag in the message.
        if (!"layout/edit_discussion_activity_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new EditDiscussionActivityBinding(bindingComponent, view);
    }
}
