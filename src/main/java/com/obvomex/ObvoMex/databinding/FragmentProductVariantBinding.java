/*
 * Binds the fragment_product_variant layout to typed view fields, so fragment code can reach each
 * widget directly instead of looking views up by id. The inflate overloads either let
 * DataBindingUtil inflate and attach the layout, or inflate it detached and pass the tree to bind.
 * bind checks the root's layout tag and then runs the constructor. The constructor walks the view
 * tree once with mapBindings, filling a 36-slot array from which every field is cast. The class
 * holds no bound variables, so the dirty-flag cycle of invalidateAll, hasPendingBindings and
 * executeBindings only sets and clears a single bit and touches no view.
 */
package com.obvomex.ObvoMex.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.widget.CirclePageIndicator;
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView;
import com.obvomex.ObvoMex.ui.widget.RobotoItalicTextView;
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView;
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView;
import com.obvomex.ObvoMex.ui.widget.WrapContentViewPager;
import com.obvomex.ObvoMex.ui.widget.base.BaseCustomEditText;
import com.obvomex.ObvoMex.ui.widget.base.BaseTextView;

public class FragmentProductVariantBinding extends ViewDataBinding {
    /**
     * No included layouts are bound, so mapBindings gets null here and resolves every slot from
     * the view tree alone.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. It is filled once in the static block
     * before any instance exists, and the constructor reads the same slot numbers when casting
     * fields.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    public final RelativeLayout btnAddtoCart;
    @NonNull
    public final MultipleSelectedDropDownListLable btnContributeTo;
    @NonNull
    public final MultipleSelectedDropDownListLable btnQty;
    @NonNull
    public final RelativeLayout btnsaveContinue;
    @NonNull
    public final BaseTextView charLimit;
    @NonNull
    public final CirclePageIndicator circularPagerIndicator;
    @NonNull
    public final ImageView crossBtn;
    @NonNull
    public final BaseCustomEditText etGiftComments;
    @NonNull
    public final LinearLayout inputBoxSendAsAGift;
    @NonNull
    public final ImageView ivEmptyView;
    @NonNull
    public final ImageView ivReward;
    @NonNull
    public final LinearLayout llRoot;
    @NonNull
    public final LinearLayout llScrollRoot;
    @NonNull
    public final LinearLayout llShoppingReward;
    /**
     * Starts with every bit set, so a freshly built instance reports pending bindings; the
     * constructor then narrows it to the single 0x1 bit through invalidateAll.
     */
    private long mDirtyFlags = -1;
    /**
     * Slot 1 has no id entry in sViewsWithIds, so mapBindings finds this view through its binding
     * tag rather than an id.
     */
    @NonNull
    private final LinearLayout mboundView1;

    @NonNull
    public final ProgressBar pbAddToCart;
    @NonNull
    public final RecyclerView rvVariant;
    @NonNull
    public final CheckBox sendAsGiftCheckbox;
    @NonNull
    public final RobotoRegularTextView tcvPrice;
    @NonNull
    public final BaseTextView tvAddToCart;
    @NonNull
    public final RobotoRegularTextView tvCategories;
    @NonNull
    public final RobotoRegularTextView tvCategoriesLabel;
    @NonNull
    public final BaseTextView tvContinue;
    @NonNull
    public final RobotoMediumTextView tvContributeTo;
    @NonNull
    public final RobotoMediumTextView tvDescription;
    @NonNull
    public final RobotoRegularTextView tvDescriptionLabel;
    @NonNull
    public final RobotoRegularTextView tvHeaderText;
    @NonNull
    public final RobotoBoldTextView tvPName;
    @NonNull
    public final RobotoRegularTextView tvQuantity;
    @NonNull
    public final RobotoRegularTextView tvReward;
    @NonNull
    public final RobotoItalicTextView tvStockAlert;
    @NonNull
    public final RobotoMediumTextView tvTitle;
    @NonNull
    public final RobotoRegularTextView tvTitleLabel;
    @NonNull
    public final RobotoItalicTextView tvWeight;
    @NonNull
    public final WrapContentViewPager vpImg;
    @NonNull
    public final WebView webView;

    static {
        // Slots 0 and 1 are left for the tag-located root and inner layout, so id-matched views
        // start at 2 and run up to 35, one below the array size passed to mapBindings.
        sViewsWithIds.put(R.id.cross_btn, 2);
        sViewsWithIds.put(R.id.tv_header_text, 3);
        sViewsWithIds.put(R.id.ll_scroll_root, 4);
        sViewsWithIds.put(R.id.vpImg, 5);
        sViewsWithIds.put(R.id.ivEmptyView, 6);
        sViewsWithIds.put(R.id.circularPagerIndicator, 7);
        sViewsWithIds.put(R.id.tvContributeTo, 8);
        sViewsWithIds.put(R.id.btnContributeTo, 9);
        sViewsWithIds.put(R.id.tvPName, 10);
        sViewsWithIds.put(R.id.tcvPrice, 11);
        sViewsWithIds.put(R.id.tvStockAlert, 12);
        sViewsWithIds.put(R.id.ll_shopping_reward, 13);
        sViewsWithIds.put(R.id.iv_reward, 14);
        sViewsWithIds.put(R.id.tv_reward, 15);
        sViewsWithIds.put(R.id.rvVariant, 16);
        sViewsWithIds.put(R.id.tv_categories_label, 17);
        sViewsWithIds.put(R.id.tv_categories, 18);
        sViewsWithIds.put(R.id.tv_quantity, 19);
        sViewsWithIds.put(R.id.btnQty, 20);
        sViewsWithIds.put(R.id.tv_weight, 21);
        sViewsWithIds.put(R.id.send_as_gift_checkbox, 22);
        sViewsWithIds.put(R.id.input_box_send_as_a_gift, 23);
        sViewsWithIds.put(R.id.etGiftComments, 24);
        sViewsWithIds.put(R.id.char_limit, 25);
        sViewsWithIds.put(R.id.btn_addto_cart, 26);
        sViewsWithIds.put(R.id.tvAddToCart, 27);
        sViewsWithIds.put(R.id.pb_addToCart, 28);
        // This id, like the webView one, comes from com.obvomex.ObvoMex.Nflpa.R rather than R. If it
        // differs from the id on the inflated view, the view is not matched and its slot stays
        // null.
        sViewsWithIds.put(com.obvomex.ObvoMex.Nflpa.R.id.btnsave_continue, 29);
        sViewsWithIds.put(R.id.tvContinue, 30);
        sViewsWithIds.put(R.id.tv_title_label, 31);
        sViewsWithIds.put(R.id.tvTitle, 32);
        sViewsWithIds.put(R.id.tv_description_label, 33);
        sViewsWithIds.put(R.id.tvDescription, 34);
        sViewsWithIds.put(com.obvomex.ObvoMex.Nflpa.R.id.webView, 35);
    }

