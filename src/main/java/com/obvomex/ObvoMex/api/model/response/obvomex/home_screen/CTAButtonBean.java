/*
 * Models one call-to-action button from a home screen response: its text, colors, images, link
 * targets, category ids, age and gender targeting, and an optional nested header setting.
 * Instances come from the two static parsers, where PARSER_OF_ARRAY walks the "cta_buttons" array
 * of a response object and hands each element to PARSER, which maps it onto this class through
 * parseGson. Code can also build a button directly, either with the long constructor or with the
 * chained with... methods, each of which sets one field and returns the same object. Width is held
 * as a string and turned into an int only when read.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.MessageBoardTopic;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.AgeBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenderBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTAButtonBean extends Response implements MenuListObjectInterface {

    @Expose
    private String button_type;
    @Expose
    private String title;
    @Expose
    private String background_image;
    @Expose
    private String content_type;
    @Expose
    private String external_link_url;
    @Expose
    private boolean custom_header;
    @Expose
    private boolean use_external_browser;
    @Expose
    private String markdown_content;
    @Expose
    private String ic_title;
    @Expose
    private String ic_background_color;
    @Expose
    private String ic_text_color;
    /**
     * The explicit 0 matches the int default, so a response that omits this key reads as category
     * 0.
     */
    @Expose
    private int business_category_id = 0;
    @Expose
    private int business_sub_category_id = 0;
    @Expose
    private int event_category_id = 0;
    @Expose
    private int event_sub_category_id;
    @Expose
    private ArrayList<String> spotify_playlists;
    @Expose
    private NewsFeedItem card;
    @Expose
    private int aap_screen;
    @Expose
    private boolean include_in_ham_menu;
    @Expose
    private boolean outline_color;
    @SerializedName("button_name")
    private String buttonName;
    @SerializedName("messageboard_topic")
    @Expose
    private MessageBoardTopic messageBoardTopic;

    @Expose
    @SerializedName("include_in_cta")
    private boolean includeInHomeCTA;
    /**
     * Read from the JSON key "_id" rather than "id".
     */
    @SerializedName("_id")
    private long id;

    /**
     * Kept as a string so both whole and fractional values from the server can be held; getWidth
     * does the conversion and supplies the default.
     */
    @Expose
    private String cta_width;
    /**
     * Has no JSON mapping annotation, and in this class it is set only through withHeight.
     */
    private int height;


    @Expose
    private FeaturedFeeds featured_feed;

    @Expose
    private int location_accuracy;

    @Expose
    private int feed_item_id;

    private String shortcut_image;

    @Expose
    private GenderBean gender;
    @Expose
    private AgeBean age;
    /**
     * CustomHeader is an inner, non-static class, so every instance belongs to an enclosing
     * CTAButtonBean.
     */
    @Expose
    private CustomHeader custom_header_setting;

    @SerializedName("playlist_id")
    private String playlistId;

    @SerializedName("ended_text")
    private String eventEndedText;

    @SerializedName("not_started_text")
    private String eventNotStartedText;

    @SerializedName("schedule_builder_id")
    private int scheduleBuilderId;

    @Expose
    @SerializedName("course_id")
    private String courseId;


    public int getBusiness_category_id() {
        return business_category_id;
    }

    public void setBusiness_category_id(int business_category_id) {
        this.business_category_id = business_category_id;
    }

    public int getBusiness_sub_category_id() {
        return business_sub_category_id;
    }

    public void setBusiness_sub_category_id(int business_sub_category_id) {
        this.business_sub_category_id = business_sub_category_id;
    }

    public int getEvent_category_id() {
        return event_category_id;
    }

    public void setEvent_category_id(int event_category_id) {
        this.event_category_id = event_category_id;
    }

    public int getEvent_sub_category_id() {
        return event_sub_category_id;
    }

    public void setEvent_sub_category_id(int event_sub_category_id) {
        this.event_sub_category_id = event_sub_category_id;
    }

    public int getLocationAccuracy() {
        return location_accuracy;
    }

    public void setLocationAccuracy(int location_accuracy) {
        this.location_accuracy = location_accuracy;
    }

    public int getFeed_item_id() {
        return feed_item_id;
    }

    public void setFeed_item_id(int feed_item_id) {
        this.feed_item_id = feed_item_id;
    }

    /**
     * Returns 0 until withHeight has been called, because nothing else in this class assigns
     * height.
     */
    public int getHeight() {
        return height;
    }

    public CTAButtonBean withHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * Parses cta_width as an integer first and falls back to a float that is then truncated. For
     * example, "50" gives 50, "33.7" makes Integer.valueOf throw, Float.valueOf reads 33.7, and
     * the cast gives 33. A null or empty string gives 25. A non-numeric string such as "wide"
     * makes Float.valueOf throw NumberFormatException, and that exception leaves the method.
     */
    public int getWidth() {
        if (!TextUtils.isEmpty(cta_width)) {
            try {
                return Integer.valueOf(cta_width);
            } catch (NumberFormatException ex) {
                // The cast drops the fraction toward zero, so "99.9" becomes 99, not 100.
                return (int) Float.valueOf(cta_width).floatValue();
            }
        }
        // Width used when the server sent no width or the bean was built without one, for example
        // through the long constructor.
        return 25;
    }

    /**
     * Stores the width as its decimal string, so withWidth(40) followed by getWidth() goes through
     * Integer.valueOf and returns 40.
     */
    public CTAButtonBean withWidth(int width) {
        this.cta_width = String.valueOf(width);
        return this;
    }


    public ArrayList<String> getSpotify_playlists() {
        return spotify_playlists;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIc_title() {
        return ic_title;
    }

    public String getIc_background_color() {
        return ic_background_color;
    }

    public String getIc_text_color() {
        return ic_text_color;
    }

    public String getButton_type() {
        return button_type;
    }

    public String getTitle() {
        return title;
    }

    public String getBackground_image() {
        return background_image;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getExternal_link_url() {
        return external_link_url;
    }

    public boolean isUse_external_browser() {
        return use_external_browser;
    }

    public String getMarkdown_content() {
        return markdown_content;
    }


    public NewsFeedItem getCard() {
        return card;
    }

    public GenderBean getGender() {
        return gender;
    }

    public AgeBean getAge() {
        return age;
    }

    public MessageBoardTopic getMessageBoardTopic() {
        return messageBoardTopic;
    }

    /**
     * Backed by the JSON key "include_in_cta".
     */
    public boolean isIncludeInHomeCTA() {
        return includeInHomeCTA;
    }

    public void setIncludeInHomeCTA(boolean includeInHomeCTA) {
        this.includeInHomeCTA = includeInHomeCTA;
    }

    public boolean isInclude_in_ham_menu() {
        return include_in_ham_menu;
    }

    /**
     * Checks age before gender and treats a missing bean as no restriction. The result is true if
     * either bean reports a restriction, and false when both are null or neither restricts.
     */
    public boolean isRestrictedByAgeOrGender() {
        if (age != null && age.isRestrictedByage()) {
            return true;
        } else if (gender != null && gender.isRestrictedByGender()) {
            return true;
        }
        return false;
    }

    /**
     * Declaring the field constructor below removes Java's implicit no-argument constructor, so
     * this one keeps an empty instance constructible, for example for chaining with... calls onto
     * it.
     */
    public CTAButtonBean() {

    }

    /**
     * Reads the boolean outline_color field; the name suggests a color value, but the field only
     * holds a flag.
     */
    public boolean isShowOutlineColor() {
        return outline_color;
    }

    public FeaturedFeeds getFeatured_feed() {
        return featured_feed;
    }

    public void setFeatured_feed(FeaturedFeeds featured_feed) {
        this.featured_feed = featured_feed;
    }

    public CTAButtonBean withButton_type(String button_type) {
        this.button_type = button_type;
        return this;
    }

    public CTAButtonBean withTitle(String title) {
        this.title = title;
        return this;
    }

    public CTAButtonBean withBackground_image(String background_image) {
        this.background_image = background_image;
        return this;
    }

    public CTAButtonBean withContent_type(String content_type) {
        this.content_type = content_type;
        return this;
    }

    public CTAButtonBean withExternal_link_url(String external_link_url) {
        this.external_link_url = external_link_url;
        return this;
    }

    public CTAButtonBean withUse_external_browser(boolean use_external_browser) {
        this.use_external_browser = use_external_browser;
        return this;
    }

    public CTAButtonBean withMarkdown_content(String markdown_content) {
        this.markdown_content = markdown_content;
        return this;
    }

    public CTAButtonBean withIc_title(String ic_title) {
        this.ic_title = ic_title;
        return this;
    }

    public CTAButtonBean withIc_background_color(String ic_background_color) {
        this.ic_background_color = ic_background_color;
        return this;
    }

    public CTAButtonBean withIc_text_color(String ic_text_color) {
        this.ic_text_color = ic_text_color;
        return this;
    }

    public CTAButtonBean withCard(NewsFeedItem card) {
        this.card = card;
        return this;
    }

    public CTAButtonBean withGender(GenderBean gender) {
        this.gender = gender;
        return this;
    }

    public CTAButtonBean withAge(AgeBean age) {
        this.age = age;
        return this;
    }

    public CTAButtonBean withInclude_in_ham_menu(boolean include_in_ham_menu) {
        this.include_in_ham_menu = include_in_ham_menu;
        return this;
    }

    public CTAButtonBean withFeatured_feed(FeaturedFeeds featured_feed) {
        this.featured_feed = featured_feed;
        return this;
    }

    public CTAButtonBean withOutline_color(boolean outline_color) {
        this.outline_color = outline_color;
        return this;
    }

    /**
     * Sets only the fields passed in. All other fields keep their defaults (null, false or 0), so
     * getWidth on such an instance returns 25 and getHeight returns 0 until they are set.
     */
    public CTAButtonBean(String button_type, String title, String background_image, String content_type,
                         String external_link_url, boolean use_external_browser, String markdown_content,
                         String ic_title, String ic_background_color, String ic_text_color,
                         NewsFeedItem card,
                         FeaturedFeeds featured_feed,
                         int aap_screen, String shortcut_image) {
        this.button_type = button_type;
        this.title = title;
        this.background_image = background_image;
        this.content_type = content_type;
        this.external_link_url = external_link_url;
        this.use_external_browser = use_external_browser;
        this.markdown_content = markdown_content;
        this.ic_title = ic_title;
        this.ic_background_color = ic_background_color;
        this.ic_text_color = ic_text_color;
        this.card = card;
        this.featured_feed = featured_feed;
        this.aap_screen = aap_screen;
        this.shortcut_image = shortcut_image;
    }

    public int getAap_screen() {
        return aap_screen;
    }

    public void setButton_type(String button_type) {
        this.button_type = button_type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBackground_image(String background_image) {
        this.background_image = background_image;
    }

    public void setInclude_in_ham_menu(boolean include_in_ham_menu) {
        this.include_in_ham_menu = include_in_ham_menu;
    }

    public void setAap_screen(int aap_screen) {
        this.aap_screen = aap_screen;
    }


    public String getShortcut_image() {
        return shortcut_image;
    }

    public void setShortcut_image(String shortcut_image) {
        this.shortcut_image = shortcut_image;
    }

    public boolean isCustom_header() {
        return custom_header;
    }

    public CustomHeader getCustom_header_setting() {
        return custom_header_setting;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * Parses a whole list response. The incoming error is always attached to the result, so
     * callers get back a list even on failure. When there is an error, no data, or no
     * "cta_buttons" array, the list comes back empty but still carries the error.
     */
    public static final APIParsingModule<ResponseList<CTAButtonBean>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<CTAButtonBean>>() {
        @Override
        public ResponseList<CTAButtonBean> parse(RequestType requestType, JSONObject data, RestError error) {
            final ResponseList<CTAButtonBean> resultset = new ResponseList<>();
            resultset.setRestError(error);

            // Elements are parsed only for a successful response with a body, which also keeps a
            // null data object from being read.
            if (error == null && data != null) {
                final JSONArray list = data.optJSONArray("cta_buttons");
                if (list != null) {
                    for (int arrayIndex = 0; arrayIndex < list.length(); arrayIndex++) {
                        // Keeps the server's order. optJSONObject yields null for an element that
                        // is not an object, and that null is passed to PARSER as is, with its
                        // result added to the list.
                        resultset.add(PARSER.parse(requestType, list.optJSONObject(arrayIndex), error));
                    }
                }
            }
            return resultset;
        }
    };


    /**
     * Parses a single button by passing the JSON object and error to parseGson with this class as
     * the target type; PARSER_OF_ARRAY reuses it for each list element.
     */
    public static final APIParsingModule<CTAButtonBean> PARSER = new APIParsingModule<CTAButtonBean>() {
        @Override
        public final CTAButtonBean parse(RequestType requestType, JSONObject data, RestError error) {
            return parseGson(data, error, CTAButtonBean.class);
        }
    };

    /**
     * Holds the key, value and user-field name of a header setting for the button. It has only
     * getters, so its values come from deserialization or stay null.
     */
    public class CustomHeader {

        @Expose
        private String header_key;

        @Expose
        private String header_value;

        @Expose
        private String header_user_field;

        public String getHeader_key() {
            return header_key;
        }

        public String getHeader_value() {
            return header_value;
        }

        public String getHeader_user_filed() {
            return header_user_field;
        }
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getCourseId() {
        return courseId;
    }

    /**
     * Writes the same courseId field that getCourseId reads and that maps from the JSON key
     * "course_id".
     */
    public void setCourse_id(String course_id) {
        this.courseId = course_id;
    }

    public String getEventNotStartedText() {
        return eventNotStartedText;
    }

    public void setEventNotStartedText(String eventNotStartedText) {
        this.eventNotStartedText = eventNotStartedText;
    }

    public String getEventEndedText() {
        return eventEndedText;
    }

    public void setEventEndedText(String eventEndedText) {
        this.eventEndedText = eventEndedText;
    }

    public int getScheduleBuilderId() {
        return scheduleBuilderId;
    }

    public void setScheduleBuilderId(int scheduleBuilderId) {
        this.scheduleBuilderId = scheduleBuilderId;
    }
}
