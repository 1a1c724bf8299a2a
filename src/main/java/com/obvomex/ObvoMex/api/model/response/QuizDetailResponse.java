/*
 * Parses a quiz's detail answer through PARSER into its custom URL and its list of
 * QuizDetailQuestion entries, each with its options.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import java.util.List;

import org.json.JSONObject;

public class QuizDetailResponse extends Response {

    public static final APIParsingModule<QuizDetailResponse> PARSER = new APIParsingModule<QuizDetailResponse>() {
        @Override
        public QuizDetailResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, QuizDetailResponse.class);
        }
    };

    @SerializedName("custom_url")
    private String custom_url;
    /**
     * Null rather than an empty list when the answer has no "questions" key.
     */
    @SerializedName("questions")
    private List<QuizDetailQuestion> questions;

    public String getCustom_url() {
        return custom_url;
    }

    public List<QuizDetailQuestion> getQuestions() {
        return questions;
    }
}
