/*
 * Declares the Kotlin data classes that Gson fills from a JSON list of subscription packages. Gson
 * matches each JSON key to the string in the property's @SerializedName annotation, so the Kotlin
 * property names can differ from the keys, but those strings must match the server's keys exactly.
 * The outer class holds a list of plans. Each plan holds flat pricing, label and flag fields, plus
 * nested objects for platform flags, trial details, per-period store SKUs and benefit rows. Gson
 * ignores JSON keys that have no matching field, and absent keys leave the default value in place.
 */
package com.obvomex.ObvoMex.retaillocator.model

import com.google.gson.annotations.SerializedName

/**
 * package_plans has no default value, so Kotlin gives this class no no-arg constructor and Gson
 * creates the object without running a constructor. If the key is missing, the field is left null
 * at runtime even though its type is non-null. Once it is set, the list order is the order in the
 * JSON array.
 */
data class PackageListPojo(
        val package_plans: List<PackagePlans>,
) {
    /**
     * Every parameter has a default, so Kotlin also generates a no-arg constructor, which Gson
     * uses. Any key that is missing therefore stays null, and callers must null-check each field
     * before use. Note the mixed types: monthly_amount and annually_amount are Double, but
     * season_pass_amount, fixed_period_amount, custom_days and is_active are String. Gson's String
     * adapter reads a JSON number as its text, so 49.99 becomes "49.99", and a caller must parse
     * it before doing arithmetic. The last key, isPlanTypeAnnually, is camelCase, unlike the
     * snake_case keys above it, and must be sent that way.
     */
    data class PackagePlans(
            @SerializedName("_id"                              ) var Id                                : Int?               = null,
            @SerializedName("package_type"                     ) var packageType                       : String?            = null,
            @SerializedName("title"                            ) var title                             : String?            = null,
            @SerializedName("monthly_enabled"                  ) var monthlyEnabled                    : Boolean?           = null,
            @SerializedName("monthly_amount"                   ) var monthlyAmount                     : Double?            = null,
            @SerializedName("monthly_merchandise_fulfillment"  ) var monthlyMerchandiseFulfillment     : Boolean?           = null,
            @SerializedName("monthly_include_sizes"            ) var monthlyIncludeSizes               : Boolean?           = null,
            @SerializedName("annually_enabled"                 ) var annuallyEnabled                   : Boolean?           = null,
            @SerializedName("annually_amount"                  ) var annuallyAmount                    : Double?            = null,
            @SerializedName("annually_merchandise_fulfillment" ) var annuallyMerchandiseFulfillment    : Boolean?           = null,
            @SerializedName("annually_include_sizes"           ) var annuallyIncludeSizes              : Boolean?           = null,
            @SerializedName("season_pass_enabled"              ) var seasonPassEnabled                 : Boolean?           = null,
            @SerializedName("season_pass_label"                ) var seasonPassLabel                   : String?            = null,
            @SerializedName("season_pass_amount"               ) var seasonPassAmount                  : String?            = null,
            @SerializedName("custom_days"                      ) var customDays                        : String?            = null,
            @SerializedName("season_pass_merchandise_fulfillment" ) var seasonPassMerchandiseFulfillment : Boolean?          = null,
            @SerializedName("season_pass_include_sizes"        ) var seasonPassIncludeSizes            : Boolean?           = null,
            @SerializedName("fixed_period_enabled"             ) var fixedPeriodEnabled                : Boolean?           = null,
            @SerializedName("fixed_period_label"               ) var fixedPeriodLabel                  : String?            = null,
            @SerializedName("fixed_period_amount"              ) var fixedPeriodAmount                 : String?            = null,
            @SerializedName("fixed_period_merchandise_fulfillment" ) var fixedPeriodMerchandiseFulfillment : Boolean?        = null,
            @SerializedName("fixed_period_include_sizes"       ) var fixedPeriodIncludeSizes           : Boolean?           = null,
            @SerializedName("fixed_period_start_date"          ) var fixedPeriodStartDate              : String?            = null,
            @SerializedName("fixed_period_end_date"            ) var fixedPeriodEndDate                : String?            = null,
            @SerializedName("tnc"                              ) var tnc                               : String?            = null,
            @SerializedName("paid_description"                 ) var paidDescription                   : String?            = null,
            @SerializedName("monthly_auto_renewal"             ) var monthlyAutoRenewal                : Boolean?           = null,
            @SerializedName("annually_auto_renewal"            ) var annuallyAutoRenewal               : Boolean?           = null,
            @SerializedName("season_pass_auto_renewal"         ) var seasonPassAutoRenewal             : Boolean?           = null,
            @SerializedName("show_auto_renewal_prompt"         ) var showAutoRenewalPrompt             : Boolean?           = null,
            @SerializedName("auto_renewal_prompt_title"        ) var autoRenewalPromptTitle            : String?            = null,
            @SerializedName("auto_renewal_prompt_message"      ) var autoRenewalPromptMessage          : String?            = null,
            @SerializedName("platform"                         ) var platform                          : Platform? = null,
            @SerializedName("trial"                            ) var trial                             : Trial?             = null,
            @SerializedName("vip_levels"                       ) var vipLevels                         : List<String>?       = null,
            @SerializedName("plan"                             ) var plan                              : Plan?              = null,
            @SerializedName("give_gift"                        ) var giveGift                          : String?            = null,
            @SerializedName("enable_give_gift"                 ) var enableGiveGift                    : Boolean?           = null,
            @SerializedName("buy_now"                          ) var buyNow                            : String?            = null,
            @SerializedName("description"                      ) var description                       : String?            = null,
            @SerializedName("description_text"                 ) var descriptionText                   : String?            = null,
            @SerializedName("short_desc"                       ) var shortDesc                         : String?            = null,
            @SerializedName("monthly_stripe_plan_id"           ) var monthlyStripePlanId               : String?            = null,
            @SerializedName("annually_stripe_plan_id"          ) var annuallyStripePlanId              : String?            = null,
            @SerializedName("season_pass_stripe_plan_id"       ) var seasonPassStripePlanId            : String?            = null,
            @SerializedName("package_rank"                     ) var packageRank                       : Int?               = null,
            @SerializedName("is_active"                        ) var isActive                          : String?            = null,
            @SerializedName("enabled_for_iap"                  ) var enabledForIap                     : Boolean?           = null,
            @SerializedName("head_tracking"                    ) var headTracking                      : String?            = null,
            @SerializedName("body_tracking"                    ) var bodyTracking                      : String?            = null,
            @SerializedName("head_tracking_success"            ) var headTrackingSuccess               : String?            = null,
            @SerializedName("body_tracking_success"            ) var bodyTrackingSuccess               : String?            = null,
            @SerializedName("ios_description"                  ) var iosDescription                    : String?            = null,
            @SerializedName("sso_package"                      ) var ssoPackage                        : Boolean?            = null,
            @SerializedName("events_count"                     ) var eventsCount                       : Int?               = null,
            @SerializedName("promotions_count"                 ) var promotionsCount                   : Int?               = null,
            @SerializedName("categories_count"                 ) var categoriesCount                   : Int?               = null,
            @SerializedName("amenities_count"                  ) var amenitiesCount                    : Int?               = null,
            @SerializedName("plan_benefits"                    ) var planBenefits                      : List<PlanBenefits>?       = null,
            @SerializedName("isPlanTypeAnnually"               ) var isPlanTypeAnnually                : Boolean?           = null
    ) {
        // One benefit row of a plan. The JSON key isSelected maps to isSelect. That property is a
        // non-null Boolean defaulting to false, so it compiles to a primitive. When the JSON has
        // an explicit null, Gson skips the assignment and the value stays false. Because it is a
        // var inside a data class, changing it also changes equals and hashCode, so a row stored
        // in a hash-based set or map under its old value may no longer be found.
        data class PlanBenefits(
                @SerializedName("title") var title: String? = null,
                @SerializedName("description") var description: String? = null,
                @SerializedName("isSelected") var isSelect: Boolean = false
        )

        // Per-client availability flags for a plan. Each flag has three states: true, false, or
        // null when its key is absent, so a check of == true treats a missing flag the same as
        // false.
        data class Platform(
                @SerializedName("web") var web: Boolean? = null,
                @SerializedName("android") var android: Boolean? = null,
                @SerializedName("ios") var ios: Boolean? = null,
                @SerializedName("tamm") var tamm: Boolean? = null
        )

        // Free-trial settings for a plan. days is a String, so a JSON number such as 7 arrives as
        // "7" and must be converted before it is used in date maths. A null enabled value is not
        // the same as false unless the caller treats it that way.
        data class Trial(
                @SerializedName("enabled") var enabled: Boolean? = null,
                @SerializedName("days") var days: String? = null,
                @SerializedName("title") var title: String? = null,
                @SerializedName("description_text") var descriptionText: String? = null,
                @SerializedName("tnc") var tnc: String? = null
        )


        // Store product identifiers grouped by billing period, mirroring the monthly, annually,
        // season-pass and fixed-period fields on the parent plan. Any period whose key is absent
        // stays null.
        data class Plan(
                @SerializedName("monthly") var monthly: Monthly? = null,
                @SerializedName("annually") var annually: Annually? = null,
                @SerializedName("season_pass") var seasonPass: SeasonPass? = null,
                @SerializedName("fixed_period") var fixedPeriod: FixedPeriod? = null
        ) {

            /**
             * Store identifiers for the monthly period, with separate normal and trial SKUs for
             * Android and iOS. Which one applies depends on whether the caller is starting a
             * trial.
             */
            data class Monthly(
                    @SerializedName("android_sku") var androidSku: String? = null,
                    @SerializedName("android_trial_sku") var androidTrialSku: String? = null,
                    @SerializedName("ios_sku") var iosSku: String? = null,
                    @SerializedName("ios_trial_sku") var iosTrialSku: String? = null
            )

            /**
             * Same four fields as Monthly, but a distinct type, so code that handles both periods
             * must either map each type separately or go through Plan.annually explicitly.
             */
            data class Annually(
                    @SerializedName("android_sku") var androidSku: String? = null,
                    @SerializedName("android_trial_sku") var androidTrialSku: String? = null,
                    @SerializedName("ios_sku") var iosSku: String? = null,
                    @SerializedName("ios_trial_sku") var iosTrialSku: String? = null
            )

            /**
             * Season-pass store identifiers, with the same shape and trial split as Monthly. A
             * null SKU here means the key was missing from the season_pass object.
             */
            data class SeasonPass(
                    @SerializedName("android_sku") var androidSku: String? = null,
                    @SerializedName("android_trial_sku") var androidTrialSku: String? = null,
                    @SerializedName("ios_sku") var iosSku: String? = null,
                    @SerializedName("ios_trial_sku") var iosTrialSku: String? = null
            )

            /**
             * Fixed-period identifiers carry no trial SKU fields, so any android_trial_sku or
             * ios_trial_sku key sent under fixed_period is dropped during parsing.
             */
            data class FixedPeriod(
                    @SerializedName("android_sku") var androidSku: String? = null,
                    @SerializedName("ios_sku") var iosSku: String? = null
            )

        }

    }
}
