/*
 * Carries one exchange order between screens, either as a Parcel or through Java serialization.
 * The fields have getters only, so values come from deserialization or from the Parcel
 * constructor. The Parcel writer and reader must handle the same fields in the same order, with
 * the three ints sitting between title and imageUrl.
 */
package com.norvevex.haloha.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An exchange order of a shop good; createTime is a "yyyy-MM-dd HH:mm:ss" string.
 */
public class BillInfo implements Parcelable, Serializable {

    /**
     * Changing this value makes previously serialized copies of BillInfo fail to deserialize.
     */
    private static final long serialVersionUID = 3321068965119532511L;

    private String orderId;
    private String title;
    private int price;
    private int num;
    private int goodsPrice;
    private String imageUrl;
    private String name;
    private String mobile;
    private String address;
    private String waybill;
    private String createTime;

    public BillInfo() {
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }

    public int getNum() {
        return num;
    }

    public int getGoodsPrice() {
        return goodsPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getWaybill() {
        return waybill;
    }

    public String getCreateTime() {
        return createTime;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and ints, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eleven values go out in this order, and the constructor below reads them back by
        // position; inserting or reordering a field here without the same change there shifts
        // every later value.
        dest.writeString(this.orderId);
        dest.writeString(this.title);
        dest.writeInt(this.price);
        dest.writeInt(this.num);
        dest.writeInt(this.goodsPrice);
        dest.writeString(this.imageUrl);
        dest.writeString(this.name);
        dest.writeString(this.mobile);
        dest.writeString(this.address);
        dest.writeString(this.waybill);
        dest.writeString(this.createTime);
    }

    protected BillInfo(Parcel in) {
        this.orderId = in.readString();
        this.title = in.readString();
        this.price = in.readInt();
        this.num = in.readInt();
        this.goodsPrice = in.readInt();
        this.imageUrl = in.readString();
        this.name = in.readString();
        this.mobile = in.readString();
        this.address = in.readString();
        this.waybill = in.readString();
        this.createTime = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild a BillInfo from a Parcel;
     * createFromParcel hands the Parcel to the protected constructor.
     */
    public static final Creator<BillInfo> CREATOR = new Creator<BillInfo>() {
        @Override
        public BillInfo createFromParcel(Parcel source) {
            return new BillInfo(source);
        }

        @Override
        public BillInfo[] newArray(int size) {
            return new BillInfo[size];
        }
    };
}
