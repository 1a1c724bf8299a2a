/*
 * Describes a purchasable digital package: name, current and list price, availability and store
 * product id per platform, display texts, plan type, a nested PackagePlan and an optional discount
 * code. It extends Response and implements Parcelable, so it can travel inside
 * TicketPurchaseRequest or between Android components. The Parcel constructor and writeToParcel
 * share one fixed order that differs from the declaration order; for example, cta_text is declared
 * second but parcelled nineteenth. Most values can only be read from outside; setters exist for
 * id, cost, mrp_cost, package_plan_id, package_plan and discount_code.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;

import java.util.List;

public class DigitalPurchase extends Response implements Parcelable {

	private String purchase_name;
	private  String cta_text;
	/**
	 * cost is parcelled near the start of the layout and mrp_cost near the end, just before
	 * discount_code; both are written as plain floats.
	 */
	private float cost;
	private float mrp_cost;
	private boolean available_in_ios;
	private boolean available_in_android;
	private boolean available_in_web;
	private String ios_product_id;
	private String android_product_id;
	private String web_product_id;
	private String package_plan_id;
	private String popup_checkbox_text;
	/**
	 * Neither id nor stripe_metadatas is in the Parcel layout, so an instance rebuilt from a
	 * Parcel has id 0 and a null stripe_metadatas.
	 */
	private int id;
	private List<Stripe_Metadatas> stripe_metadatas;
	private PackagePlan package_plan;

	public List<Stripe_Metadatas> getStripe_metadatas() {
		return stripe_metadatas;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPackage_downgrade_description_text() {
		return package_downgrade_description_text;
	}

	private String package_downgrade_description_text;
	private String package_upgrade_description_text;

	public String getPackage_upgrade_description_text() {
		return package_upgrade_description_text;
	}

	public String getPackage_upgrade_title_label() {
		return package_upgrade_title_label;
	}

	private String package_upgrade_title_label;

	public PackagePlan getPackage_plan() {
		return package_plan;
	}

	public void setPackage_plan_id(String package_plan_id) {
		this.package_plan_id = package_plan_id;
	}

	public String getCta_text() {
		return cta_text;
	}

	public String getPackage_text_on_order_confirmation() {
		return package_text_on_order_confirmation;
	}

	private String package_text_on_order_confirmation;

	public int getPlan_type() {
		return plan_type;
	}

	private int plan_type;


	public void setPackage_plan(PackagePlan package_plan) {
		this.package_plan = package_plan;
	}

	/**
	 * Returns the same package_plan field as getPackage_plan.
	 */
	public PackagePlan getPackagePlan() {
		return package_plan;
	}

	public DigitalPurchase() {
	}

	/**
	 * Reads 21 values in the order writeToParcel writes them: purchase_name, cost, three flag
	 * bytes, seven strings, package_plan, plan_type, five strings, mrp_cost, discount_code. Any
	 * change on one side must be mirrored on the other at the same position.
	 */
	protected DigitalPurchase(Parcel in) {
		purchase_name = in.readString();
		cost = in.readFloat();
		// Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
		available_in_ios = in.readByte() != 0;
		available_in_android = in.readByte() != 0;
		available_in_web = in.readByte() != 0;

		ios_product_id = in.readString();
		android_product_id = in.readString();
		web_product_id = in.readString();
		package_plan_id = in.readString();
		popup_checkbox_text = in.readString();

		package_description_text = in.readString();
		package_text_on_order_confirmation = in.readString();
		// Uses PackagePlan's class loader so the nested plan can be created; a null plan written
		// by writeParcelable reads back as null.
		package_plan = in.readParcelable(PackagePlan.class.getClassLoader());
		plan_type = in.readInt();


		package_downgrade_description_text = in.readString();
		package_upgrade_description_text = in.readString();
		package_downgrade_title_label = in.readString();
		package_upgrade_title_label = in.readString();
		cta_text = in.readString();

		mrp_cost = in.readFloat();
		discount_code = in.readString();
	}

	public String getPurchase_name() {
		return purchase_name;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public float getCost() {
		return cost;
	}

	public boolean isAvailable_in_ios() {
		return available_in_ios;
	}

	public boolean isAvailable_in_android() {
		return available_in_android;
	}

	public boolean isAvailable_in_web() {
		return available_in_web;
	}

	public String getIos_product_id() {
		return ios_product_id;
	}

	public String getAndroid_product_id() {
		return android_product_id;
	}

	public String getWeb_product_id() {
		return web_product_id;
	}

	public String getPackage_plan_id() {
		return package_plan_id;
	}

	public String getPopup_checkbox_text() {
		return popup_checkbox_text;
	}

	public String getPackage_description_text() {
		return package_description_text;
	}

	public static final Creator<DigitalPurchase> CREATOR = new Creator<DigitalPurchase>() {
		@Override
		public DigitalPurchase createFromParcel(Parcel in) {
			return new DigitalPurchase(in);
		}

		@Override
		public DigitalPurchase[] newArray(int size) {
			return new DigitalPurchase[size];
		}
	};

	/**
	 * 0 means the parcel carries no file descriptors or other special objects.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(purchase_name);
		dest.writeFloat(cost);
		dest.writeByte((byte) (available_in_ios ? 1 : 0));
		dest.writeByte((byte) (available_in_android ? 1 : 0));
		dest.writeByte((byte) (available_in_web ? 1 : 0));
		dest.writeString(ios_product_id);
		dest.writeString(android_product_id);
		dest.writeString(web_product_id);
		dest.writeString(package_plan_id);
		dest.writeString(popup_checkbox_text);
		dest.writeString(package_description_text);
		dest.writeString(package_text_on_order_confirmation);
		// flags are passed on unchanged to the nested PackagePlan.
		dest.writeParcelable(package_plan, flags);
		dest.writeInt(plan_type);
		dest.writeString(package_downgrade_description_text);
		dest.writeString(package_upgrade_description_text);
		dest.writeString(package_downgrade_title_label);
		dest.writeString(package_upgrade_title_label);
		dest.writeString(cta_text);
		dest.writeFloat(mrp_cost);
		dest.writeString(discount_code);
	}

	public String getPackage_downgrade_title_label() {
		return package_downgrade_title_label;
	}

	private String package_downgrade_title_label;
	private String package_description_text;

	public float getMrp_cost() {
		return mrp_cost;
	}

	// coupon code purchase
	private String discount_code;
	public void setMrp_cost(float mrp_cost) {
		this.mrp_cost = mrp_cost;
	}

	public String getDiscount_code() {
		return discount_code;
	}

	public void setDiscount_code(String discount_code) {
		this.discount_code = discount_code;
	}
}
