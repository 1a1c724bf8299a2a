/*
 * Binds a portrait video overlay layout to GuestUserSettings, using only its share and comment
 * flags to show or hide two icons. The constructor maps seventeen views, taking slots 0 to 2 from
 * binding tags and slots 3 to 16 from ids, then marks the binding dirty. setLikecommentsh sets a
 * dirty bit and schedules a rebind. executeBindings then snapshots the flags under the lock,
 * derives two visibility codes and applies them. The other views are exposed as public fields for
 * callers to drive directly.
 */
package com.obvomex.ObvoMex.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.mediarouter.app.MediaRouteButton;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;

public class PortraitAvpMetadataOverlayBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Fourteen id-to-slot entries; each slot number must agree with the cast on that slot in the
     * constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final RelativeLayout bottomMetaDataBar;
    public final ImageView closedCaptioningButtonPortrait;
    public final LinearLayout imageContainer;
    public final ImageView ivMetaDataCardActionMenu;
    public final ImageView ivMetadataComment;
    public final ImageView ivMetadataIvFavorite;
    public final ImageView ivMetadataLike;
    public final LockLayout lockedLayout;
    public final MediaRouteButton mediaRouteButton;
    public final TextView metaDataFeedTopic;
    public final CircularImageView metaDataLogo;
    public final ImageView metaDataLogoRect;
    public final TextView metaDataTitle;
    public final LinearLayout metaTitleLayout;
    private long mDirtyFlags;
    private Boolean mCommentVisible;
    private GuestUserSettings mLikecommentsh;
    public final LinearLayout textWithCastButtonLayout;
    public final LinearLayout userTitleLayout;
    public final LinearLayout videoOverlayControls;

    static {
        sViewsWithIds.put(R.id.image_container, 3);
        sViewsWithIds.put(R.id.meta_data_logo, 4);
        sViewsWithIds.put(R.id.meta_data_logo_rect, 5);
        sViewsWithIds.put(R.id.text_with_cast_button_layout, 6);
        sViewsWithIds.put(R.id.meta_title_layout, 7);
        sViewsWithIds.put(R.id.meta_data_title, 8);
        sViewsWithIds.put(R.id.meta_data_feed_topic, 9);
        sViewsWithIds.put(R.id.media_route_button, 10);
        sViewsWithIds.put(R.id.user_title_layout, 11);
        sViewsWithIds.put(R.id.locked_layout, 12);
        sViewsWithIds.put(R.id.video_overlay_controls, 13);
        sViewsWithIds.put(R.id.closed_captioning_button_portrait, 14);
        sViewsWithIds.put(R.id.iv_metadata_Like, 15);
        sViewsWithIds.put(R.id.iv_metadata_ivFavorite, 16);
    }

    public PortraitAvpMetadataOverlayBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The value -1 sets every bit, then invalidateAll replaces it with 4, so the first pass is
        // a full one.
        this.mDirtyFlags = -1L;
        // 17 slots: 0 is the root bar, 1 and 2 are the tagged comment and menu icons, and 3 to 16
        // are found by id.
        Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        this.bottomMetaDataBar = (RelativeLayout) bindings[0];
        // The root and the two icons this binding updates are the only views whose tag is reset to
        // null.
        this.bottomMetaDataBar.setTag(null);
        this.closedCaptioningButtonPortrait = (ImageView) bindings[14];
        this.imageContainer = (LinearLayout) bindings[3];
        this.ivMetaDataCardActionMenu = (ImageView) bindings[2];
        this.ivMetaDataCardActionMenu.setTag(null);
        this.ivMetadataComment = (ImageView) bindings[1];
        this.ivMetadataComment.setTag(null);
        this.ivMetadataIvFavorite = (ImageView) bindings[16];
        this.ivMetadataLike = (ImageView) bindings[15];
        this.lockedLayout = (LockLayout) bindings[12];
        this.mediaRouteButton = (MediaRouteButton) bindings[10];
        this.metaDataFeedTopic = (TextView) bindings[9];
        this.metaDataLogo = (CircularImageView) bindings[4];
        this.metaDataLogoRect = (ImageView) bindings[5];
        this.metaDataTitle = (TextView) bindings[8];
        this.metaTitleLayout = (LinearLayout) bindings[7];
        this.textWithCastButtonLayout = (LinearLayout) bindings[6];
        this.userTitleLayout = (LinearLayout) bindings[11];
        this.videoOverlayControls = (LinearLayout) bindings[13];
        // Records this binding on the root view so it can be found from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 requests a full rebind; because it replaces the whole value, it also covers a
            // pending bit 2.
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true until executeBindings has consumed the bits set by the constructor or by
            // setLikecommentsh.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 3 goes to commentVisible and 2 to likecommentsh; other ids return false. A value of
        // the wrong runtime type throws ClassCastException at the cast.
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
     * A null value is stored as is and makes both icons visible on the next pass.
     */
    public void setLikecommentsh(GuestUserSettings Likecommentsh) {
        this.mLikecommentsh = Likecommentsh;
        synchronized (this) {
            // Bit 2 records a settings change; the lock pairs with the read-and-clear in
            // executeBindings.
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(2);
        // Queues a rebind instead of binding immediately, so repeated calls can collapse into one
        // pass.
        super.requestRebind();
    }

    public GuestUserSettings getLikecommentsh() {
        return this.mLikecommentsh;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags together keeps a bit set during the pass for the following
        // pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        int likecommentshJavaLangBooleanShowShareViewViewGONEViewVISIBLE = 0;
        GuestUserSettings likecommentsh = this.mLikecommentsh;
        int likecommentshJavaLangObjectNullLikecommentshShowCommentViewGONEViewVISIBLE = 0;
        boolean likecommentshShowShare = false;
        boolean likecommentshShowComment = false;
        // Runs only for bit 2 or 4; with neither bit set, the method returns without touching any
        // view.
        if ((dirtyFlags & 6) != 0) {
            // With null settings both flags stay false, so both icons end up VISIBLE (0).
            if (likecommentsh != null) {
                likecommentshShowShare = likecommentsh.isShow_share();
                likecommentshShowComment = likecommentsh.isShow_comment();
            }
            if ((dirtyFlags & 6) != 0) {
                if (likecommentshShowShare) {
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }
            if ((dirtyFlags & 6) != 0) {
                if (likecommentshShowComment) {
                    dirtyFlags |= 16;
                } else {
                    dirtyFlags |= 8;
                }
            }
            // Uses View codes: a true show_share gives 8 (GONE) and hides the menu icon, and false
            // gives 0 (VISIBLE).
            likecommentshJavaLangBooleanShowShareViewViewGONEViewVISIBLE = !likecommentshShowShare ? 0 : 8;
            // The comment icon follows the same rule: show_comment true hides it, and false shows
            // it.
            likecommentshJavaLangObjectNullLikecommentshShowCommentViewGONEViewVISIBLE = !likecommentshShowComment ? 0 : 8;
        }
        // Only these two icons change here; this binding never sets the visibility of the like or
        // favorite icons.
        if ((dirtyFlags & 6) != 0) {
            this.ivMetaDataCardActionMenu.setVisibility(likecommentshJavaLangBooleanShowShareViewViewGONEViewVISIBLE);
            this.ivMetadataComment.setVisibility(likecommentshJavaLangObjectNullLikecommentshShowCommentViewGONEViewVISIBLE);
        }
    }

    public static PortraitAvpMetadataOverlayBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PortraitAvpMetadataOverlayBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Lets DataBindingUtil inflate the overlay and create the binding, attaching it to root
        // only when attachToRoot is true.
        return (PortraitAvpMetadataOverlayBinding) DataBindingUtil.inflate(inflater, R.layout.portrait_avp_metadata_overlay, root, attachToRoot, bindingComponent);
    }

    public static PortraitAvpMetadataOverlayBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PortraitAvpMetadataOverlayBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, then relies on bind to check the root tag before
        // constructing.
        return bind(inflater.inflate(R.layout.portrait_avp_metadata_overlay, (ViewGroup) null, false), bindingComponent);
    }

    public static PortraitAvpMetadataOverlayBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PortraitAvpMetadataOverlayBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view without this exact root tag, such as the root of another layout, makes bind throw
        // a RuntimeException that reports the tag it found.
        if ("layout/portrait_avp_metadata_overlay_0".equals(view.getTag())) {
            return new PortraitAvpMetadataOverlayBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int i) {
        return false;
    }
}
