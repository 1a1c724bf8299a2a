/*
 * Binds a discussion action bar layout to a GuestUserSettings object and turns its four flags into
 * visibility values for six views. The static inflate and bind methods create the binding. The
 * constructor finds the views by tag and by id, then marks everything dirty. Setters record dirty
 * bits, and executeBindings reads, clears and applies them. A dirty-flag long, guarded by
 * synchronized(this), is the state shared between setter threads and the rebind pass, and only bit
 * 2 (settings changed) or bit 4 (full invalidation) leads to view updates.
 */
package com.obvomex.ObvoMex.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings;
import com.obvomex.ObvoMex.ui.widget.base.BaseTextView;

public class LayoutDiscussionActionsNewCrBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps layout view ids to slot indexes in the array returned by mapBindings; slots 7 to 11 are
     * found this way, while slots 0 to 6 are located by their binding tags instead.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final LinearLayout actionsLayout;
    public final ImageView ivCardActionMenu;
    public final ImageView ivComment;
    public final ImageView ivFavorite;
    public final ImageView ivLike;
    public final View likeCountBarLayout;
    private long mDirtyFlags;
    private Boolean mCommentVisible;
    private GuestUserSettings mLikecommentsh;
    private final RelativeLayout rootLayout;
    private final View commentSection;
    public final BaseTextView tvCardType;
    public final BaseTextView tvComment;
    public final BaseTextView tvCommentCount;
    public final BaseTextView tvLikeCount;

    static {
        sViewsWithIds.put(R.id.like_count_bar_layout, 7);
        // This id is read from com.obvomex.ObvoMex.Nflpa.R, not from com.obvomex.ObvoMex.R as the
        // other entries are.
        sViewsWithIds.put(com.obvomex.ObvoMex.Nflpa.R.id.ivComment, 8);
        sViewsWithIds.put(R.id.tv_comment_count, 9);
        sViewsWithIds.put(R.id.tv_comment, 10);
        sViewsWithIds.put(R.id.tvCardType, 11);
    }

    public LayoutDiscussionActionsNewCrBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Starts with every bit set; invalidateAll below narrows this to bit 4, which still passes
        // the mask-6 test in executeBindings, so the first pass sets every visibility.
        this.mDirtyFlags = -1L;
        // Fills 12 slots, one per indexed view; each cast below depends on its slot number
        // matching the layout.
        Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.actionsLayout = (LinearLayout) bindings[2];
        // Only the tagged views (slots 0 to 6) have their tag reset to null once found; views
        // found by id are left unchanged.
        this.actionsLayout.setTag(null);
        this.ivCardActionMenu = (ImageView) bindings[5];
        this.ivCardActionMenu.setTag(null);
        this.ivComment = (ImageView) bindings[8];
        this.ivFavorite = (ImageView) bindings[6];
        this.ivFavorite.setTag(null);
        this.ivLike = (ImageView) bindings[3];
        this.ivLike.setTag(null);
        this.likeCountBarLayout = (View) bindings[7];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.commentSection = (View) bindings[1];
        this.commentSection.setTag(null);
        this.tvCardType = (BaseTextView) bindings[11];
        this.tvComment = (BaseTextView) bindings[10];
        this.tvCommentCount = (BaseTextView) bindings[9];
        this.tvLikeCount = (BaseTextView) bindings[4];
        this.tvLikeCount.setTag(null);
        // Stores this binding on the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 means rebuild everything; overwriting a pending bit 2 loses nothing, because
            // the mask 6 accepts either bit.
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings clears the flags, and again
            // after any setLikecommentsh call.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 3 is commentVisible and 2 is likecommentsh; any other id returns false so
        // the caller knows this layout does not declare it. A value of the wrong type fails the
        // cast with ClassCastException.
        if (3 == variableId) {
            setCommentVisible((Boolean) variable);
        } else if (2 != variableId) {
            return false;
        } else {
            setLikecommentsh((GuestUserSettings) variable);
        }
        return true;
    }

    public void setCommentVisible(Boolean CommentVisible) {
        this.mCommentVisible = CommentVisible;
    }

    public Boolean getCommentVisible() {
        return this.mCommentVisible;
    }

    /**
     * Null is accepted; executeBindings then treats every flag as false.
     */
    public void setLikecommentsh(GuestUserSettings Likecommentsh) {
        this.mLikecommentsh = Likecommentsh;
        synchronized (this) {
            // Bit 2 marks the settings as changed; it is set under the same lock that
            // executeBindings uses to read and clear the flags.
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(2);
        // Schedules executeBindings rather than running it now, so several setter calls in a row
        // can be served by one pass.
        super.requestRebind();
    }

    public GuestUserSettings getLikecommentsh() {
        return this.mLikecommentsh;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking a snapshot and zeroing under the lock keeps any bits a setter sets during this
        // pass for the next pass instead of losing them.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        GuestUserSettings likecommentsh = this.mLikecommentsh;
        int likecommentshShowLikeViewGONEViewVISIBLE = 0;
        int likecommentshShowShareViewGONEViewVISIBLE = 0;
        int likecommentshShowLikeCmtShrHeaderViewGONEViewVISIBLE = 0;
        int likecommentshShowLikeCmtShrHeaderViewVISIBLEViewGONE = 0;
        int likecommentshShowFavoriteViewVISIBLEViewINVISIBLE = 0;
        boolean likecommentshShowFavorite = false;
        boolean likecommentshShowLikeCmtShrHeader = false;
        boolean likecommentshShowLike = false;
        boolean likecommentshShowShare = false;
        // Mask 6 covers bits 2 and 4, so the values are computed only after a settings change or a
        // full invalidation.
        if ((dirtyFlags & 6) != 0) {
            if (likecommentsh != null) {
                likecommentshShowLike = likecommentsh.isShow_like();
                likecommentshShowShare = likecommentsh.isShow_share();
                likecommentshShowLikeCmtShrHeader = likecommentsh.isShow_like_cmt_shr_header();
                likecommentshShowFavorite = likecommentsh.isShow_favorite();
            }
            if ((dirtyFlags & 6) != 0) {
                if (likecommentshShowLike) {
                    dirtyFlags |= 256;
                } else {
                    dirtyFlags |= 128;
                }
            }
            if ((dirtyFlags & 6) != 0) {
                if (likecommentshShowShare) {
                    dirtyFlags |= 4096;
                } else {
                    dirtyFlags |= 2048;
                }
            }
            if ((dirtyFlags & 6) != 0) {
                if (likecommentshShowLikeCmtShrHeader) {
                    dirtyFlags = dirtyFlags | 16 | 1024;
                } else {
                    dirtyFlags = dirtyFlags | 8 | 512;
                }
            }
            if ((dirtyFlags & 6) != 0) {
                if (likecommentshShowFavorite) {
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }
            // Visibility codes follow android.view.View: 0 is VISIBLE, 4 is INVISIBLE and 8 is
            // GONE. A true show_like gives 8 and hides both the like icon and its count; false
            // gives 0.
            likecommentshShowLikeViewGONEViewVISIBLE = likecommentshShowLike ? 8 : 0;
            likecommentshShowShareViewGONEViewVISIBLE = likecommentshShowShare ? 8 : 0;
            likecommentshShowLikeCmtShrHeaderViewGONEViewVISIBLE = likecommentshShowLikeCmtShrHeader ? 8 : 0;
            // The header flag drives two views in opposite ways: with show_like_cmt_shr_header
            // true, actionsLayout gets 8 and commentSection gets 0; false swaps them.
            likecommentshShowLikeCmtShrHeaderViewVISIBLEViewGONE = likecommentshShowLikeCmtShrHeader ? 0 : 8;
            // Favorite is never GONE: false yields 4 (INVISIBLE), so the icon keeps its space in
            // the layout.
            likecommentshShowFavoriteViewVISIBLEViewINVISIBLE = likecommentshShowFavorite ? 0 : 4;
        }
        // Example with null settings: all flags are false, so actionsLayout, ivCardActionMenu,
        // ivLike and tvLikeCount get 0, ivFavorite gets 4 and commentSection gets 8.
        if ((dirtyFlags & 6) != 0) {
            this.actionsLayout.setVisibility(likecommentshShowLikeCmtShrHeaderViewGONEViewVISIBLE);
            this.ivCardActionMenu.setVisibility(likecommentshShowShareViewGONEViewVISIBLE);
            this.ivFavorite.setVisibility(likecommentshShowFavoriteViewVISIBLEViewINVISIBLE);
            this.ivLike.setVisibility(likecommentshShowLikeViewGONEViewVISIBLE);
            this.commentSection.setVisibility(likecommentshShowLikeCmtShrHeaderViewVISIBLEViewGONE);
            this.tvLikeCount.setVisibility(likecommentshShowLikeViewGONEViewVISIBLE);
        }
    }

    public static LayoutDiscussionActionsNewCrBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Supplies the default binding component; the four-argument form lets DataBindingUtil
        // inflate the layout and attach it to root when asked.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutDiscussionActionsNewCrBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (LayoutDiscussionActionsNewCrBinding) DataBindingUtil.inflate(inflater, R.layout.layout_discussion_actions_new_cr, root, attachToRoot, bindingComponent);
    }

    public static LayoutDiscussionActionsNewCrBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutDiscussionActionsNewCrBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no parent layout params apply, then goes through bind's tag
        // check.
        return bind(inflater.inflate(R.layout.layout_discussion_actions_new_cr, (ViewGroup) null, false), bindingComponent);
    }

    public static LayoutDiscussionActionsNewCrBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutDiscussionActionsNewCrBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root of this layout carries this tag; any other view, including the root of a
        // different layout, makes bind throw instead of casting blindly.
        if ("layout/layout_discussion_actions_new_cr_0".equals(view.getTag())) {
            return new LayoutDiscussionActionsNewCrBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int i) {
        return false;
    }
}
