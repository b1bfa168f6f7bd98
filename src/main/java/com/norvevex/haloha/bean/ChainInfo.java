/*
 * Carries four string values, halohaDna, blockHeight, blockConfirmation and url, with plain
 * getters and setters and no validation. The only logic is Parcel support, which writes and reads
 * the strings in one fixed order so an instance can be passed between Android components.
 */
package com.norvevex.haloha.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChainInfo implements Parcelable {

    private String halohaDna;
    private String blockHeight;
    private String blockConfirmation;
    private String url;

    public String getHalohaDna() {
        return halohaDna;
    }

    public void setHalohaDna(String halohaDna) {
        this.halohaDna = halohaDna;
    }

    public String getBlockHeight() {
        return blockHeight;
    }

    public void setBlockHeight(String blockHeight) {
        this.blockHeight = blockHeight;
    }

    public String getBlockConfirmation() {
        return blockConfirmation;
    }

    public void setBlockConfirmation(String blockConfirmation) {
        this.blockConfirmation = blockConfirmation;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor; swapping two lines silently
        // exchanges their values.
        dest.writeString(this.halohaDna);
        dest.writeString(this.blockHeight);
        dest.writeString(this.blockConfirmation);
        dest.writeString(this.url);
    }

    public ChainInfo() {
    }

    /**
     * Reads back in exactly the order writeToParcel wrote; null strings round-trip as null.
     */
    protected ChainInfo(Parcel in) {
        this.halohaDna = in.readString();
        this.blockHeight = in.readString();
        this.blockConfirmation = in.readString();
        this.url = in.readString();
    }

    /**
     * Used by the framework to rebuild instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<ChainInfo> CREATOR = new Parcelable.Creator<ChainInfo>() {
        @Override
        public ChainInfo createFromParcel(Parcel source) {
            return new ChainInfo(source);
        }

        @Override
        public ChainInfo[] newArray(int size) {
            return new ChainInfo[size];
        }
    };
}
