/*
 * Carries the donor's name, email and phone, which Gson serializes under the given names.
 */
package com.obvomex.ObvoMex.donation.model;

import com.google.gson.annotations.SerializedName;

/**
 * The donor's details, sent as the donation's "buyer_info".
 */
public class UserInfo {

    /**
     * Each SerializedName repeats its field's name, so the JSON keys stay fixed even if a field is
     * renamed.
     */
    @SerializedName("first_name")
    private final String first_name;
    @SerializedName("last_name")
    private final String last_name;
    @SerializedName("email")
    private final String email;
    @SerializedName("phone_country_code")
    private final String phone_country_code;
    @SerializedName("phone")
    private final String phone;

    public UserInfo(String first_name, String last_name, String email, String phone_country_code, String phone) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.phone_country_code = phone_country_code;
        this.phone = phone;
    }

    /**
     * The phone country code is the only field readable from outside.
     */
    public String getPhone_country_code() {
        return phone_country_code;
    }
}
