/*
 * Holds the seat, buyer, address, payment-token and purchase fields of one purchase request, and
 * lets the whole object be passed between Android components as a Parcelable. Callers fill it
 * through setters; the ticket and contact setters return this so calls can be chained. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order and types,
 * because a Parcel stores values by position, not by name. Only the seat and contact strings, the
 * three gift flags, the gift message and the two nested Parcelable objects travel through a
 * Parcel; the subscription, extra idempotency and phone-country-code fields stay only in memory.
 */
package com.obvomex.ObvoMex.api.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.DigitalPurchase;
import com.obvomex.ObvoMex.cart.CartProductPurchase;

public class TicketPurchaseRequest implements Parcelable {

	/**
	 * These public fields can be read and written directly or through the chained setters further
	 * down; both paths use the same storage.
	 */
	public String seat_id;
	public String screen_type;
	public String idempotency_key;
	public String stripeToken;
	public String id;
	public String save;

	public String first_name;
	public String last_name;
	public String email;
	public String phone;
	/*
	* Send With phone
	* */
	public String phone_country_code;
	public String gender;
	public String shipping_address;
	public String country;
	public String city;
	public String state;
	public String zip_code;
	public String dob;

	// for subscription plan purchase
	private String selected_Stripe_Metadata;
	/**
	 * The fields from here to is_auto_renew have void setters, unlike the chainable contact
	 * setters. None of them are written by writeToParcel, so a request rebuilt from a Parcel has
	 * them at null, false or 0.
	 */
	private boolean trial;
	private String package_id;
	private int package_type;
	private String discount_code;
	private boolean is_auto_renew;
	public String getSelected_Stripe_Metadata() {
		return selected_Stripe_Metadata;
	}

	public void setSelected_Stripe_Metadata(String selected_Stripe_Metadata) {
		this.selected_Stripe_Metadata = selected_Stripe_Metadata;
	}

