/*
 * Describes one shop good that can be passed between screens as a Parcel or serialized. The image
 * accessors turn the stored keys into URLs through BitmapUtil. The Parcel writer and constructor
 * must list the six fields in the same order.
 */
package com.norvevex.haloha.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvevex.haloha.utils.BitmapUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop good exchangeable for HB; images holds image keys, the first being the cover.
 */
public class Good implements Parcelable, Serializable {

    private static final long serialVersionUID = 2655550078302562770L;

    private String goodsId;
    private String title;
    private int price;
    private String seller;
    private String describe;
    /**
     * Null when the data holds no images; both image accessors check for that.
     */
    private ArrayList<String> images;

    public Good() {
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }

    public String getSeller() {
        return seller;
    }

    public String getDescribe() {
        return describe;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    /**
     * URL of the first image, or null without images.
     */
    public String getFirstImage() {
        // A null list and an empty list both give null, so callers must handle a missing cover.
        return images == null || images.isEmpty() ? null : BitmapUtil.getImageUrl(images.get(0));
    }

    public String getPreviewHalfUrl() {
        // Uses the same guard as getFirstImage, but the first key goes through BitmapUtil's
        // half-preview URL builder.
        return images == null || images.isEmpty() ? null : BitmapUtil.getImagePreViewHalfUrl(images.get(0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.goodsId);
        dest.writeString(this.title);
        dest.writeInt(this.price);
        dest.writeString(this.seller);
        dest.writeString(this.describe);
        // A null list is written as a marker that createStringArrayList reads back as null, so
        // null survives the round trip instead of becoming an empty list.
        dest.writeStringList(this.images);
    }

    protected Good(Parcel in) {
        this.goodsId = in.readString();
        this.title = in.readString();
        this.price = in.readInt();
        this.seller = in.readString();
        this.describe = in.readString();
        this.images = in.createStringArrayList();
    }

    public static final Creator<Good> CREATOR = new Creator<Good>() {
        @Override
        public Good createFromParcel(Parcel source) {
            return new Good(source);
        }

        @Override
        public Good[] newArray(int size) {
            return new Good[size];
        }
    };
}
