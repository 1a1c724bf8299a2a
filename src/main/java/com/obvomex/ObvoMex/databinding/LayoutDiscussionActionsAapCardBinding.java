/*
 * Holds typed references to the views of the layout_discussion_actions_aap_card layout and derives
 * six of their visibilities from one GuestUserSettings object. A caller gets an instance from
 * inflate or bind, then passes settings through setLikecommentsh or setVariable, which set bit 0x2
 * in mDirtyFlags and request a rebind. executeBindings later takes and clears the flags under the
 * instance lock, reads the five show flags and calls setVisibility on each bound view. All flag
 * access goes through synchronized(this), so setters and the bind pass can run on different
 * threads.
 */
package com.obvomex.ObvoMex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class LayoutDiscussionActionsAapCardBinding extends ViewDataBinding {
    /**
     * No included layouts, so mapBindings is given null for them and locates views only by tag or
     * through sViewsWithIds.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-to-slot table shared by every instance: like_count_bar_layout, tv_comment and tvCardType
     * are looked up by id into slots 7, 8 and 9 of the bindings array.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    @NonNull
    public final android.widget.LinearLayout actionsLayout;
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
     * Pending-work bits: 0x2 means the settings object changed and 0x4 means everything must be
     * rebound. The field starts at -1, so every bit is set until the constructor's invalidateAll
     * resets it to 0x4.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Its visibility follows show_like_cmt_shr_header directly, the opposite of actionsLayout.
     */
    @NonNull
    private final android.view.View mboundView1;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvCardType;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvComment;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.obvomex.ObvoMex.R.id.like_count_bar_layout, 7);
        sViewsWithIds.put(com.obvomex.ObvoMex.R.id.tv_comment, 8);
        sViewsWithIds.put(com.obvomex.ObvoMex.R.id.tvCardType, 9);
    }

    // variables
    @Nullable
    private com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings mLikecommentsh;
    /**
     * Stored and returned only; setting it neither marks a dirty bit nor requests a rebind.
     */
    @Nullable
    private Boolean mCommentVisible;


    /**
     * mapBindings fills a 10-slot array from the inflated tree. Slots 0 to 6 are the views whose
     * tags are cleared below, and slots 7 to 9 come from sViewsWithIds.
     */
    public LayoutDiscussionActionsAapCardBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.actionsLayout = (android.widget.LinearLayout) bindings[2];
        this.actionsLayout.setTag(null);
        this.ivCardActionMenu = (android.widget.ImageView) bindings[5];
        this.ivCardActionMenu.setTag(null);
        this.ivComment = (android.widget.ImageView) bindings[4];
        this.ivComment.setTag(null);
        this.ivFavorite = (android.widget.ImageView) bindings[6];
        this.ivFavorite.setTag(null);
        this.ivLike = (android.widget.ImageView) bindings[3];
        this.ivLike.setTag(null);
        this.likeCountBarLayout = (android.view.View) bindings[7];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.view.View) bindings[1];
        this.mboundView1.setTag(null);
        this.tvCardType = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[9];
        this.tvComment = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[8];
        // setRootTag stores this binding on the root so it can be found from the view;
        // invalidateAll then schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Bit 0x4 alone falls inside the 0x6 mask in
                // executeBindings, so every visibility is recomputed.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the initial -1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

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
     * The super call registers zero observable fields, so no field change can require a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public void setCommentVisible(@Nullable Boolean CommentVisible) {
        this.mCommentVisible = CommentVisible;
    }
    @Nullable
    public Boolean getCommentVisible() {
        return mCommentVisible;
    }

    /**
     * Null is accepted; executeBindings then treats all five show flags as false.
     * notifyPropertyChanged(2) informs listeners of variable 2 before the rebind is requested.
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
        // Snapshot and clear in one locked step. A setter that runs during the bind then sets
        // fresh bits for another pass, and its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings likecommentsh = mLikecommentsh;
        boolean logiclikecommentshIsShowLike = false;
        int ivLikeAndroidVisibleViewGONEViewVISIBLE = 0;
        int mboundView1AndroidVisibleViewVISIBLEViewGONE = 0;
        boolean logiclikecommentshIsShowShare = false;
        boolean logiclikecommentshIsShowLikeCmtShrHeader = false;
        int ivFavoriteAndroidVisibleViewVISIBLEViewINVISIBLE = 0;
        int ivCardActionMenuAndroidVisibleViewINVISIBLEViewVISIBLE = 0;
        int actionsLayoutAndroidVisibleViewGONEViewVISIBLE = 0;
        boolean logiclikecommentshIsShowFavorite = false;
        boolean logiclikecommentshIsShowComment = false;
        int ivCommentAndroidVisibleViewGONEViewVISIBLE = 0;

        // Work happens only for bit 0x2 or 0x4. With a null settings object all flags stay false:
        // ivLike, ivComment, ivCardActionMenu and actionsLayout end VISIBLE, ivFavorite ends
        // INVISIBLE and mboundView1 ends GONE.
        if ((dirtyFlags & 0x6L) != 0) {

            // read likecommentsh.show_like
            if (likecommentsh != null) {
                logiclikecommentshIsShowLike = likecommentsh.isShow_like();
                // read likecommentsh.show_share
                logiclikecommentshIsShowShare = likecommentsh.isShow_share();
                // read likecommentsh.show_like_cmt_shr_header
                logiclikecommentshIsShowLikeCmtShrHeader = likecommentsh.isShow_like_cmt_shr_header();
                // read likecommentsh.show_favorite
                logiclikecommentshIsShowFavorite = likecommentsh.isShow_favorite();
                // read likecommentsh.show_comment
                logiclikecommentshIsShowComment = likecommentsh.isShow_comment();
            }
            if((dirtyFlags & 0x6L) != 0) {
                // Example: show_like true gives ivLike GONE; false gives VISIBLE, the same result
                // as null settings.
                if(logiclikecommentshIsShowLike) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                // show_share true makes ivCardActionMenu INVISIBLE, which keeps its space in the
                // row, unlike GONE.
                if(logiclikecommentshIsShowShare) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                // This one flag switches two views at once. True makes actionsLayout GONE and
                // mboundView1 VISIBLE, and false does the reverse, so exactly one of them shows.
                if(logiclikecommentshIsShowLikeCmtShrHeader) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x800L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                // show_favorite true keeps ivFavorite VISIBLE; false makes it INVISIBLE rather
                // than GONE.
                if(logiclikecommentshIsShowFavorite) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(logiclikecommentshIsShowComment) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
                // read likecommentsh.show_like ? View.GONE : View.VISIBLE
                ivLikeAndroidVisibleViewGONEViewVISIBLE = ((logiclikecommentshIsShowLike) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read likecommentsh.show_share ? View.INVISIBLE : View.VISIBLE
                ivCardActionMenuAndroidVisibleViewINVISIBLEViewVISIBLE = ((logiclikecommentshIsShowShare) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
                // read likecommentsh.show_like_cmt_shr_header ? View.GONE : View.VISIBLE
                actionsLayoutAndroidVisibleViewGONEViewVISIBLE = ((logiclikecommentshIsShowLikeCmtShrHeader) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read likecommentsh.show_like_cmt_shr_header ? View.VISIBLE : View.GONE
                mboundView1AndroidVisibleViewVISIBLEViewGONE = ((logiclikecommentshIsShowLikeCmtShrHeader) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read likecommentsh.show_favorite ? View.VISIBLE : View.INVISIBLE
                ivFavoriteAndroidVisibleViewVISIBLEViewINVISIBLE = ((logiclikecommentshIsShowFavorite) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                // read likecommentsh.show_comment ? View.GONE : View.VISIBLE
                ivCommentAndroidVisibleViewGONEViewVISIBLE = ((logiclikecommentshIsShowComment) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }

        // Same mask as the block above, so the zero defaults are never applied; the setVisibility
        // calls run only when real values were computed.
        if ((dirtyFlags & 0x6L) != 0) {

            this.actionsLayout.setVisibility(actionsLayoutAndroidVisibleViewGONEViewVISIBLE);
            this.ivCardActionMenu.setVisibility(ivCardActionMenuAndroidVisibleViewINVISIBLEViewVISIBLE);
            this.ivComment.setVisibility(ivCommentAndroidVisibleViewGONEViewVISIBLE);
            this.ivFavorite.setVisibility(ivFavoriteAndroidVisibleViewVISIBLEViewINVISIBLE);
            this.ivLike.setVisibility(ivLikeAndroidVisibleViewGONEViewVISIBLE);
            this.mboundView1.setVisibility(mboundView1AndroidVisibleViewVISIBLEViewGONE);
        }
    }
    /**
     * Delegates with the default binding component.
     */
    @NonNull
    public static LayoutDiscussionActionsAapCardBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * With attachToRoot true the inflated view is added to root; with false, root only supplies
     * layout params.
     */
    @NonNull
    public static LayoutDiscussionActionsAapCardBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        return androidx.databinding.DataBindingUtil.<LayoutDiscussionActionsAapCardBinding>inflate(inflater, com.obvomex.ObvoMex.R.layout.layout_discussion_actions_aap_card, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayoutDiscussionActionsAapCardBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and goes through bind, so the tag check below still applies.
     */
    @NonNull
    public static LayoutDiscussionActionsAapCardBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.obvomex.ObvoMex.R.layout.layout_discussion_actions_aap_card, null, false), bindingComponent);
    }
    @NonNull
    public static LayoutDiscussionActionsAapCardBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutDiscussionActionsAapCardBinding bind(@NonNull android.view.View view, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // The tag names this layout with suffix _0. A view from any other layout throws
        // RuntimeException instead of being cast into the wrong fields.
        if (!"layout/layout_discussion_actions_aap_card_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutDiscussionActionsAapCardBinding(bindingComponent, view);
    }
}
