/*
 * Models an item with buyer form settings, a price, a venue and time, and ticket stock, filled by
 * Gson, plus two fields the app sets itself. It is Parcelable by writing the whole object as one
 * string from ConversionHelper.objectToJson and reading it back in CREATOR with objectFromJson.
 * Which fields cross the parcel therefore follows what that helper writes. Setters let the buying
 * flow change form values, stock and the buyer's choices on the same instance.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * A ticketed event (or a product sold the same way): where and when, its price, the tickets left,
 * which buyer fields its form asks for ("enable", "disable" or "mandatory"), and the buyer's
 * choices (ticket count, gift, receipt).
 */
public class Concert extends Response implements Parcelable {

    /**
     * Reads back the single string that writeToParcel wrote. The two must stay in step, because a
     * parcel holds values in order with no keys.
     */
    public static final Creator<Concert> CREATOR = new Creator<Concert>() {
        @Override
        public Concert createFromParcel(Parcel in) {
            Concert concert = ConversionHelper.objectFromJson(in.readString(), Concert.class);
            // If the string cannot be turned into a Concert, a blank Concert is returned, so the
            // caller never gets null.
            return concert != null ? concert : new Concert();
        }

        @Override
        public Concert[] newArray(int size) {
            return new Concert[size];
        }
    };

    /**
     * A long id, 0 when the key is missing.
     */
    @SerializedName("_id")
    private long _id;
    /**
     * Maps the key name_setting. The getter and setter use the shorter name, and the same pattern
     * holds for email, phone, age, gender and the shipping address.
     */
    @SerializedName("name_setting")
    private String name;
    @SerializedName("email_setting")
    private String email;
    @SerializedName("phone_setting")
    private String phone;
    @SerializedName("age_setting")
    private String age;
    @SerializedName("gender_setting")
    private String gender;
    @SerializedName("shipping_address_setting")
    private String shippingAddress;
    /**
     * The price is kept as text, so no rounding or currency handling happens here.
     */
    @SerializedName("price")
    private String price;
    @SerializedName("is_a_gift")
    private boolean aGift;
    @SerializedName("gift_comments")
    private String giftComments;
    @SerializedName("address")
    private String address;
    @SerializedName("venue_name")
    private String venueName;
    @SerializedName("start_time")
    private String startTime;
    /**
     * A missing coordinate reads as 0.0, which the class does not tell apart from a real zero.
     */
    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;
    @SerializedName("sale_begins_on")
    private String saleBeginsOn;
    @SerializedName("sale_started")
    private boolean saleStarted;
    /**
     * Null when the key is absent, so callers must check it before reading counts from it.
     */
    @SerializedName("ticket_availability")
    private TicketAvailability ticketAvailability;
    @SerializedName("total_ticket")
    private int totalTicket;
    /**
     * These two fields have no SerializedName key. They hold the buyer's choices, set through
     * setters rather than taken from the answer.
     */
    private boolean sendReceipt;
    private int selectedTicketCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isAGift() {
        return aGift;
    }

    public String getGiftComments() {
        return giftComments;
    }

    public String getAddress() {
        return address;
    }

    public String getVenueName() {
        return venueName;
    }

    public String getStartTime() {
        return startTime;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getSaleBeginsOn() {
        return saleBeginsOn;
    }

    public boolean isSaleStarted() {
        return saleStarted;
    }

    public long get_id() {
        return _id;
    }

    public void setTicketAvailability(TicketAvailability ticketAvailability) {
        this.ticketAvailability = ticketAvailability;
    }

    public TicketAvailability getTicketAvailability() {
        return ticketAvailability;
    }

    public void setTotalTicket(int totalTicket) {
        this.totalTicket = totalTicket;
    }

    public boolean isSendReceipt() {
        return sendReceipt;
    }

    public void setSendReceipt(boolean sendReceipt) {
        this.sendReceipt = sendReceipt;
    }

    public int getSelectedTicketCount() {
        return selectedTicketCount;
    }

    public void setSelectedTicketCount(int selectedTicketCount) {
        this.selectedTicketCount = selectedTicketCount;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes as one string. CREATOR must read it with exactly one readString.
        dest.writeString(ConversionHelper.objectToJson(this));
    }

    /**
     * Tickets left in all, and for this user.
     */
    public static class TicketAvailability {
        /**
         * Both counts read 0 when their keys are missing, which looks the same as none left.
         */
        @SerializedName("total_remaining_tickets")
        private int totalRemainingTickets;
        @SerializedName("remaining_ticket_per_user")
        private int remainingTicketPerUser;

        public int getTotalRemainingTickets() {
            return totalRemainingTickets;
        }

        public int getRemainingTicketPerUser() {
            return remainingTicketPerUser;
        }
    }
}
