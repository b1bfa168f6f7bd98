/*
 * Builds a tree of regions from flat entries, where the depth of each code gives its level.
 * addChild places each new region under the most recently added node of the level above, so
 * entries must arrive parent first, in depth-first order. Subtrees are written to and read from a
 * Parcel recursively through writeList and readList.
 */
package com.norvevex.haloha.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Region implements Parcelable {
    //    等级
    private int level;
    //    名称
    private String name;
    //    地区编码
    private String code;

    private ArrayList<Region> subRegions = new ArrayList<>();

    public Region() {
    }

    public Region(String name, String code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Expects strings[0] to be the code and strings[1] the name; the level is the number of
     * "_"-separated code segments, so "11_01_02" has level 3.
     */
    public Region(String[] strings) {
        this.name = strings[1];
        this.code = strings[0];
        String[] levels = code.split("_");
        this.level = levels.length;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<Region> getSubRegions() {
        return subRegions;
    }

    public void setSubRegions(ArrayList<Region> subRegions) {
        this.subRegions = subRegions;
    }

    public void addChild(Region region) {
        ArrayList<Region> levelGroup = getLevelGroup(region.getLevel());
        levelGroup.add(region);
    }

    /**
     * Steps index - 1 times down through last children: level 1 goes into this region's own list
     * and level 2 into its last child's list. For example, after "11" and then "11_01" are added,
     * a level-3 region goes under "11_01".
     */
    private ArrayList<Region> getLevelGroup(int index) {
        Region temp = this;
        for (int i = 0; i < index - 1; i++) {
            temp = getLastChild(temp);
        }
        return temp.getSubRegions();
    }

    private Region getLastChild(Region parent) {
        ArrayList<Region> subRegions = parent.getSubRegions();
        if (subRegions.size() == 0) {
            // When a node on the path has no children, the walk starts again from this root
            // instead of throwing, so a region added before its parent ends up in the root's list
            // or along its last branch.
            return this;
        } else {
            return subRegions.get(subRegions.size() - 1);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeList(this.subRegions);
    }

    protected Region(Parcel in) {
        this.level = in.readInt();
        this.name = in.readString();
        this.code = in.readString();
        this.subRegions = new ArrayList<Region>();
        in.readList(this.subRegions, Region.class.getClassLoader());
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
