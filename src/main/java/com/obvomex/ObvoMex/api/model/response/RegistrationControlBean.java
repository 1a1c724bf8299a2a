/*
 * Settings for registration: texts for after registering and for email verification, and flags for
 * mention suggestions and required first and last names. Date of birth, gender, location, mobile
 * number and shipping address each have a pair of flags. Gson fills every field from the key of
 * the same name, and the class has no parser or setters of its own.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

public class RegistrationControlBean extends Response {

    /**
     * Plain texts from the answer; null when absent.
     */
    @SerializedName("post_registration_message")
    private String post_registration_message;
    @SerializedName("email_verify_reminder")
    private String email_verify_reminder;
    @SerializedName("show_mention_suggestion")
    private boolean showMentionSuggestion;
    /**
     * Like every flag here, this reads as false when its key is missing, so an answer without it
     * leaves names optional.
     */
    @SerializedName("first_name_last_name_required")
    private boolean firstNameLastNameRequired;
    /** The register form's optional fields: shown (enabled) and required (mandatory). */
    @SerializedName("dob_enabled")
    private boolean dob_enabled;
    /**
     * Each mandatory flag is read on its own and this class does not tie it to the matching
     * enabled flag; a true mandatory with a false enabled is kept as sent.
     */
    @SerializedName("dob_mandatory")
    private boolean dob_mandatory;
    @SerializedName("gender_enabled")
    private boolean gender_enabled;
    @SerializedName("gender_mandatory")
    private boolean gender_mandatory;
    @SerializedName("location_enabled")
    private boolean location_enabled;
    @SerializedName("location_mandatory")
    private boolean location_mandatory;
    @SerializedName("mobile_number_enabled")
    private boolean mobile_number_enabled;
    @SerializedName("mobile_number_mandatory")
    private boolean mobile_number_mandatory;
    @SerializedName("shipping_address_enabled")
    private boolean shipping_address_enabled;
    @SerializedName("shipping_address_mandatory")
    private boolean shipping_address_mandatory;
    /** Whether registering with optional fields left empty asks the user first. */
    @SerializedName("show_optional_fields_message")
    private boolean show_optional_fields_message;

    public String getPost_registration_message() {
        return post_registration_message;
    }

    public String getEmail_verify_reminder() {
        return email_verify_reminder;
    }

    public boolean isShowMentionSuggestion() {
        return showMentionSuggestion;
    }

    public boolean isFirstNameLastNameRequired() {
        return firstNameLastNameRequired;
    }

    public boolean isDob_enabled() {
        return dob_enabled;
    }

    public boolean isDob_mandatory() {
        return dob_mandatory;
    }

    public boolean isGender_enabled() {
        return gender_enabled;
    }

    public boolean isGender_mandatory() {
        return gender_mandatory;
    }

    public boolean isLocation_enabled() {
        return location_enabled;
    }

    public boolean isLocation_mandatory() {
        return location_mandatory;
    }

    public boolean isMobile_number_enabled() {
        return mobile_number_enabled;
    }

    public boolean isMobile_number_mandatory() {
        return mobile_number_mandatory;
    }

    public boolean isShipping_address_enabled() {
        return shipping_address_enabled;
    }

    public boolean isShipping_address_mandatory() {
        return shipping_address_mandatory;
    }

    public boolean isShow_optional_fields_message() {
        return show_optional_fields_message;
    }
}
