package com.obvomex.ObvoMex.dao;

/**
 * Entity mapped to table USER_INFO: a user's profile, kept as the JSON the server sent.
 */
public class UserInfo {

    private Long id;
    /** Not-null value. */
    private String userId;
    private String json;

    public UserInfo() {
    }

    public UserInfo(Long id, String userId, String json) {
        this.id = id;
        this.userId = userId;
        this.json = json;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
