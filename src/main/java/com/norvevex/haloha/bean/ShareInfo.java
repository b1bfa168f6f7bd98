/*
 * Mutable share payload passed between screens as a Parcel or serialized. The setters fill it, and
 * the Parcel constructor rebuilds it by reading the five strings in the order they were written.
 */
package com.norvevex.haloha.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Share payload: title, text, image and the links the share sheet needs.
 */
public class ShareInfo implements Parcelable, Serializable {

    private static final long serialVersionUID = 4932211865027763101L;

    private String title;
    private String content;
    private String imageUrl;
    private String titleUrl;
    private String url;

    public ShareInfo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * titleUrl and url have setters but no getters, so inside this class they are read only when
     * written to a Parcel.
     */
    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads; a null string comes back as
        // null.
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.imageUrl);
        dest.writeString(this.titleUrl);
        dest.writeString(this.url);
    }

    protected ShareInfo(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.imageUrl = in.readString();
        this.titleUrl = in.readString();
        this.url = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild a ShareInfo from a Parcel; newArray only
     * allocates the array.
     */
    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel source) {
            return new ShareInfo(source);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
