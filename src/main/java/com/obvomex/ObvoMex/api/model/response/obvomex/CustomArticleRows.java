/*
 * Holds the text and image of one custom article row, as Gson reads them: a title and its
 * position, a subtitle, headings, descriptions and an image.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class CustomArticleRows extends Response {

    @SerializedName("title")
    private String title;
    /**
     * The key is title_Position with a capital P. Gson matches keys case by case, so the answer
     * must use this exact spelling or the field stays 0.
     */
    @SerializedName("title_Position")
    private int title_Position;
    @SerializedName("sub_title")
    private String sub_title;
    @SerializedName("heading")
    private String heading;
    @SerializedName("sub_heading")
    private String sub_heading;
    @SerializedName("description")
    private String description;
    @SerializedName("short_description")
    private String short_description;
    /**
     * Kept as the string the server sends, and null when absent.
     */
    @SerializedName("image")
    private String image;

    public String getTitle() {
        return title;
    }

    public int getTitle_Position() {
        return title_Position;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getHeading() {
        return heading;
    }

    public String getSub_heading() {
        return sub_heading;
    }

    public String getDescription() {
        return description;
    }

    public String getShort_description() {
        return short_description;
    }

    public String getImage() {
        return image;
    }
}
