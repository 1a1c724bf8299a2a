/*
 * An immutable pair of a reaction type and its count, built by
 * LikeFrequency.getLikeCountModelList. It implements Parcelable so that it can go into an Intent
 * or a Bundle.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.enums.LikeType;

/**
 * How many times a post got one reaction; a tab of the like-detail screen.
 */
public class LikeCountModel extends Response implements Parcelable {

    public static final Creator<LikeCountModel> CREATOR = new Creator<LikeCountModel>() {
        @Override
        public LikeCountModel createFromParcel(Parcel in) {
            // Reads in the order writeToParcel wrote: the LikeType ordinal first, then the count.
            // Changing either side, or reordering the LikeType constants between writing and
            // reading, yields the wrong type or an index error.
            return new LikeCountModel(LikeType.values()[in.readInt()], in.readInt());
        }

        @Override
        public LikeCountModel[] newArray(int size) {
            return new LikeCountModel[size];
        }
    };

    private final LikeType likeType;
    private final int likeCount;

    public LikeCountModel(LikeType likeType, int likeCount) {
        this.likeType = likeType;
        this.likeCount = likeCount;
    }

    public LikeType getLikeType() {
        return likeType;
    }

    public int getLikeCount() {
        return likeCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is stored as its ordinal, so a parcel is only valid against the same LikeType
        // constant order.
        dest.writeInt(likeType.ordinal());
        dest.writeInt(likeCount);
    }
}