    /**
     * Expects a root view inflated from fragment_product_variant; the static bind method checks
     * its tag before calling this.
     */
    public FragmentProductVariantBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Size 36 is one more than the highest slot index, 35. A view absent from the tree leaves
        // its slot null, and the matching field then holds null.
        final Object[] bindings = mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds);
        this.btnAddtoCart = (RelativeLayout) bindings[26];
        this.btnContributeTo = (MultipleSelectedDropDownListLable) bindings[9];
        this.btnQty = (MultipleSelectedDropDownListLable) bindings[20];
        this.btnsaveContinue = (RelativeLayout) bindings[29];
        this.charLimit = (BaseTextView) bindings[25];
        this.circularPagerIndicator = (CirclePageIndicator) bindings[7];
        this.crossBtn = (ImageView) bindings[2];
        this.etGiftComments = (BaseCustomEditText) bindings[24];
        this.inputBoxSendAsAGift = (LinearLayout) bindings[23];
        this.ivEmptyView = (ImageView) bindings[6];
        this.ivReward = (ImageView) bindings[14];
        // Slot 0 is the root view passed in, matched through its layout tag.
        this.llRoot = (LinearLayout) bindings[0];
        // Clears the binding tag mapBindings used to find this view; mboundView1 gets the same
        // treatment below.
        this.llRoot.setTag(null);
        this.llScrollRoot = (LinearLayout) bindings[4];
        this.llShoppingReward = (LinearLayout) bindings[13];
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.pbAddToCart = (ProgressBar) bindings[28];
        this.rvVariant = (RecyclerView) bindings[16];
        this.sendAsGiftCheckbox = (CheckBox) bindings[22];
        this.tcvPrice = (RobotoRegularTextView) bindings[11];
        this.tvAddToCart = (BaseTextView) bindings[27];
        this.tvCategories = (RobotoRegularTextView) bindings[18];
        this.tvCategoriesLabel = (RobotoRegularTextView) bindings[17];
        this.tvContinue = (BaseTextView) bindings[30];
        this.tvContributeTo = (RobotoMediumTextView) bindings[8];
        this.tvDescription = (RobotoMediumTextView) bindings[34];
        this.tvDescriptionLabel = (RobotoRegularTextView) bindings[33];
        this.tvHeaderText = (RobotoRegularTextView) bindings[3];
        this.tvPName = (RobotoBoldTextView) bindings[10];
        this.tvQuantity = (RobotoRegularTextView) bindings[19];
        this.tvReward = (RobotoRegularTextView) bindings[15];
        this.tvStockAlert = (RobotoItalicTextView) bindings[12];
        this.tvTitle = (RobotoMediumTextView) bindings[32];
        this.tvTitleLabel = (RobotoRegularTextView) bindings[31];
        this.tvWeight = (RobotoItalicTextView) bindings[21];
        this.vpImg = (WrapContentViewPager) bindings[5];
        this.webView = (WebView) bindings[35];
        // Records this binding on the root so DataBindingUtil can find it from the view later; it
        // runs only after every field is assigned.
        setRootTag(root);
        // invalidate all pending bindings
        invalidateAll();
    }

    /**
     * Sets the one dirty bit and asks for a rebind; with no variables, the pass this triggers only
     * clears that bit.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True from construction until executeBindings clears mDirtyFlags; the read happens inside the
     * lock, so it agrees with a concurrent invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports true for any variable id without storing the value, so no field of this class
     * changes.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;

        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Copies and zeroes the flags under the lock so that a concurrent invalidateAll is not lost;
     * no view is updated because no expression is bound.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    /**
     * Uses the default DataBindingComponent registered with DataBindingUtil, which may be null.
     */
    @NonNull
    public static FragmentProductVariantBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProductVariantBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout under root, attaching it when attachToRoot is true,
        // and builds this binding from the resulting view.
        return DataBindingUtil.<FragmentProductVariantBinding>inflate(inflater, R.layout.fragment_product_variant, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentProductVariantBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProductVariantBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root's layout params from a parent are not applied, and
        // then goes through bind, which checks the root's tag.
        return bind(inflater.inflate(R.layout.fragment_product_variant, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentProductVariantBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Accepts only a view whose tag is the generated tag for fragment_product_variant; any other
     * view, including one from a different layout, raises a RuntimeException naming the tag found.
     */
    @NonNull
    public static FragmentProductVariantBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_product_variant_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentProductVariantBinding(bindingComponent, view);
    }
}
