/*
 * Moves between the picker screens as a Parcelable or as a Serializable. writeToParcel writes the
 * seven fields in a fixed order, and the Parcel constructor reads them back in that same order.
 * The type, id and fileExceeded are fixed at construction, while the picture, video, size and path
 * have setters.
 */
package com.obvomex.ObvoMex.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.obvomex.ObvoMex.enums.AttachmentTypeEnum;

import java.io.Serializable;
import java.util.Objects;

/**
 * One file attached to a post: the picture shown (a photo, or a video's thumbnail), the video,
 * its kind, the server id once uploaded, its size and the path it was picked from.
 */
public class AttachmentModel implements Parcelable, Serializable {

    private String imageUrl;
    private String videoUrl;
    private final AttachmentTypeEnum attachmentType;
    private final String id;
    private String filesize;
    private String actualPath;
    /**
     * Set only through the seven-argument constructor; the six-argument one leaves it false.
     */
    private final boolean fileExceeded;

    public AttachmentModel(@NonNull String imageUrl, String videoUrl, AttachmentTypeEnum attachmentType,
                           String id, String filesize, String actualPath) {
        this(imageUrl, videoUrl, attachmentType, id, filesize, actualPath, false);
    }

    public AttachmentModel(@NonNull String imageUrl, String videoUrl, AttachmentTypeEnum attachmentType,
                           String id, String filesize, String actualPath, boolean fileExceeded) {
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.attachmentType = attachmentType;
        this.id = id;
        this.filesize = filesize;
        this.actualPath = actualPath;
        this.fileExceeded = fileExceeded;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding a field means
     * changing both methods at the same position, or every later field is read shifted.
     */
    protected AttachmentModel(Parcel in) {
        imageUrl = in.readString();
        videoUrl = in.readString();
        String type = in.readString();
        // The enum crosses as its name and is rebuilt with valueOf, with a null type crossing as
        // null. A name not in AttachmentTypeEnum would make valueOf throw
        // IllegalArgumentException.
        attachmentType = type == null ? null : AttachmentTypeEnum.valueOf(type);
        id = in.readString();
        filesize = in.readString();
        actualPath = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        fileExceeded = in.readByte() != 0;
    }

    @NonNull
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(@NonNull String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public AttachmentTypeEnum getAttachmentType() {
        return attachmentType;
    }

    public String getId() {
        return id;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getActualPath() {
        return actualPath;
    }

    public void setActualPath(String actualPath) {
        this.actualPath = actualPath;
    }

    public boolean isFileExceeded() {
        return fileExceeded;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(videoUrl);
        dest.writeString(attachmentType == null ? null : attachmentType.name());
        dest.writeString(id);
        dest.writeString(filesize);
        dest.writeString(actualPath);
        dest.writeByte((byte) (fileExceeded ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR field by name when it rebuilds the model from a Parcel.
     */
    public static final Creator<AttachmentModel> CREATOR = new Creator<AttachmentModel>() {
        @Override
        public AttachmentModel createFromParcel(Parcel in) {
            return new AttachmentModel(in);
        }

        @Override
        public AttachmentModel[] newArray(int size) {
            return new AttachmentModel[size];
        }
    };

    /**
     * Equal by value, so an attachment that comes back from another screen (as a parcelled copy)
     * is still found in the lists it came from.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AttachmentModel)) return false;
        AttachmentModel other = (AttachmentModel) o;
        // Every field takes part, including those with setters. A model must therefore not be
        // changed through a setter while it is a key in a hash-based collection, or it will no
        // longer be found there.
        return fileExceeded == other.fileExceeded && Objects.equals(imageUrl, other.imageUrl)
                && Objects.equals(videoUrl, other.videoUrl) && attachmentType == other.attachmentType
                && Objects.equals(id, other.id) && Objects.equals(filesize, other.filesize)
                && Objects.equals(actualPath, other.actualPath);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal models have equal hashes.
        return Objects.hash(imageUrl, videoUrl, attachmentType, id, filesize, actualPath, fileExceeded);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the type, picture and id, so two models that differ in the other fields can
        // print alike.
        return "AttachmentModel{" + attachmentType + ", " + imageUrl + ", id=" + id + "}";
    }
}
