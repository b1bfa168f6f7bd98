/*
 * Models a user as parsed from server JSON and carried between components as a Parcel or by
 * serialization. It adds derived checks for follow state, badge, studio, HB balance, bound
 * third-party accounts, favourite categories and the contact-list index letter. Most fields have a
 * plain getter and setter, and the derived methods only read fields, never change them. The same
 * class holds the session's token and sig as well as other users' profiles, and fields absent from
 * the parsed data stay null or 0.
 */
package com.norvevex.haloha.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norvevex.haloha.utils.PinyinUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user/profile model, for the logged-in session as well as for lists and relationships. Gson
 * field names are the JSON keys. The parcel order in writeToParcel and in the Parcel constructor
 * must stay identical.
 */
public class UserInfo implements Parcelable, Serializable {

    /**
     * Changing this value makes any previously serialized copy of UserInfo unreadable.
     */
    private static final long serialVersionUID = -5029417566378152046L;

    /**
     * Chain submission costs this many HB (the dialog shown otherwise says so).
     */
    private static final int CHAIN_HCOIN = 1000;
    /**
     * Also serves as the IM peer identifier and as the profile map key in FriendshipInfo.
     */
    private String haloha_id;
    private String iden;
    private String token;
    private String sig;
    private String nickname;
    private String avatar;
    private String cover;
    private String gender;
    private String birthday;
    private String area;
    private String psignature;
    private String introduce;
    private String occupation;
    private String graduation;
    private String equipment;
    /**
     * Comma-separated; getFavCatesName splits it.
     */
    private String fav_cates;
    private String email;
    private String cellphone;
    private String thirdparty;
    /**
     * Read by hasStudio; an empty value means no studio.
     */
    private String studioId;
    /**
     * The HB balance; canSubmitChain compares it with CHAIN_HCOIN.
     */
    private int hcoin;
    private int fans;
    private int follows;
    private int favorites;
    private String invite_code;
    private String ratio;
    /**
     * Relationship code read by isFollowing (1) and isFriend (3); any other value makes both
     * return false.
     */
    private int following;
    /**
     * isMaster reports true only for 1.
     */
    private int icon;
    /**
     * A long, so it travels with writeLong and readLong; reading it with readInt would misread
     * every field after it.
     */
    private long hage;
    private String rname;
    private String rdesc;

    public UserInfo() {
    }

    public String getHaloha_id() {
        return haloha_id;
    }

    public void setHaloha_id(String haloha_id) {
        this.haloha_id = haloha_id;
    }

