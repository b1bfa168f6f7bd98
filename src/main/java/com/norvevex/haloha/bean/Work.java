/*
 * Holds one feed item as sent by the server and turns its raw string and int fields into display
 * decisions. The status string, publish time and chain type decide the upload, review and chain
 * states, and getNotice picks the message shown for them. works_type and busiType decide what kind
 * of card the item is, and getItemType feeds the list adapter's choice of row layout. equals and
 * hashCode identify items by wid, while getDesigner and setDesigner move author fields to and from
 * a UserInfo. An instance travels between screens by Java serialization or by Parcel, and for
 * Parcel, writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.norvevex.haloha.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.norvevex.haloha.utils.BitmapUtil;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.io.Serializable;
import java.util.ArrayList;

public class Work implements Serializable,MultiItemEntity,Cloneable,Parcelable{
    /**
     * The recommend flag values are distinct powers of two, but recommend_flag is compared with
     * ==. A value combining two of them, such as 3, matches none of the isRecommend checks, while
     * haRecommend still reports true.
     */
    private static final int RECOMMEND_WORK_INVALID = 4;
    private static final int RECOMMEND_LIFE_INVALID = 8;
    private static final int RECOMMEND_LIFE = 2;
    private static final int RECOMMEND_WORK = 1;
    private static final long serialVersionUID = 6760957138000652174L;

    private int chainType;

    public int getChainType() {
        return chainType;
    }

    public void setChainType(int chainType) {
        this.chainType = chainType;
    }

    private int icon;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * A work counts as deleted only when its wid is exactly the literal "000". A null wid is not
     * deleted.
     */
    public boolean isDeleted() {
        return TextUtils.equals("000",wid);
    }

    /**
     * Only the value 1 counts as public.
     */
    public boolean ispublic() {
        return ispublic==1;
    }

    /**
     * This is the exact negation of ispublic(), so 2 reads as private, and so does 0, the default
     * when the field was never set.
     */
    public boolean isPrivate(){
        return ispublic!=1;

    }
    public void setIspublic(int ispublic) {
        this.ispublic = ispublic;
    }
    private int ispublic;//公开的结果,1表示公开，2表示隐私

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    private String result;


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private String status;

    /**
     * Uses the same chainType == 2 test that isUploadFailed, isCheckingChain and isRejectedChain
     * rely on.
     */
    public boolean isOnChain() {
        return chainType == 2;
    }

    private String videoId;

    public String getVideoId() {
        return videoId;
    }

    /**
     * Returns videoId passed through BitmapUtil, not the stored key; getVideoId and the Parcel
     * keep the raw key.
     */
    public String getVideoUrl(){
       return BitmapUtil.getImageUrl(videoId);
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public boolean isVideo(){
        return TextUtils.equals("video",works_type);
    }

    /**
     * Anything whose works_type is not "video" counts as a photo, including null and the
     * collection or invite types.
     */
    public boolean isPhoto(){
        return !isVideo();
    }

    private String works_type;

    public String getWorks_type() {
        return works_type;
    }

    public void setWorks_type(String works_type) {
        this.works_type = works_type;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
    public String getStitle() {
        return stitle;
    }

    public void setStitle(String stitle) {
        this.stitle = stitle;
    }
    public String getStudioId() {
        return studioId;
    }

    public void setStudioId(String studioId) {
        this.studioId = studioId;
    }

    public String getSdesc() {
        return sdesc;
    }
    /**
     * Never returns null: a null or empty title becomes "", so callers can use it in text without
     * a check.
     */
    public String getWtitle() {
        return TextUtils.isEmpty(wtitle)?"":wtitle;
    }

    public void setWtitle(String wtitle) {
        this.wtitle = wtitle;
    }
    public void setSdesc(String sdesc) {
        this.sdesc = sdesc;
    }

    public String getSid() {
        return sid;
    }
    /**
     * Only the literal "none" means no album. A null pid makes TextUtils.equals return false, so
     * this method then returns true.
     */
    public boolean belongToCollection(){
        return !TextUtils.equals("none",pid);
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
    /**
     * Same rule as belongToCollection: only "none" means no cid, and a null cid counts as having
     * one.
     */
    public boolean hasCid(){
        return !TextUtils.equals("none",cid);
    }

    public String getPsignature() {
        return psignature;
    }

    public void setPsignature(String psignature) {
        this.psignature = psignature;
    }

    public long getHage() {
        return hage;
    }

    public void setHage(long hage) {
        this.hage = hage;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }
    public int getFavorites_flag() {
        return favorites_flag;
    }

    public void setFavorites_flag(int favorites_flag) {
        this.favorites_flag = favorites_flag;
    }
    public boolean isSpot(){
        return TextUtils.equals("spotlight",busiType);
    }
    /**
     * Tests works_type, not busiType. WorkCollection.getShareInfo builds its Work with
     * "collection" so that this returns true for it.
     */
    public boolean isStudioCollection(){
        return TextUtils.equals("collection",works_type);
    }
    public boolean isProfile(){
        return TextUtils.equals("profile",busiType);
    }
    public boolean isStudio(){
        return TextUtils.equals("studio",busiType);
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Needs at least two images. A null list or a single image gives false.
     */
    public boolean isMultipyImage(){
        return imgs!=null&&imgs.size()>1;
    }
    /**
     * Plain string concatenation: wid "abc" with index 2 gives "abc2", and a null wid gives
     * "null2".
     */
    public String getTransferName(int index){
        return wid+index;
    }
    /**
     * Builds a new UserInfo on every call from the author fields stored here. Changing the
     * returned object does not change this work; use setDesigner to write back.
     */
    public UserInfo getDesigner(){
        UserInfo userInfo = new UserInfo();
        userInfo.setNickname(nickname);
        userInfo.setHaloha_id(haloha_id);
        userInfo.setAvatar(avatar);
        userInfo.setFollowing(following);
        userInfo.setPsignature(psignature);
        userInfo.setHage(hage);
        userInfo.setIcon(icon);
        userInfo.setStudioId(studioId);
        return userInfo;
    }
    /**
     * Copies author fields back from the UserInfo. following is not copied, so this work's follow
     * flag keeps its current value.
     */
    public void setDesigner(UserInfo userInfo){
        nickname = userInfo.getNickname();
        haloha_id = userInfo.getHaloha_id();
        avatar = userInfo.getAvatar();
        psignature = userInfo.getPsignature();
        hage = userInfo.getHage();
        icon = userInfo.getIcon();
        studioId = userInfo.getStudioId();
    }

    /**
     * Float division of the two cratio parts. For "3:4" this gives 0.75. An empty cratio makes
     * both parts 0, and 0f/0 gives NaN rather than throwing.
     */
    public float getRatioFloat(){
        return (float) getWidth()/getHeight();
    }
    public int getWidth(){
        if(TextUtils.isEmpty(cratio))
            return 0;
        // cratio must look like "width:height" with integer parts. A non-number part throws
        // NumberFormatException, and a string without ':' makes getHeight throw
        // ArrayIndexOutOfBoundsException.
        return Integer.parseInt(cratio.split(":")[0]);
    }

    public int getHeight(){
        if(TextUtils.isEmpty(cratio))
            return 0;
        return Integer.parseInt(cratio.split(":")[1]);
    }
    private int guardHb;

    public int getGuardHb() {
        return guardHb;
    }

    public void setGuardHb(int guardHb) {
        this.guardHb = guardHb;
    }

    private String busiType;

    public String getBusiType() {
        return busiType;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }
    private String cratio;

    public String getCratio() {
        return cratio;
    }

    public void setCratio(String cratio) {
        this.cratio = cratio;
    }

    private String curl;

    /**
     * Returns the preview form built by BitmapUtil; the raw curl is what gets parcelled.
     */
    public String getCurl() {
        return BitmapUtil.getImagePreViewUrl(curl);
    }

    public void setCurl(String curl) {
        this.curl = curl;
    }

    private int recommend_flag;

    public int getRecommend_flag() {
        return recommend_flag;
    }

    public void setRecommend_flag(int recommend_flag) {
        this.recommend_flag = recommend_flag;
    }

    private boolean expanded;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
    private String area;//地点
    /**
     * Returns a URL built by BitmapUtil from the stored avatar key; getDesigner passes the raw key
     * instead.
     */
    public String getAvatar() {
        return BitmapUtil.getAvatarUrl(avatar);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    private String avatar;//头像
    public int getBroswers() {
        return broswers;
    }

    public void setBroswers(int broswers) {
        this.broswers = broswers;
    }

    private int broswers;//浏览数

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    private String cid;//池id
    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    private int comments;//评论数
    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    private int expire;//失效标记

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    private int favorites;//收藏数

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    private int following;//关注标记 1：我关注他，3：相互关注

    public String getHaloha_id() {
        return haloha_id;
    }

    public void setHaloha_id(String haloha_id) {
        this.haloha_id = haloha_id;
    }

    private String haloha_id;//哈喽哈号
    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    private int likes;//点赞数
    public String getNickname() {
        // Falls back to haloha_id when no nickname is set, so a null nickname still shows an id.
        return TextUtils.isEmpty(nickname)?haloha_id:nickname;
    }
    /**
     * A "none" status is treated as still uploading for two hours after ptime. After that,
     * isUploadFailed takes over unless chainType is 2.
     */
    public boolean isUploading(){
        return TextUtils.equals("none",status)&&!isOverTime();
    }
    public boolean isUploadFailed(){
        // Example: status "none" with ptime three hours ago. If chainType is 1, isOverTime is true
        // and this returns true. If chainType is 2, this returns false and isCheckingChain returns
        // true instead.
        return TextUtils.equals("none",status)&&isOverTime()&&chainType!=2;
    }
    private boolean isOverTime() {
        // 2*60*60*1000 = 7,200,000 ms. ptime must be epoch milliseconds on the same clock as
        // System.currentTimeMillis, and a ptime of 0 always counts as over time.
        return System.currentTimeMillis()-ptime>2*60*60*1000;
    }
    public boolean isChecking(){
        return TextUtils.equals("checking",status);
    }

    public boolean isRejected(){
        return TextUtils.equals("rejected",status);
    }
    /**
     * Unlike isUploading, this ignores ptime, so a chain work with status "none" stays in this
     * state however old it is.
     */
    public boolean isCheckingChain(){
        return TextUtils.equals("none",status)&&chainType==2;
    }
    public boolean isRejectedChain() {
        return TextUtils.equals("reject",status)&&chainType==2;
    }

    public boolean isBlocked() {
        return TextUtils.equals("blocked",status);
    }

    public boolean isCompleted() {
        return TextUtils.equals("completed",status);
    }


    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    private String nickname;//昵称
    public String getPsig() {
        return psignature;
    }

    public void setPsig(String psignature) {
        this.psignature = psignature;
    }

    private String psignature;//个性签名
    public long getPtime() {
        return ptime;
    }

    public void setPtime(long ptime) {
        this.ptime = ptime;
    }

    private long ptime;//发布时间
    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    private int shares;//分享数
    public String getWdesc() {
        return wdesc;
    }

    public void setWdesc(String wdesc) {
        this.wdesc = wdesc;
    }

    private String wdesc;//作品描述
    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    private String wid;//作品id
    public boolean isLiked() {
        return likes_flag==1;
    }

    public void setLikes_flag(int likes_flag) {
        this.likes_flag = likes_flag;
    }

    public int getLikes_flag() {
        return likes_flag;
    }

    private int likes_flag;//点赞标记
    public boolean isFavoriets() {
        return favorites_flag==1;
    }

    public void setFavoriets_flag(int favorites_flag) {
        this.favorites_flag = favorites_flag;
    }

    private int favorites_flag;//收藏标记

    public ArrayList<Comment> getTop_three() {
        return top_three;
    }

    public void setTop_three(ArrayList<Comment> top_three) {
        this.top_three = top_three;
    }

    private ArrayList<Comment> top_three;//三条评论

    public ArrayList<Image> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<Image> imgs) {
        this.imgs = imgs;
    }

    private ArrayList<Image> imgs;//图片列表
   public boolean isFriend(){
       return following==3;
   }
   public boolean isFollowing(){
       return following==1;
   }


    public boolean hasStudio() {
        return !TextUtils.isEmpty(studioId);
    }
    private String pid;//相册id

    /**
     * Order matters: a non-empty server result always wins, then upload failure, then checking,
     * then rejected. A completed or blocked work, or one still uploading, gets "". Only the three
     * non-result branches are looked up through the localization table.
     */
    public String getNotice() {
        if(!TextUtils.isEmpty(result)){
            return result;
        }else if(isUploadFailed()){
            return ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.notice.upload.failed");
        }else if(isChecking()){
            return ConfigurationManager.NLConfigurations.NLLocalization.getString("checking");
        }else if(isRejected()){
            return ConfigurationManager.NLConfigurations.NLLocalization.getString("rejected");
        }
        return "";
    }
    private String studioId;//作品工作室id


    private String sid;

    private String stitle;

    private String sdesc;

    private boolean recommend;

    private String wtitle;//作品标题


    private long hage;

    private String tags;


    private int type;
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRecommendWork() {
        return recommend_flag==RECOMMEND_WORK;
    }
    public boolean isRecommendWorkInvalid() {
        return recommend_flag==RECOMMEND_WORK_INVALID;
    }

    public boolean isRecommendLife() {
        return recommend_flag==RECOMMEND_LIFE;
    }
    public boolean isRecommendLifeInvalid() {
        return recommend_flag==RECOMMEND_LIFE_INVALID;
    }

    public boolean isSpecial() {
        return isSpot()||isProfile();
    }

    /**
     * Title and content both come from wdesc, content with a fixed suffix appended. The image
     * comes from the first image's preview URL, and both link fields are left empty.
     */
    public ShareInfo getShareInfo(){
        ShareInfo info = new ShareInfo();
        info.setTitle(wdesc);
        info.setContent(wdesc+"@\u54c8\u55bd\u54c8Haloha");
        // Requires imgs to be non-null and non-empty; otherwise get(0) throws.
        info.setImageUrl(getImgs().get(0).getPreviewUrl());
        info.setTitleUrl("");
        info.setUrl("");
        return info;
    }
    public boolean isMaster(){
        return icon==1;
    }

    /**
     * The list adapter picks the row layout from this value, so a new layout type needs a matching
     * type value here.
     */
    @Override
    public int getItemType() {
        // 类型 0 的视频作品按类型 3 展示
        if(type==0&&isVideo())
            return 3;
        return type;
    }

    @Override
    public Object clone() {
        Work stu = null;
        try{
            // The list fields imgs and top_three are shared with the original, so editing a list
            // through the copy changes both.
            stu = (Work)super.clone();//浅复制
        }catch(CloneNotSupportedException e){
            // Because the class implements Cloneable, super.clone does not throw here. If it did,
            // the method would return null.
            System.out.println(e.toString());
        }
        return stu;
    }

    @Override
    public boolean equals(Object obj) {
        // Two works are equal when both wid and type match. The same wid under a different item
        // type is a different entry.
        if(obj!=null&&obj instanceof Work){
            return TextUtils.equals(wid, ((Work) obj).getWid())&&type==((Work) obj).getType();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only wid. This stays consistent with equals, because equal works always share a
        // wid.
        return wid==null?0:wid.hashCode();
    }

    /**
     * True for any non-zero flag, including values that none of the single isRecommend checks
     * match.
     */
    public boolean haRecommend() {
       return recommend_flag!=0;
    }

    public boolean isInviteFriend() {
        return TextUtils.equals("invite_friends",works_type);
    }
    public boolean isInvite(){
        return TextUtils.equals("invite",works_type);
    }

    public boolean isShareStudio() {
        return TextUtils.equals("share_studio",works_type);
    }

    public Work() {
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format. The Parcel constructor reads the same fields in
        // the same order, so any field added or moved must change both methods together, or later
        // fields get the wrong values.
        dest.writeByte(this.expanded ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeString(this.studioId);
        dest.writeString(this.busiType);
        dest.writeString(this.area);
        dest.writeString(this.avatar);
        dest.writeInt(this.broswers);
        dest.writeString(this.cid);
        dest.writeInt(this.comments);
        dest.writeInt(this.expire);
        dest.writeInt(this.favorites);
        dest.writeInt(this.following);
        dest.writeString(this.haloha_id);
        dest.writeString(this.tags);
        dest.writeInt(this.likes);
        dest.writeString(this.sid);
        dest.writeString(this.cratio);
        dest.writeString(this.curl);
        dest.writeString(this.nickname);
        dest.writeString(this.psignature);
        dest.writeLong(this.ptime);
        dest.writeInt(this.shares);
        dest.writeString(this.wdesc);
        dest.writeString(this.wtitle);
        dest.writeString(this.wid);
        dest.writeInt(this.likes_flag);
        dest.writeLong(this.hage);
        dest.writeByte(this.recommend ? (byte) 1 : (byte) 0);
        dest.writeInt(this.recommend_flag);
        dest.writeString(this.stitle);
        dest.writeString(this.sdesc);
        dest.writeInt(this.favorites_flag);
        // A null list is written as a marker, and createTypedArrayList turns it back into null, so
        // null stays null across the Parcel.
        dest.writeTypedList(this.top_three);
        dest.writeTypedList(this.imgs);
        dest.writeString(this.pid);
        dest.writeString(this.videoId);
        dest.writeString(this.works_type);
        dest.writeString(this.status);
        dest.writeString(this.result);
        dest.writeInt(this.ispublic);
        dest.writeInt(this.guardHb);
        dest.writeInt(this.icon);
        dest.writeInt(this.chainType);
    }

    /**
     * Must read in exactly the order writeToParcel writes. Booleans are read back as a byte that
     * is non-zero for true.
     */
    protected Work(Parcel in) {
        this.expanded = in.readByte() != 0;
        this.type = in.readInt();
        this.studioId = in.readString();
        this.busiType = in.readString();
        this.area = in.readString();
        this.avatar = in.readString();
        this.broswers = in.readInt();
        this.cid = in.readString();
        this.comments = in.readInt();
        this.expire = in.readInt();
        this.favorites = in.readInt();
        this.following = in.readInt();
        this.haloha_id = in.readString();
        this.tags = in.readString();
        this.likes = in.readInt();
        this.sid = in.readString();
        this.cratio = in.readString();
        this.curl = in.readString();
        this.nickname = in.readString();
        this.psignature = in.readString();
        this.ptime = in.readLong();
        this.shares = in.readInt();
        this.wdesc = in.readString();
        this.wtitle = in.readString();
        this.wid = in.readString();
        this.likes_flag = in.readInt();
        this.hage = in.readLong();
        this.recommend = in.readByte() != 0;
        this.recommend_flag = in.readInt();
        this.stitle = in.readString();
        this.sdesc = in.readString();
        this.favorites_flag = in.readInt();
        // Comment and Image must be Parcelable with their own CREATOR for these lists to be
        // rebuilt.
        this.top_three = in.createTypedArrayList(Comment.CREATOR);
        this.imgs = in.createTypedArrayList(Image.CREATOR);
        this.pid = in.readString();
        this.videoId = in.readString();
        this.works_type = in.readString();
        this.status = in.readString();
        this.result = in.readString();
        this.ispublic = in.readInt();
        this.guardHb = in.readInt();
        this.icon = in.readInt();
        this.chainType = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild Work instances and arrays from a Parcel.
     */
    public static final Creator<Work> CREATOR = new Creator<Work>() {
        @Override
        public Work createFromParcel(Parcel source) {
            return new Work(source);
        }

        @Override
        public Work[] newArray(int size) {
            return new Work[size];
        }
    };
}
