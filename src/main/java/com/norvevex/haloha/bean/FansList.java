/*
 * Groups four UserInfo lists, joint, members, master and nearby, behind plain getters and setters;
 * each list stays null until its setter is called.
 */
package com.norvevex.haloha.bean;

import java.util.ArrayList;

/**
 * 粉丝列表的数据结构
 */

public class FansList  {
    private ArrayList<UserInfo> joint;

    private ArrayList<UserInfo> members;

    private ArrayList<UserInfo> master;

    private ArrayList<UserInfo> nearby;

    /**
     * Returns the stored reference, so a caller's edits to the list change this object too; the
     * other getters behave the same way.
     */
    public ArrayList<UserInfo> getJoint() {
        return joint;
    }

    public void setJoint(ArrayList<UserInfo> joint) {
        this.joint = joint;
    }

    public ArrayList<UserInfo> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<UserInfo> members) {
        this.members = members;
    }

    public ArrayList<UserInfo> getMaster() {
        return master;
    }

    public void setMaster(ArrayList<UserInfo> master) {
        this.master = master;
    }

    public ArrayList<UserInfo> getNearby() {
        return nearby;
    }

    public void setNearby(ArrayList<UserInfo> nearby) {
        this.nearby = nearby;
    }
}
