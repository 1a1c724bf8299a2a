package com.obvomex.ObvoMex.dao;

/**
 * Entity mapped to table GROUPS_OF_LIKES: a discussion group the local user liked.
 */
public class GroupsOfLikes {

    private Long id;
    /** Not-null value. */
    private String groupId;

    public GroupsOfLikes() {
    }

    public GroupsOfLikes(Long id, String groupId) {
        this.id = id;
        this.groupId = groupId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
