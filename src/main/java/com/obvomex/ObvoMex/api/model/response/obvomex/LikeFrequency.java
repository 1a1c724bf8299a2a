/*
 * Keeps one counter per reaction and maps a reaction's type name to its counter through
 * LikeType.getValueByName. getCount and the private setCount use the same switch, so
 * increaseLikeCount and reduceLikeCount read a counter, adjust it and write it back to the same
 * field. getLikeCountModelList walks the LikeType values and turns the non-zero counters into
 * LikeCountModel entries.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.enums.LikeType;

import java.util.ArrayList;

/**
 * How many times a post got each reaction, keyed by the reaction's type name.
 */
public class LikeFrequency extends Response {

    /**
     * Holds the plain-like count, and it is also the counter that both switches fall back to for
     * any name outside the five named reactions.
     */
    @SerializedName("like_scope")
    private int like_scope;
    @SerializedName("heart")
    private int heart;
    @SerializedName("smile")
    private int smile;
    @SerializedName("surprise")
    private int surprise;
    @SerializedName("sad")
    private int sad;
    @SerializedName("angry")
    private int angry;

    /**
     * Sets the count of plain likes.
     */
    public void setLikeCount(int count) {
        like_scope = count;
    }

    public void increaseLikeCount(String typeName) {
        // Reads and writes through the same name, so a name that falls to the default case raises
        // like_scope. There is no upper bound: at Integer.MAX_VALUE the addition wraps to a
        // negative number.
        setCount(typeName, getCount(typeName) + 1);
    }

    /**
     * Never below zero.
     */
    public void reduceLikeCount(String typeName) {
        // Example: a heart count of 0 stays 0 instead of becoming -1.
        setCount(typeName, Math.max(0, getCount(typeName) - 1));
    }

    /**
     * The count of one reaction; 0 for an unknown type name.
     */
    public int getCount(String typeName) {
        switch (LikeType.getValueByName(typeName)) {
            case HEART:
                return heart;
            case SMILE:
                return smile;
            case SURPRISE:
                return surprise;
            case SAD:
                return sad;
            case ANGRY:
                return angry;
            default:
                return like_scope;
        }
    }

    /**
     * Private so that counts change only through setLikeCount, increaseLikeCount and
     * reduceLikeCount. Its cases must match getCount, or an update would land in a different field
     * from the one that was read.
     */
    private void setCount(String typeName, int count) {
        switch (LikeType.getValueByName(typeName)) {
            case HEART:
                heart = count;
                break;
            case SMILE:
                smile = count;
                break;
            case SURPRISE:
                surprise = count;
                break;
            case SAD:
                sad = count;
                break;
            case ANGRY:
                angry = count;
                break;
            default:
                like_scope = count;
        }
    }

    /**
     * One entry per reaction that has been given at least once, in LikeType order.
     */
    public ArrayList<LikeCountModel> getLikeCountModelList() {
        // Each type is looked up by its type name, so an entry's count comes from whichever field
        // getValueByName maps that name to. Zero counts are dropped, so a post with no reactions
        // gives an empty list, not null.
        ArrayList<LikeCountModel> list = new ArrayList<>();
        for (LikeType type : LikeType.values()) {
            int count = getCount(type.getTypeName());
            if (count > 0) list.add(new LikeCountModel(type, count));
        }
        return list;
    }
}
