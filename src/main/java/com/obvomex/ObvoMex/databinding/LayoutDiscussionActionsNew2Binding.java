/*
 * Holds typed references to the views of the layout_discussion_actions_new_2 layout and drives
 * four of their visibilities from one GuestUserSettings object. Instances come from inflate or
 * bind. setLikecommentsh or setVariable store the settings, set bit 0x2 of mDirtyFlags and request
 * a rebind, and executeBindings later snapshots and clears the flags and applies the results. Here
 * show_like controls the like count text, not the like icon, while ivLike, ivComment,
 * ivCardActionMenu and closedCaptioningButton are exposed as fields with no bound values.
 */
package com.obvomex.ObvoMex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class LayoutDiscussionActionsNew2Binding extends ViewDataBinding {
    /**
     * No included layouts are passed to mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Shared id-to-slot table: eight views, slots 5 to 12, are located by id rather than by tag.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    @NonNull
    public final android.widget.LinearLayout actionsLayout;
    @NonNull
    public final android.widget.ImageView closedCaptioningButton;
    @NonNull
    public final android.widget.ImageView ivCardActionMenu;
    @NonNull
    public final android.widget.ImageView ivComment;
    @NonNull
    public final android.widget.ImageView ivFavorite;
    @NonNull
    public final android.widget.ImageView ivLike;
    @NonNull
    public final android.view.View likeCountBarLayout;
    /**
     * Bit 0x2 marks a settings change and 0x4 a full rebind. The initial -1 has every bit set
     * until invalidateAll runs in the constructor; reads and writes are always under
     * synchronized(this).
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Shown exactly when show_like_cmt_shr_header is true, while actionsLayout is hidden.
     */
    @NonNull
    private final android.view.View mboundView1;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvCardType;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvComment;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvCommentCount;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvLikeCount;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.obvomex.ObvoMex.R.id.like_count_bar_layout, 5);
        sViewsWithIds.put(com.obvomex.ObvoMex.R.id.ivLike, 6);
        sViewsWithIds.put(com.obvomex.ObvoMex.Nflpa.R.id.ivComment, 7);
        sViewsWithIds.put(com.obvomex.ObvoMex.R.id.tv_comment_count, 8);
        sViewsWithIds.put(com.obvomex.ObvoMex.R.id.ivCardActionMenu, 9);
        sViewsWithIds.put(com.obvomex.ObvoMex.R.id.closed_captioning_button, 10);
        sViewsWithIds.put(com.obvomex.ObvoMex.R.id.tv_comment, 11);
        sViewsWithIds.put(com.obvomex.ObvoMex.R.id.tvCardType, 12);
    }

    // variables
    @Nullable
    private Boolean mCommentVisible;
    /**
     * The only variable that affects any view in this binding.
     */
    @Nullable
    private com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings mLikecommentsh;


    /**
     * mapBindings fills 13 slots. Only slots 0 to 4 have their tags cleared; slots 5 to 12 were
     * found through sViewsWithIds.
     */
    public LayoutDiscussionActionsNew2Binding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.actionsLayout = (android.widget.LinearLayout) bindings[2];
        this.actionsLayout.setTag(null);
        this.closedCaptioningButton = (android.widget.ImageView) bindings[10];
        this.ivCardActionMenu = (android.widget.ImageView) bindings[9];
        this.ivComment = (android.widget.ImageView) bindings[7];
        this.ivFavorite = (android.widget.ImageView) bindings[4];
        this.ivFavorite.setTag(null);
        this.ivLike = (android.widget.ImageView) bindings[6];
        this.likeCountBarLayout = (android.view.View) bindings[5];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.view.View) bindings[1];
        this.mboundView1.setTag(null);
        this.tvCardType = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[12];
        this.tvComment = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[11];
        this.tvCommentCount = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[8];
        this.tvLikeCount = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[3];
        this.tvLikeCount.setTag(null);
        // Stores the binding on the root, then schedules the first full bind through
        // invalidateAll.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is inside the 0x6 mask, so the next executeBindings recomputes all four
                // visibilities.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id 3 maps to commentVisible and id 2 to likecommentsh. The method returns false for other
     * ids, and a mistyped value throws ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 3: commentVisible
        if (3 == variableId) {
            setCommentVisible((Boolean) variable);
        }
        // 2: likecommentsh
        else if (2 == variableId) {
            setLikecommentsh((com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * No observable fields are registered, so field changes never trigger work.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only stored; mDirtyFlags and the rebind request are left untouched.
     */
    public void setCommentVisible(@Nullable Boolean CommentVisible) {
        this.mCommentVisible = CommentVisible;
    }
    @Nullable
    public Boolean getCommentVisible() {
        return mCommentVisible;
    }

    /**
     * Null is allowed, and executeBindings then reads every show flag as false. Listeners of
     * variable 2 are notified before the rebind is scheduled.
     */
    public void setLikecommentsh(@Nullable com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings Likecommentsh) {
        this.mLikecommentsh = Likecommentsh;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Nullable
    public com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings getLikecommentsh() {
        return mLikecommentsh;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock means a setter called mid-bind leaves bits
        // for a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings likecommentsh = mLikecommentsh;
        boolean logiclikecommentshIsShowLike = false;
        int mboundView1AndroidVisibleViewVISIBLEViewGONE = 0;
        boolean logiclikecommentshIsShowLikeCmtShrHeader = false;
        int ivFavoriteAndroidVisibleViewVISIBLEViewINVISIBLE = 0;
        int tvLikeCountAndroidVisibleViewGONEViewVISIBLE = 0;
        int actionsLayoutAndroidVisibleViewGONEViewVISIBLE = 0;
        boolean logiclikecommentshIsShowFavorite = false;

        // Nothing is read or set unless bit 0x2 or 0x4 is pending.
        if ((dirtyFlags & 0x6L) != 0) {

            // read likecommentsh.show_like
            if (likecommentsh != null) {
                logiclikecommentshIsShowLike = likecommentsh.isShow_like();
                // read likecommentsh.show_like_cmt_shr_header
                logiclikecommentshIsShowLikeCmtShrHeader = likecommentsh.isShow_like_cmt_shr_header();
                // read likecommentsh.show_favorite
                logiclikecommentshIsShowFavorite = likecommentsh.isShow_favorite();
            }
            if((dirtyFlags & 0x6L) != 0) {
                // Example: show_like true makes tvLikeCount GONE and false makes it VISIBLE; null
                // settings give VISIBLE.
                if(logiclikecommentshIsShowLike) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                // One flag, two opposite views: true gives actionsLayout GONE and mboundView1
                // VISIBLE, and false swaps them.
                if(logiclikecommentshIsShowLikeCmtShrHeader) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x200L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                // false makes ivFavorite INVISIBLE, keeping its space, not GONE.
                if(logiclikecommentshIsShowFavorite) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
                // read likecommentsh.show_like ? View.GONE : View.VISIBLE
                tvLikeCountAndroidVisibleViewGONEViewVISIBLE = ((logiclikecommentshIsShowLike) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read likecommentsh.show_like_cmt_shr_header ? View.GONE : View.VISIBLE
                actionsLayoutAndroidVisibleViewGONEViewVISIBLE = ((logiclikecommentshIsShowLikeCmtShrHeader) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read likecommentsh.show_like_cmt_shr_header ? View.VISIBLE : View.GONE
                mboundView1AndroidVisibleViewVISIBLEViewGONE = ((logiclikecommentshIsShowLikeCmtShrHeader) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read likecommentsh.show_favorite ? View.VISIBLE : View.INVISIBLE
                ivFavoriteAndroidVisibleViewVISIBLEViewINVISIBLE = ((logiclikecommentshIsShowFavorite) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }

        // Mirrors the mask above, so the four setVisibility calls use only computed values and
        // never the zero defaults. With null settings: actionsLayout and tvLikeCount VISIBLE,
        // ivFavorite INVISIBLE, mboundView1 GONE.
        if ((dirtyFlags & 0x6L) != 0) {

            this.actionsLayout.setVisibility(actionsLayoutAndroidVisibleViewGONEViewVISIBLE);
            this.ivFavorite.setVisibility(ivFavoriteAndroidVisibleViewVISIBLEViewINVISIBLE);
            this.mboundView1.setVisibility(mboundView1AndroidVisibleViewVISIBLEViewGONE);
            this.tvLikeCount.setVisibility(tvLikeCountAndroidVisibleViewGONEViewVISIBLE);
        }
    }
    /**
     * Uses the default binding component.
     */
    @NonNull
    public static LayoutDiscussionActionsNew2Binding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * DataBindingUtil inflates layout_discussion_actions_new_2 and attaches it to root only when
     * attachToRoot is true.
     */
    @NonNull
    public static LayoutDiscussionActionsNew2Binding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        return androidx.databinding.DataBindingUtil.<LayoutDiscussionActionsNew2Binding>inflate(inflater, com.obvomex.ObvoMex.R.layout.layout_discussion_actions_new_2, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayoutDiscussionActionsNew2Binding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent, then hands the view to bind for the tag check.
     */
    @NonNull
    public static LayoutDiscussionActionsNew2Binding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.obvomex.ObvoMex.R.layout.layout_discussion_actions_new_2, null, false), bindingComponent);
    }
    @NonNull
    public static LayoutDiscussionActionsNew2Binding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutDiscussionActionsNew2Binding bind(@NonNull android.view.View view, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // Only a view tagged for this layout with suffix _0 is accepted. Anything else throws
        // RuntimeException, so fields are never cast from another layout's tree.
        if (!"layout/layout_discussion_actions_new_2_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutDiscussionActionsNew2Binding(bindingComponent, view);
    }
}
