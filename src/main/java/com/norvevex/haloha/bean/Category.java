/*
 * Describes a category node with an abbreviation, a display name, a level, image references and
 * two child lists: subCate for direct children and selectCate for the children currently selected.
 * getCategories turns the selection into a comma-separated abbreviation string, falling back to
 * the node's own abbreviation. Equality and hashing are keyed on the abbreviation. Instances
 * travel as Serializable or through a Parcel.
 */
package com.norvevex.haloha.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分类信息bean
 */
public class Category implements Serializable ,Parcelable{
    private static final long serialVersionUID = 5167932637650725265L;

    /**
     * 分类简称，关注、收藏等该属性有固定字段
     */
    private String categoryAbbr;

    /**
     * 分类名称
     */
    private String categoryName;

    /**
     * 直属的子分类
     */
    private ArrayList<Category> subCate;

    private String localImg;

    private String remoteImg;
    
    private String type;

    public String getCategoryAbbr() {
        return categoryAbbr;
    }

    /**
     * 有选中的子分类时返回其简称的逗号分隔串，否则返回自身简称
     */
    public String getCategories(){

        if(selectCate== null || selectCate.size() == 0 ){
            return categoryAbbr;
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < selectCate.size(); i++) {

            // Example: selected abbreviations a, b and c produce "a,b,c"; the comma goes before
            // every item except the first, so there is no trailing separator.
            if(i != 0) builder.append(",");

            builder.append(selectCate.get(i).getCategoryAbbr());

        }

        return builder.toString();
    }

    public void setCategoryAbbr(String categoryAbbr) {
        this.categoryAbbr = categoryAbbr;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Only level 1 counts as public; any other value, including the default 0, does not.
     */
    public boolean isPublic(){
        return level == 1;
    }

    public String getLocalImg() {
        return localImg;
    }

    private ArrayList<Category> selectCate;

    public ArrayList<Category> getSelectCate() {

        // Created on first access so callers can add to the returned list; setSelectCate can still
        // store null, which the next get replaces.
        if(selectCate == null){
            selectCate = new ArrayList<>();
        }

        return selectCate;
    }

    public void setSelectCate(ArrayList<Category> selectCate) {
        this.selectCate = selectCate;
    }

    /**
     * 是否是收藏栏目
     */
    public boolean isCollection() {
        return TextUtils.equals("collection", categoryAbbr);
    }

    /**
     * 是否是关注栏目
     */
    public boolean isFollow() {
        return TextUtils.equals("z_follow", categoryAbbr);
    }

    /**
     * Returns -1 for a null context or an empty image name; otherwise the name is looked up as a
     * drawable in the app package, and getIdentifier returns 0 when no such drawable exists.
     */
    public int getLocalImgRes(Context context){
        if(context == null){
            return -1;
        }
        if(TextUtils.isEmpty(localImg)){
            return -1;
        }
        return context.getResources().getIdentifier(localImg,"drawable",context.getPackageName());
    }

    public void setLocalImg(String localImg) {
        this.localImg = localImg;
    }

    public String getRemoteImg() {
        return remoteImg;
    }

    public void setRemoteImg(String remoteImg) {
        this.remoteImg = remoteImg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<Category> getSubCate() {
        return subCate;
    }

    public void setSubCate(ArrayList<Category> subCate) {
        this.subCate = subCate;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){
            return true;
        }
        if(o instanceof Category){
            // Only the abbreviation is compared, so name, level and children are ignored, and two
            // categories with null abbreviations are equal.
            return TextUtils.equals(categoryAbbr,((Category)o).getCategoryAbbr());
        }
        return false;

    }

    @Override
    public int hashCode() {
        // Uses the abbreviation's hash when it is non-empty, otherwise the identity hash.
        return TextUtils.isEmpty(getCategoryAbbr())? super.hashCode() : categoryAbbr.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor; level is written last, after both lists.
        dest.writeString(this.categoryAbbr);
        dest.writeString(this.categoryName);
        dest.writeString(this.localImg);
        dest.writeString(this.remoteImg);
        dest.writeString(this.type);
        dest.writeList(this.subCate);
        dest.writeList(this.selectCate);
        dest.writeInt(this.level);
    }

    public Category() {
    }

    protected Category(Parcel in) {
        this.categoryAbbr = in.readString();
        this.categoryName = in.readString();
        this.localImg = in.readString();
        this.remoteImg = in.readString();
        this.type = in.readString();
        // Both lists are created before reading, so they are non-null after unparceling even if
        // null was written.
        this.subCate = new ArrayList<Category>();
        in.readList(this.subCate, Category.class.getClassLoader());
        this.selectCate = new ArrayList<Category>();
        in.readList(this.selectCate, Category.class.getClassLoader());
        this.level = in.readInt();
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
