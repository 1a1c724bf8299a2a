package com.obvomex.ObvoMex.enums;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.R;

/**
 * The reactions a user can pick from the like popup. typeName is the key the server counts the
 * reaction under (like_frequency, like_type); iconRes is the icon shown for it.
 */
public enum LikeType {
    @SerializedName("like_scope") LIKE("like_scope", R.drawable.ic_like),
    @SerializedName("heart") HEART("heart", R.drawable.ic_love),
    @SerializedName("smile") SMILE("smile", R.drawable.ic_laugh),
    @SerializedName("surprise") SURPRISE("surprise", R.drawable.ic_wow),
    @SerializedName("sad") SAD("sad", R.drawable.ic_cry),
    @SerializedName("angry") ANGRY("angry", R.drawable.ic_angry);

    private final String typeName;
    private final int iconRes;

    LikeType(String typeName, int iconRes) {
        this.typeName = typeName;
        this.iconRes = iconRes;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * The reaction whose typeName is name, or LIKE for an unknown or missing name.
     */
    public static LikeType getValueByName(String name) {
        for (LikeType likeType : values()) {
            if (likeType.typeName.equals(name)) return likeType;
        }
        return LIKE;
    }
}
