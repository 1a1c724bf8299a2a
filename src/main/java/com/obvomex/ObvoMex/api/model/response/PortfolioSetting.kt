/*
 * Holds portfolio settings with default values. Accessor functions return those values, putting
 * the defaults back wherever a text field is blank or null. The properties at the end only
 * delegate to those functions, so reading either form gives the same result.
 */
package com.obvomex.ObvoMex.api.model.response

/**
 * As a data class, its equality, copy and toString cover only the constructor parameters, so the
 * derived properties below play no part in them.
 */
data class PortfolioSetting(

    var portfolio_name: String = "Portfolio",

    var max_size_doc: Int = 25,
    var max_size_photo: Int = 25,
    var max_size_video: Int = 25,

    var enable: Boolean = false,
    var enable_docs: Boolean = true,
    var enable_photos: Boolean = true,
    var enable_videos: Boolean = true,
    var enable_star_on_other_profile: Boolean = true,
    var border_color: String? = "#E2AD45",
    var sub_title_color: String? = "#FFFFFF",
    var theme_color: String? = "#E2AD45",
    var title_color: String? = "#FFFFFF",
    var allow_verified_user_for_portfolio_creation: Boolean = false
) {
    /**
     * Each flag field is a non-null Boolean, so each check returns the field unchanged.
     */
    fun isPortfolioEnabled(): Boolean = enable == true
    fun isPortfolioDocEnabled(): Boolean = enable_docs == true
    fun isPortfolioPhotoEnabled(): Boolean = enable_photos == true
    fun isPortfolioVideoEnabled(): Boolean = enable_videos == true
    fun isStarOnOtherPortfolioEnabled(): Boolean = enable_star_on_other_profile == true
    fun isAllowedForVerifiedUser(): Boolean = allow_verified_user_for_portfolio_creation == true

    // Blank or missing values fall back to the defaults
    fun getPortfolioName(): String = portfolio_name?.ifBlank { "Portfolio" } ?: "Portfolio"
    /**
     * For example, a border_color of "  " falls through ifBlank to "#E2AD45", and a null reaches
     * the same default through the elvis operator.
     */
    fun getBorderColor(): String = border_color?.ifBlank { "#E2AD45" } ?: "#E2AD45"
    fun getSubTitleColor(): String = sub_title_color?.ifBlank { "#FFFFFF" } ?: "#FFFFFF"
    fun getThemeColor(): String = theme_color?.ifBlank { "#E2AD45" } ?: "#E2AD45"
    fun getTitleColor(): String = title_color?.ifBlank { "#FFFFFF" } ?: "#FFFFFF"

    // The screens read these as properties; the JVM names keep clear of the functions above
    val portfolioName: String @JvmName("portfolioName") get() = getPortfolioName()
    val borderColor: String @JvmName("borderColor") get() = getBorderColor()
    val subTitleColor: String @JvmName("subTitleColor") get() = getSubTitleColor()
    val themeColor: String @JvmName("themeColor") get() = getThemeColor()
    val titleColor: String @JvmName("titleColor") get() = getTitleColor()
    /**
     * With parentheses, the call resolves to the function of the same name, not to this getter.
     */
    val isPortfolioDocEnabled: Boolean @JvmName("portfolioDocEnabled") get() = isPortfolioDocEnabled()
    val isPortfolioPhotoEnabled: Boolean @JvmName("portfolioPhotoEnabled") get() = isPortfolioPhotoEnabled()
    val isPortfolioVideoEnabled: Boolean @JvmName("portfolioVideoEnabled") get() = isPortfolioVideoEnabled()
}
