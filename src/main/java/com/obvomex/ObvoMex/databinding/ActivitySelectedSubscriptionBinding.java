/*
 * Binds the views of one subscription screen by id once, at construction, and exposes them as
 * public final fields. With no binding variables and no observed fields, every data-binding hook
 * here does nothing or reports nothing, so callers set view state directly on the fields. bind
 * wraps a view that is already inflated rather than inflating one.
 */
package com.obvomex.ObvoMex.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;

/**
 * Holds typed references to the views of activity_selected_subscription. It declares no binding
 * variables, so a binding pass sets no view state.
 */
public class ActivitySelectedSubscriptionBinding extends ViewDataBinding {

    @NonNull public final MultipleSelectedDropDownListLable btCountry, btState, btnGender;
    @NonNull public final EditText etAddress, etCity, etFirstName, etLastName, etMobile, etZipCode;
    @NonNull public final View labeleAddress, lineAddress, tvChargedLable, tvwChargedLable;
    @NonNull public final LinearLayout llSize, rootWebView;
    @NonNull public final RecyclerView rvSize;
    @NonNull public final TextView tvConfirm, tvDuration, tvPackageName, tvTrail, tvbasicDetails;
    @NonNull public final WebView wvTrialDescription;

    public ActivitySelectedSubscriptionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The zero is the count of observed local fields, so onFieldChange is never reached for
        // any field.
        super(bindingComponent, root, 0);
        // findViewById returns null for an id that is absent from the inflated layout, so a field
        // can hold null despite its NonNull mark when root is not this layout's root.
        btCountry = root.findViewById(R.id.bt_country);
        btState = root.findViewById(R.id.bt_state);
        btnGender = root.findViewById(R.id.btn_gender);
        etAddress = root.findViewById(R.id.et_address);
        etCity = root.findViewById(R.id.et_city);
        etFirstName = root.findViewById(R.id.et_first_name);
        etLastName = root.findViewById(R.id.et_last_name);
        etMobile = root.findViewById(R.id.et_mobile);
        etZipCode = root.findViewById(R.id.et_zip_code);
        labeleAddress = root.findViewById(R.id.labele_address);
        lineAddress = root.findViewById(R.id.line_address);
        tvChargedLable = root.findViewById(R.id.tv_charged_lable);
        tvwChargedLable = root.findViewById(R.id.tvw_charged_lable);
        llSize = root.findViewById(R.id.ll_size);
        rootWebView = root.findViewById(R.id.root_web_view);
        rvSize = root.findViewById(R.id.rv_size);
        tvConfirm = root.findViewById(R.id.tvConfirm);
        tvDuration = root.findViewById(R.id.tv_duration);
        tvPackageName = root.findViewById(R.id.tv_package_name);
        tvTrail = root.findViewById(R.id.tv_trail);
        tvbasicDetails = root.findViewById(R.id.tvbasic_details);
        wvTrialDescription = root.findViewById(R.id.wv_trial_description);
        // Stores this binding in the root view's tag, which is how DataBindingUtil.getBinding
        // later finds it from the view.
        setRootTag(root);
    }

    /**
     * Expects the layout's root view; given any other view, fields whose ids are not under it stay
     * null.
     */
    @NonNull
    public static ActivitySelectedSubscriptionBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return new ActivitySelectedSubscriptionBinding(bindingComponent, view);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is ever pending, so executePendingBindings has no work to do.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, since the layout declares no variables to accept.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no field is observed.
        return false;
    }
}
