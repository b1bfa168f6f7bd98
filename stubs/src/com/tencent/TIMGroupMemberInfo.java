// Stand-in for Tencent IM SDK 2.x (com.tencent, imsdk.jar from Tencent, not on Maven): a group member (user id and name card); a plain data holder.
package com.tencent;

public class TIMGroupMemberInfo {

    private String user = "";
    private String nameCard = "";

    public TIMGroupMemberInfo() {
    }

    public TIMGroupMemberInfo(String user, String nameCard) {
        this.user = user;
        this.nameCard = nameCard;
    }

    public String getUser() {
        return user;
    }

    public String getNameCard() {
        return nameCard;
    }
}
