package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of forum posts (GetAllGroups and the other group listings): the posts under "groups" and
 * where the list goes on under "page_info".
 */
public class MainGroupsList extends ResponseList<Response> {

    public static final APIParsingModule<MainGroupsList> PARSER = new APIParsingModule<MainGroupsList>() {
        @Override
        public MainGroupsList parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            MainGroupsList list = new MainGroupsList();
            list.setRestError(restError);
            if (jsonObject != null) {
                JSONArray groups = optJSONArray(jsonObject, KEY_GROUPS);
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.optJSONObject(i);
                    if (group != null) list.add(parseGson(group, restError, Group.class));
                }
                list.setPageInfo(parsePageInfo(jsonObject.optJSONObject("page_info")));
            }
            return list;
        }
    };
}
