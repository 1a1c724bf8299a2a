/*
 * Describes one session as the server sends it: id, title, unlock type, access control, purchase
 * flags and presenters, parsed by PARSER_OF_ARRAY from a bare array answer. Two values are the
 * caller's to set: scheduleAdded never comes from JSON, and scheduleBuilderId, though read from
 * JSON, can be overwritten through its setter.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One session of a schedule, with its presenters. scheduleAdded tells whether the user has added it to their own schedule.
 */
public class ScheduleItemModel extends Response {

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<ScheduleItemModel>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<ScheduleItemModel>>() {
        @Override
        public ResponseList<ScheduleItemModel> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<ScheduleItemModel> list = new ResponseList<>();
            // The error is attached before any item, so a null answer still yields an empty list
            // that carries it.
            list.setRestError(restError);
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Entries that aren't objects are skipped, and each parsed item is handed the
                    // same error.
                    if (item != null) list.add(parseGson(item, restError, ScheduleItemModel.class));
                }
            }
            return list;
        }
    };

    /**
     * Because it is transient, Gson neither reads nor writes it, so after parsing it is false
     * until setScheduleAdded is called.
     */
    private transient boolean scheduleAdded;
    /**
     * As a wrapper type it is null when the answer has no "id", unlike the primitive fields below,
     * which fall back to 0 or false.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("title")
    private String title;
    @SerializedName("unlock_type")
    private int unlockType;
    @SerializedName("access_control")
    private AccessControlBean accessControl;
    @SerializedName("schedule_builder_id")
    private int scheduleBuilderId;
    @SerializedName("locked_by_digital_purchase")
    private boolean lockedByDigitalPurchase;
    @SerializedName("purchased")
    private boolean purchased;
    @SerializedName("presenters")
    private ArrayList<PresenterModel> presenters;

    public Integer getId() {
        return id;
    }

    public int getScheduleBuilderId() {
        return scheduleBuilderId;
    }

    public boolean isScheduleAdded() {
        return scheduleAdded;
    }

    public boolean isLockedByDigitalPurchase() {
        return lockedByDigitalPurchase;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setScheduleAdded(boolean scheduleAdded) {
        this.scheduleAdded = scheduleAdded;
    }

    public void setScheduleBuilderId(int scheduleBuilderId) {
        this.scheduleBuilderId = scheduleBuilderId;
    }

    public String getTitle() {
        return title;
    }

    public int getUnlockType() {
        return unlockType;
    }

    public AccessControlBean getAccessControl() {
        return accessControl;
    }

    public ArrayList<PresenterModel> getPresenters() {
        return presenters;
    }
}
