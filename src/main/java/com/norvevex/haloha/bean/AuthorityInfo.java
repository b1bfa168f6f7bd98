/*
 * Holds the invitation count and H-coin balance a user has against the amounts required, plus an
 * invite code, and answers whether either requirement is met. Values arrive through setters or
 * from a Parcel, which writes and reads the four ints and the string in one fixed order.
 */
package com.norvevex.haloha.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthorityInfo implements Parcelable{

    private int need_invite;

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public int getNeed_invite() {
        return need_invite;
    }

    public void setNeed_invite(int need_invite) {
        this.need_invite = need_invite;
    }

    public int getNeed_hcoin() {
        return need_hcoin;
    }

    public void setNeed_hcoin(int need_hcoin) {
        this.need_hcoin = need_hcoin;
    }

    public int getYour_hcoin() {
        return your_hcoin;
    }

    public void setYour_hcoin(int your_hcoin) {
        this.your_hcoin = your_hcoin;
    }

    public int getYour_invite() {
        return your_invite;
    }

    public void setYour_invite(int your_invite) {
        this.your_invite = your_invite;
    }

    private int need_hcoin;

    private int your_hcoin;

    private int your_invite;

    private String invite_code;

    /**
     *  邀请人数或H币任一满足要求即具有权限
     *
     */
    public boolean hasAuthority(){
        // Example: need_invite 3, your_invite 1, need_hcoin 100 and your_hcoin 120 give true
        // through the coin check; equal values also pass, since both tests use >=.
        return your_invite >= need_invite || your_hcoin >= need_hcoin;
    }

    /**
     * This is the same coin test that hasAuthority uses, on its own.
     */
    public boolean hasEnoughHB(){
        return your_hcoin >= need_hcoin;
    }

    public boolean hasEnoughFriends(){
        return your_invite >= need_invite;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor; reordering one
        // without the other mixes up the fields.
        dest.writeInt(this.need_invite);
        dest.writeInt(this.need_hcoin);
        dest.writeInt(this.your_hcoin);
        dest.writeInt(this.your_invite);
        dest.writeString(this.invite_code);
    }

    public AuthorityInfo() {
    }

    protected AuthorityInfo(Parcel in) {
        this.need_invite = in.readInt();
        this.need_hcoin = in.readInt();
        this.your_hcoin = in.readInt();
        this.your_invite = in.readInt();
        this.invite_code = in.readString();
    }

    /**
     * Lets the framework rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<AuthorityInfo> CREATOR = new Parcelable.Creator<AuthorityInfo>() {
        @Override
        public AuthorityInfo createFromParcel(Parcel source) {
            return new AuthorityInfo(source);
        }

        @Override
        public AuthorityInfo[] newArray(int size) {
            return new AuthorityInfo[size];
        }
    };
}