    public String getIden() {
        return iden;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPsignature() {
        return psignature;
    }

    public void setPsignature(String psignature) {
        this.psignature = psignature;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getGraduation() {
        return graduation;
    }

    public void setGraduation(String graduation) {
        this.graduation = graduation;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getFav_cates() {
        return fav_cates;
    }

    public void setFav_cates(String fav_cates) {
        this.fav_cates = fav_cates;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getThirdparty() {
        return thirdparty;
    }

    public void setThirdparty(String thirdparty) {
        this.thirdparty = thirdparty;
    }

    public String getStudioId() {
        return studioId;
    }

    public void setStudioId(String studioId) {
        this.studioId = studioId;
    }

    public int getHcoin() {
        return hcoin;
    }

    /**
     * canSubmitChain reads the current value, so the balance set here decides its answer.
     */
    public void setHcoin(int hcoin) {
        this.hcoin = hcoin;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getFollows() {
        return follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public int getFollowing() {
        return following;
    }

    /**
     * Setting this after a follow or unfollow changes what isFollowing and isFriend report.
     */
    public void setFollowing(int following) {
        this.following = following;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public long getHage() {
        return hage;
    }

    public void setHage(long hage) {
        this.hage = hage;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getRdesc() {
        return rdesc;
    }

    public void setRdesc(String rdesc) {
        this.rdesc = rdesc;
    }

    /**
     * following is 1 for a user I follow and 3 for a mutual follow, as in Work.
     */
    public boolean isFollowing() {
        // This is an exact match, so for a mutual follow (3) it returns false while isFriend
        // returns true.
        return following == 1;
    }

    public boolean isFriend() {
        return following == 3;
    }

    public boolean isMaster() {
        return icon == 1;
    }

    public boolean hasStudio() {
        // Null and "" both count as having no studio.
        return !TextUtils.isEmpty(studioId);
    }

    /**
     * The threshold is inclusive: 999 HB returns false and 1000 returns true.
     */
    public boolean canSubmitChain() {
        return hcoin >= CHAIN_HCOIN;
    }

    /**
     * thirdparty lists the bound providers separated by commas, e.g. "wx,qq".
     */
    public boolean hasBindWX() {
        return hasBind("wx");
    }

    public boolean hasBindQQ() {
        return hasBind("qq");
    }

    public boolean hasBindWB() {
        return hasBind("wb");
    }

    /**
     * Shared by the three bind checks; from is compared with equals against each entry.
     */
    private boolean hasBind(String from) {
        // Only whole comma-separated entries match: for "wx,qq" the check for "qq" is true, but
        // "wxqq" or "wx, qq" (with a space) does not match "qq". A null or empty thirdparty gives
        // false.
        return !TextUtils.isEmpty(thirdparty) && Arrays.asList(thirdparty.split(",")).contains(from);
    }

    /**
     * The favourite categories from fav_cates, in their stored order (abbreviations or names).
     */
    public List<String> getFavCatesName() {
        List<String> list = new ArrayList<>();
        // A null or empty value gives an empty list, never null.
        if (!TextUtils.isEmpty(fav_cates)) {
            // Splitting on commas alone keeps any spaces, so "a, b" yields "a" and " b".
            for (String s : fav_cates.split(",")) {
                // Empty entries are skipped, so "a,,b" yields [a, b]; split already drops trailing
                // commas.
                if (!TextUtils.isEmpty(s)) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /**
     * The upper-case first letter of the nickname's pinyin, or "#" when it does not start with a
     * letter, for the alphabetic contact list.
     */
    public String getFirstPinYin() {
        // A null or empty nickname becomes "", which ends in "#".
        String pinyin = TextUtils.isEmpty(nickname) ? "" : PinyinUtils.getPingYin(nickname);
        // Only the first character is kept and upper-cased, so pinyin "zhangsan" gives "Z".
        String first = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";
        // Anything outside A–Z, such as a digit, a symbol or an empty string, maps to "#", so
        // every user lands in exactly one index group.
        return first.matches("[A-Z]") ? first : "#";
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Thirty-one values go out in a fixed order: twenty strings, four ints, two strings, two
        // ints, one long and two strings. A new field needs a write here and a read at the same
        // position in the constructor, while Serializable picks it up on its own. A session user's
        // token and sig are part of the parcel.
        dest.writeString(this.haloha_id);
        dest.writeString(this.iden);
        dest.writeString(this.token);
        dest.writeString(this.sig);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.cover);
        dest.writeString(this.gender);
        dest.writeString(this.birthday);
        dest.writeString(this.area);
        dest.writeString(this.psignature);
        dest.writeString(this.introduce);
        dest.writeString(this.occupation);
        dest.writeString(this.graduation);
        dest.writeString(this.equipment);
        dest.writeString(this.fav_cates);
        dest.writeString(this.email);
        dest.writeString(this.cellphone);
        dest.writeString(this.thirdparty);
        dest.writeString(this.studioId);
        dest.writeInt(this.hcoin);
        dest.writeInt(this.fans);
        dest.writeInt(this.follows);
        dest.writeInt(this.favorites);
        dest.writeString(this.invite_code);
        dest.writeString(this.ratio);
        dest.writeInt(this.following);
        dest.writeInt(this.icon);
        dest.writeLong(this.hage);
        dest.writeString(this.rname);
        dest.writeString(this.rdesc);
    }

    protected UserInfo(Parcel in) {
        // Reads strictly in the order written above; a mismatch in type or position silently
        // shifts later fields instead of failing.
        this.haloha_id = in.readString();
        this.iden = in.readString();
        this.token = in.readString();
        this.sig = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.cover = in.readString();
        this.gender = in.readString();
        this.birthday = in.readString();
        this.area = in.readString();
        this.psignature = in.readString();
        this.introduce = in.readString();
        this.occupation = in.readString();
        this.graduation = in.readString();
        this.equipment = in.readString();
        this.fav_cates = in.readString();
        this.email = in.readString();
        this.cellphone = in.readString();
        this.thirdparty = in.readString();
        this.studioId = in.readString();
        this.hcoin = in.readInt();
        this.fans = in.readInt();
        this.follows = in.readInt();
        this.favorites = in.readInt();
        this.invite_code = in.readString();
        this.ratio = in.readString();
        this.following = in.readInt();
        this.icon = in.readInt();
        this.hage = in.readLong();
        this.rname = in.readString();
        this.rdesc = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild a UserInfo from a Parcel;
     * createFromParcel delegates to the protected constructor, and newArray only allocates an
     * empty array.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
