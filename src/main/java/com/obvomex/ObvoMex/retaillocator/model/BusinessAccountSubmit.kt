package com.obvomex.ObvoMex.retaillocator.model

/**
 * The retail locator's business account envelope: one account (business_account) for the
 * registration steps and the detail screen, or a page of accounts or events (business_accounts,
 * events, promo_images, next_page, -1 or null at the end) for the directory lists. The JSON keys
 * are the property names. The *Attributes fields are only sent, never read back.
 */
data class BusinessAccountSubmit(
    var business_account: BusinessAccount? = null,
    var business_accounts: ArrayList<BusinessAccount>? = null,
    var events: ArrayList<EventModel>? = null,
    var promo_images: ArrayList<ImageModel>? = null,
    var reviews: ArrayList<ReviewModel>? = null,
    var next_page: Int? = null
) {
    data class BusinessAccount(
        var id: Int? = null,
        var name: String? = null,
        var streetAddress: String? = null,
        var city: String? = null,
        var state: String? = null,
        var country: String? = null,
        var zip: String? = null,
        var latitude: Double? = null,
        var longitude: Double? = null,
        var websiteUrl: String? = null,
        var bookingUrl: String? = null,
        var trainingUrl: String? = null,
        var description: String? = null,
        var businessEmail: String? = null,
        var businessMobileNumber: String? = null,
        var mobileCountryCode: String? = null,
        var countryCode: String? = null,
        var planId: Int? = null,
        /** 1 annual, 0 monthly */
        var planType: Int? = null,
        var eventsCount: Int? = null,
        var promotionsCount: Int? = null,
        var categoriesCount: Int? = null,
        var amenitiesCount: Int? = null,
        var step: Int? = null,
        var isBusinessSubmitted: Boolean? = null,
        var business_submitted: Boolean? = null,
        var is_approved: Boolean? = null,
        var average_rating: Float? = null,
        var reviews_count: Int? = null,
        var categories: MutableList<CategoriesModel.Categories> = arrayListOf(),
        var amenitiesIds: ArrayList<Int>? = null,
        var logoImage: ImageModel? = null,
        var coverImages: ArrayList<ImageModel>? = null,
        var vidoeCoverImage: ImageModel? = null,
        var videoUrl: String? = null,
        var deals: ArrayList<DealsModel>? = null,
        var events: ArrayList<EventModel> = arrayListOf(),
        var payment_detail: PaymentDetail? = null,
        var businessLogoImageAttributes: ImageModel? = null,
        var businessCoverImagesAttributes: List<ImageModel>? = null,
        var businessVideoCoverImageAttributes: ImageModel? = null,
        var dealsAttributes: ArrayList<DealsModel> = arrayListOf(),
        var eventsAttributes: ArrayList<EventModel> = arrayListOf()
    )

    /** The plan the account was last paid for. */
    data class PaymentDetail(
        var package_id: Int? = null,
        var package_type: Int? = null
    )
}