	public boolean isTrial(){
		return trial;
	}
	public void setTrial(boolean trial) {
		this.trial = trial;
	}
	public String getPackage_id(){
		return package_id;
	}
	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}
	public int getPackage_type(){
		return package_type;
	}
	public void setPackage_type(int package_type) {
		this.package_type = package_type;
	}
	public String getDiscount_code(){
		return discount_code;
	}
	public void setDiscount_code(String discount_code) {
		this.discount_code = discount_code;
	}
	public boolean is_auto_renew(){
		return is_auto_renew;
	}
	public void setIs_auto_renew(boolean is_auto_renew) {
		this.is_auto_renew = is_auto_renew;
	}
	/**
	 * package_idempotency_key and digital_idempotency_key are kept apart from idempotency_key, and
	 * only idempotency_key is part of the Parcel layout.
	 */
	public String getPackage_idempotency_key() {
		return package_idempotency_key;
	}

	public void setPackage_idempotency_key(String package_idempotency_key) {
		this.package_idempotency_key = package_idempotency_key;
	}

	public String package_idempotency_key;
	public String digital_idempotency_key;

	public String getDigital_idempotency_key() {
		return digital_idempotency_key;
	}

	public void setDigital_idempotency_key(String digital_idempotency_key) {
		this.digital_idempotency_key = digital_idempotency_key;
	}

	/**
	 * phone_country_code is declared among the contact fields, but writeToParcel does not write
	 * it, so its value does not survive createFromParcel.
	 */
	public String getPhone_country_code() {
		return phone_country_code;
	}

	private String package_description_text;

	public String getPackage_description_text() {
		return package_description_text;
	}


	/**
	 * The nested DigitalPurchase goes through the Parcel as its own Parcelable, written after
	 * gift_msg and before cartProductPurchase.
	 */
	private DigitalPurchase digitalPurchase;

	public DigitalPurchase getDigitalPurchase() {
		return digitalPurchase;
	}

	public void setDigitalPurchase(DigitalPurchase digitalPurchase) {
		this.digitalPurchase = digitalPurchase;
	}

	//Digital Items Extra Fields
	@SerializedName("gift_msg")
	private String gift_msg;

	/**
	 * The three flags are parcelled as one byte each in the order parmanent_add, is_gifted,
	 * send_reciept, which is the reverse of their declaration order here. Only the Parcel order
	 * has to match between the constructor and writeToParcel.
	 */
	@SerializedName("send_reciept")
	private boolean send_reciept;

	@SerializedName("is_gifted")
	private boolean is_gifted;

	@SerializedName("parmanent_add")
	private boolean parmanent_add;

	public String getGift_msg() {
		return gift_msg;
	}


	public void setGift_msg(String gift_msg) {
		this.gift_msg = gift_msg;
	}

	public boolean isSend_reciept() {
		return send_reciept;
	}

	public void setSend_reciept(boolean send_reciept) {
		this.send_reciept = send_reciept;
	}

	public boolean isIs_gifted() {
		return is_gifted;
	}

	public void setIs_gifted(boolean is_gifted) {
		this.is_gifted = is_gifted;
	}

	public boolean isParmanent_add() {
		return parmanent_add;
	}

	public void setParmanent_add(boolean parmanent_add) {
		this.parmanent_add = parmanent_add;
	}

	private CartProductPurchase cartProductPurchase ;

	public CartProductPurchase getCartProductPurchase() {
		return cartProductPurchase;
	}

	public void setCartProductPurchase(CartProductPurchase cartProductPurchase) {
		this.cartProductPurchase = cartProductPurchase;
	}

	/**
	 * Leaves every field at its default (null strings, false flags, 0 for package_type) for
	 * callers that fill the request through setters.
	 */
	public TicketPurchaseRequest() {
	}

	/**
	 * Reads values in exactly the order writeToParcel wrote them: 17 strings from seat_id to dob,
	 * then three flag bytes, gift_msg, and the two nested Parcelables. A new field needs a read
	 * here and a write there at the same position; a mismatch shifts every later read onto the
	 * wrong value.
	 */
	protected TicketPurchaseRequest(Parcel in) {
		seat_id = in.readString();
		screen_type = in.readString();
		idempotency_key = in.readString();
		stripeToken = in.readString();
		id = in.readString();
		save = in.readString();
		first_name = in.readString();
		last_name = in.readString();
		email = in.readString();
		phone = in.readString();
		gender = in.readString();
		shipping_address = in.readString();
		country = in.readString();
		city = in.readString();
		state = in.readString();
		zip_code = in.readString();
		dob = in.readString();

		// Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
		parmanent_add = in.readByte() != 0;
		is_gifted = in.readByte() != 0;
		send_reciept = in.readByte() != 0;
		gift_msg = in.readString();

		// Each nested type's class loader is passed so the Parcel can create that type; a null
		// written by writeParcelable reads back as null.
		digitalPurchase = in.readParcelable(DigitalPurchase.class.getClassLoader());
		//CartProduct
		cartProductPurchase = in.readParcelable(CartProductPurchase.class.getClassLoader());
	}

	public String getSeat_id() {
		return seat_id;
	}

	/**
	 * Returns this, so a request can be built in one chain, for example new
	 * TicketPurchaseRequest().setSeat_id(s).setEmail(e).setPhone(p).
	 */
	public TicketPurchaseRequest setSeat_id(String seat_id) {
		this.seat_id = seat_id;
		return this;
	}

	public String getScreen_type() {
		return screen_type;
	}

	public TicketPurchaseRequest setScreen_type(String screen_type) {
		this.screen_type = screen_type;
		return this;
	}

	public String getIdempotency_key() {
		return idempotency_key;
	}

	public TicketPurchaseRequest setIdempotency_key(String idempotency_key) {
		this.idempotency_key = idempotency_key;
		return this;
	}

	public String getStripeToken() {
		return stripeToken;
	}

	public TicketPurchaseRequest setStripeToken(String stripeToken) {
		this.stripeToken = stripeToken;
		return this;
	}

	public String getId() {
		return id;
	}

	public TicketPurchaseRequest setId(String id) {
		this.id = id;
		return this;
	}

	public String getSave() {
		return save;
	}

	public TicketPurchaseRequest setSave(String save) {
		this.save = save;
		return this;
	}

	public String getFirst_name() {
		return first_name;
	}

	public TicketPurchaseRequest setFirst_name(String first_name) {
		this.first_name = first_name;
		return this;
	}

	public String getLast_name() {
		return last_name;
	}

	public TicketPurchaseRequest setLast_name(String last_name) {
		this.last_name = last_name;
		return this;
	}

	public String getEmail() {
		return email;
	}

	public TicketPurchaseRequest setEmail(String email) {
		this.email = email;
		return this;
	}

	public String getPhone() {
		return phone;
	}

	public TicketPurchaseRequest setPhone(String phone) {
		this.phone = phone;
		return this;
	}

	/**
	 * Chained like the other contact setters, even though the matching getter sits up among the
	 * subscription accessors.
	 */
	public TicketPurchaseRequest setPhone_country_code(String phone_country_code) {
		this.phone_country_code = phone_country_code;
		return this;
	}

	public String getGender() {
		return gender;
	}

	public TicketPurchaseRequest setGender(String gender) {
		this.gender = gender;
		return this;
	}

	public String getShipping_address() {
		return shipping_address;
	}

	public TicketPurchaseRequest setShipping_address(String shipping_address) {
		this.shipping_address = shipping_address;
		return this;
	}

	public String getCountry() {
		return country;
	}

	public TicketPurchaseRequest setCountry(String country) {
		this.country = country;
		return this;
	}

	public String getCity() {
		return city;
	}

	public TicketPurchaseRequest setCity(String city) {
		this.city = city;
		return this;
	}

	public String getState() {
		return state;
	}

	public TicketPurchaseRequest setState(String state) {
		this.state = state;
		return this;
	}

	public String getZip_code() {
		return zip_code;
	}

	public TicketPurchaseRequest setZip_code(String zip_code) {
		this.zip_code = zip_code;
		return this;
	}

	public String getDob() {
		return dob;
	}

	public TicketPurchaseRequest setDob(String dob) {
		this.dob = dob;
		return this;
	}

	/**
	 * Android's Parcel machinery looks up this static CREATOR field to rebuild instances;
	 * createFromParcel hands the work to the protected Parcel constructor.
	 */
	public static final Creator<TicketPurchaseRequest> CREATOR = new Creator<TicketPurchaseRequest>() {
		@Override
		public TicketPurchaseRequest createFromParcel(Parcel in) {
			return new TicketPurchaseRequest(in);
		}

		@Override
		public TicketPurchaseRequest[] newArray(int size) {
			return new TicketPurchaseRequest[size];
		}
	};

	/**
	 * 0 means the parcel holds no file descriptors or other special objects.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(seat_id);
		dest.writeString(screen_type);
		dest.writeString(idempotency_key);
		dest.writeString(stripeToken);
		dest.writeString(id);
		dest.writeString(save);
		dest.writeString(first_name);
		dest.writeString(last_name);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(gender);
		dest.writeString(shipping_address);
		dest.writeString(country);
		dest.writeString(city);
		dest.writeString(state);
		dest.writeString(zip_code);
		dest.writeString(dob);

		// Booleans are written as single bytes to pair with the readByte calls in the constructor.
		dest.writeByte((byte) (parmanent_add ? 1 : 0));
		dest.writeByte((byte) (is_gifted ? 1 : 0));
		dest.writeByte((byte) (send_reciept ? 1 : 0));
		dest.writeString(gift_msg);
		dest.writeParcelable(digitalPurchase, flags);
		dest.writeParcelable(cartProductPurchase, flags);
	}
}
