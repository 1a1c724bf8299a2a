/*
 * Holds schedule-builder settings: whether it shows in the hamburger menu, its name and its menu
 * icon. The name and icon are strings, and the icon is not an image object.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class ScheduleBuilderProperties extends Response {

    /**
     * False when the key is missing from the answer, and null fills the two strings in the same
     * case.
     */
    @SerializedName("show_schedule_in_ham_menu")
    private boolean showScheduleInHamMenu;
    @SerializedName("builder_name")
    private String builderName;
    @SerializedName("schedule_builder_hamburger_icon")
    private String scheduleBuilderHamburgerIcon;

    public boolean isShowScheduleInHamMenu() {
        return showScheduleInHamMenu;
    }

    public String getBuilderName() {
        return builderName;
    }

    public String getScheduleBuilderHamburgerIcon() {
        return scheduleBuilderHamburgerIcon;
    }
}
