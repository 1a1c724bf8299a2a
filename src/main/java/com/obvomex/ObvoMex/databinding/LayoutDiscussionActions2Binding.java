/*
 * Binds the layout_discussion_actions_2 layout to typed view fields and sets the visibility of
 * three of its views from a GuestUserSettings value. Callers supply that value through
 * setLikecommentsh or the generic setVariable, which records a dirty bit and schedules a rebind.
 * executeBindings later reads the settings once and applies VISIBLE, GONE or INVISIBLE in a single
 * pass. mDirtyFlags is the state the setters and that pass share, and it is accessed under the
 * instance lock.
 */
package com.obvomex.ObvoMex.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings;
import com.obvomex.ObvoMex.ui.widget.base.BaseTextView;

public class LayoutDiscussionActions2Binding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private Boolean mCommentVisible;

    private GuestUserSettings mLikecommentsh;

    @NonNull
    public final LinearLayout actionsLayout;
    @NonNull
    public final ImageView closedCaptioningButton;
    @NonNull
    public final ImageView ivCardActionMenu;
    @NonNull
    public final ImageView ivComment;
    @NonNull
    public final ImageView ivFavorite;
    @NonNull
    public final ImageView ivLike;
    @NonNull
    public final View likeCountBarLayout;
    /**
     * Bit 0x2 marks a new likecommentsh and 0x4 a full invalidation. The initial -1 sets every
     * bit, so the instance counts as pending until the first pass.
     */
    private long mDirtyFlags = -1;
    /**
     * Slots 0 and 1 have no id entries, so mapBindings finds these views through their binding
     * tags, as it does actionsLayout at 2 and ivFavorite at 3.
     */
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final View mboundView1;
    @NonNull
    public final BaseTextView tvCardType;
    @NonNull
    public final BaseTextView tvComment;

    static {
        // Id-matched views occupy slots 4 to 10; slots 0 to 3 are found by tag instead.
        sViewsWithIds.put(R.id.like_count_bar_layout, 4);
        sViewsWithIds.put(R.id.ivLike, 5);
        // The id comes from com.obvomex.ObvoMex.Nflpa.R rather than R and must match the id on the
        // inflated view.
        sViewsWithIds.put(com.obvomex.ObvoMex.Nflpa.R.id.ivComment, 6);
        sViewsWithIds.put(R.id.ivCardActionMenu, 7);
        sViewsWithIds.put(R.id.closed_captioning_button, 8);
        sViewsWithIds.put(R.id.tv_comment, 9);
        sViewsWithIds.put(R.id.tvCardType, 10);
    }

    public LayoutDiscussionActions2Binding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Eleven slots cover indices 0 to 10.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.actionsLayout = (LinearLayout) bindings[2];
        // Tags on the four tag-located views are cleared once mapBindings has used them.
        this.actionsLayout.setTag(null);
        this.closedCaptioningButton = (ImageView) bindings[8];
        this.ivCardActionMenu = (ImageView) bindings[7];
        this.ivComment = (ImageView) bindings[6];
        this.ivFavorite = (ImageView) bindings[3];
        this.ivFavorite.setTag(null);
        this.ivLike = (ImageView) bindings[5];
        this.likeCountBarLayout = (View) bindings[4];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (View) bindings[1];
        this.mboundView1.setTag(null);
        this.tvCardType = (BaseTextView) bindings[10];
        this.tvComment = (BaseTextView) bindings[9];
        setRootTag(root);
        // invalidate all pending bindings
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x4 is the invalidate-all bit. It falls inside the 0x6 mask, so the next pass
                // reapplies all three visibilities even if no settings were ever set.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Id 3 routes to setCommentVisible and id 2 to setLikecommentsh; any other id returns
        // false, telling the caller the variable does not belong to this layout.
        boolean variableSet = true;
        // variable ids: 3 = commentVisible, 2 = likecommentsh
        if (3 == variableId) {
            setCommentVisible((Boolean) variable);
        }
        else if (2 == variableId) {
            setLikecommentsh((GuestUserSettings) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the value; unlike setLikecommentsh, it sets no dirty bit and requests no rebind.
     */
    public void setCommentVisible(@Nullable Boolean commentVisible) {
        this.mCommentVisible = commentVisible;
    }
    @Nullable
    public Boolean getCommentVisible() {
        return mCommentVisible;
    }

    /**
     * Sets bit 0x2, notifies observers of property 2 and schedules a rebind; setting the same
     * object again still triggers a full pass.
     */
    public void setLikecommentsh(@Nullable GuestUserSettings Likecommentsh) {
        this.mLikecommentsh = Likecommentsh;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Nullable
    public GuestUserSettings getLikecommentsh() {
        return mLikecommentsh;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once after the flags are taken, so a value set during the pass is picked up by the
        // rebind its setter requested.
        GuestUserSettings likecommentsh = mLikecommentsh;
        boolean isShowlikecommentsh = false;
        boolean isShow_favorite = false;
        int likecommentshJavaLangObjectNullViewMboundView11VIEWGONE = 0;
        int favoriteJavaLangObjectNullViewIvFavorite4VIEWVISIBLE = 0;
        int actionsLayoutLikecommentshJavaLangObjectNullViewActionsLayout2VIEWGONE = 0;

        // The 0x6 mask is true after either a new settings object or invalidateAll; otherwise no
        // view is touched.
        if ((dirtyFlags & 0x6L) != 0) {

                // With null settings both flags stay false, giving mboundView1 GONE, actionsLayout
                // VISIBLE and ivFavorite INVISIBLE.
                if (likecommentsh != null) {
                    // read likecommentsh.show_like_cmt_shr_header
                    isShowlikecommentsh = likecommentsh.isShow_like_cmt_shr_header();
                    // read likecommentsh.show_favorite
                    isShow_favorite = likecommentsh.isShow_favorite();
                }
            if((dirtyFlags & 0x6L) != 0) {
                // These bits go onto the local copy only and record which branch each visibility
                // took; mDirtyFlags itself is not changed.
                if(isShowlikecommentsh) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(isShow_favorite) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

            // The header flag drives mboundView1 and actionsLayout in opposite directions. With
            // show_like_cmt_shr_header true and show_favorite false, mboundView1 becomes VISIBLE,
            // actionsLayout GONE and ivFavorite INVISIBLE.
            likecommentshJavaLangObjectNullViewMboundView11VIEWGONE = ((isShowlikecommentsh) ? (View.VISIBLE) : (View.GONE));
            actionsLayoutLikecommentshJavaLangObjectNullViewActionsLayout2VIEWGONE = ((isShowlikecommentsh) ? (View.GONE) : (View.VISIBLE));
            // A hidden favorite icon uses INVISIBLE rather than GONE, so it keeps its space in the
            // layout.
            favoriteJavaLangObjectNullViewIvFavorite4VIEWVISIBLE = ((isShow_favorite) ? (View.VISIBLE) : (View.INVISIBLE));
        }
        // Views are written only here, after all three values are computed.
        if ((dirtyFlags & 0x6L) != 0) {
            this.actionsLayout.setVisibility(actionsLayoutLikecommentshJavaLangObjectNullViewActionsLayout2VIEWGONE);
            this.ivFavorite.setVisibility(favoriteJavaLangObjectNullViewIvFavorite4VIEWVISIBLE);
            this.mboundView1.setVisibility(likecommentshJavaLangObjectNullViewMboundView11VIEWGONE);
        }
    }
    @NonNull
    public static LayoutDiscussionActions2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutDiscussionActions2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<LayoutDiscussionActions2Binding>inflate(inflater, R.layout.layout_discussion_actions_2, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayoutDiscussionActions2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutDiscussionActions2Binding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and then relies on bind to check the root's tag.
        return bind(inflater.inflate(R.layout.layout_discussion_actions_2, null, false), bindingComponent);
    }
    @NonNull
    public static LayoutDiscussionActions2Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutDiscussionActions2Binding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root carrying the generated tag for layout_discussion_actions_2 is accepted; any
        // other tag, including null, raises a RuntimeException.
        if (!"layout/layout_discussion_actions_2_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutDiscussionActions2Binding(bindingComponent, view);
    }
}
