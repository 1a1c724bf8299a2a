package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One of the client's own profile fields (beyond name, e-mail and the like): its key in the
 * user's "dynamic_fields", its label, the choices when it is a pick list, and where it is asked
 * for and shown.
 */
public class DynamicProfileField {

    @SerializedName("key")
    private String key;
    @SerializedName("label")
    private String label;
    @SerializedName("options")
    private List<String> options;
    @SerializedName("required")
    private boolean required;
    @SerializedName("read_only")
    private boolean readOnly;
    @SerializedName("show_on_registration")
    private boolean showOnRegistration;
    @SerializedName("public")
    private boolean visibleToOthers;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    /** null or empty for a text field */
    public List<String> getOptions() {
        return options;
    }

    public boolean isRequired() {
        return required;
    }

    /** set on registration only; the profile editor shows it but does not change it */
    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isShowOnRegistration() {
        return showOnRegistration;
    }

    public boolean isVisibleToOthers() {
        return visibleToOthers;
    }
}
