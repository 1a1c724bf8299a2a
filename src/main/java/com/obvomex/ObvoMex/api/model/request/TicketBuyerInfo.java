/*
 * Holds a buyer's personal, gift and address details as plain strings for Gson to write as JSON.
 * Each setter stores its argument unchanged with no checking, so null or blank input passes
 * straight into the request. The class has no getters, so its values are read only through Gson's
 * reflection.
 */
package com.obvomex.ObvoMex.api.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * The buyer's details sent with a ticket, merchandise or cart payment as "buyer_info". The
 * setters chain.
 */
public class TicketBuyerInfo {

    /**
     * Each annotation fixes the JSON key to the exact text given. Renaming a Java field leaves its
     * key alone, while editing an annotation changes what is sent, so keys such as parmanent_add
     * and send_reciept keep their present spelling.
     */
    @SerializedName("first_name")
    private String first_name;
    @SerializedName("last_name")
    private String last_name;
    @SerializedName("parmanent_add")
    private String parmanent_add;
    /**
     * is_gifted and send_reciept are strings, so Gson writes whatever text is set as a quoted
     * value rather than a JSON boolean.
     */
    @SerializedName("is_gifted")
    private String is_gifted;
    @SerializedName("send_reciept")
    private String send_reciept;
    @SerializedName("gift_msg")
    private String gift_msg;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("gender")
    private String gender;
    @SerializedName("shipping_address")
    private String shipping_address;
    @SerializedName("country")
    private String country;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;
    @SerializedName("zip_code")
    private String zip_code;
    /**
     * Any string is accepted here; no date format is enforced.
     */
    @SerializedName("dob")
    private String dob;

    public TicketBuyerInfo setFirst_name(String first_name) {
        this.first_name = first_name;
        return this;
    }

    public TicketBuyerInfo setLast_name(String last_name) {
        this.last_name = last_name;
        return this;
    }

    public TicketBuyerInfo setParmanent_add(String parmanent_add) {
        this.parmanent_add = parmanent_add;
        return this;
    }

    public TicketBuyerInfo setIs_gifted(String is_gifted) {
        this.is_gifted = is_gifted;
        return this;
    }

    public TicketBuyerInfo setSend_reciept(String send_reciept) {
        this.send_reciept = send_reciept;
        return this;
    }

    public TicketBuyerInfo setGift_msg(String gift_msg) {
        this.gift_msg = gift_msg;
        return this;
    }

    public TicketBuyerInfo setEmail(String email) {
        this.email = email;
        return this;
    }

    public TicketBuyerInfo setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public TicketBuyerInfo setGender(String gender) {
        this.gender = gender;
        return this;
    }

    /**
     * The shipping address and the separate city, state and zip fields are set independently, and
     * nothing keeps them consistent.
     */
    public TicketBuyerInfo setShipping_address(String shipping_address) {
        this.shipping_address = shipping_address;
        return this;
    }

    public TicketBuyerInfo setCountry(String country) {
        this.country = country;
        return this;
    }

    public TicketBuyerInfo setCity(String city) {
        this.city = city;
        return this;
    }

    public TicketBuyerInfo setState(String state) {
        this.state = state;
        return this;
    }

    public TicketBuyerInfo setZip_code(String zip_code) {
        this.zip_code = zip_code;
        return this;
    }

    public TicketBuyerInfo setDob(String dob) {
        this.dob = dob;
        return this;
    }
}
