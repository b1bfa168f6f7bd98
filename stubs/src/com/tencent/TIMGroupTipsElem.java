// Stand-in for Tencent IM SDK 2.x (com.tencent, imsdk.jar from Tencent, not on Maven): a group tip element (who joined, left, was kicked, changed); a plain data holder.
package com.tencent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMGroupTipsElem extends TIMElem {

    private TIMGroupTipsType tipsType = TIMGroupTipsType.Join;
    private String opUser = "";
    private List<String> userList = new ArrayList<>();
    private Map<String, TIMGroupMemberInfo> changedGroupMemberInfo = new LinkedHashMap<>();

    public TIMGroupTipsElem() {
        type = TIMElemType.GroupTips;
    }

    public TIMGroupTipsElem(TIMGroupTipsType tipsType, String opUser, List<String> userList,
                            Map<String, TIMGroupMemberInfo> changedGroupMemberInfo) {
        this();
        this.tipsType = tipsType;
        this.opUser = opUser;
        this.userList = userList;
        this.changedGroupMemberInfo = changedGroupMemberInfo;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getOpUser() {
        return opUser;
    }

    public List<String> getUserList() {
        return userList;
    }

    public Map<String, TIMGroupMemberInfo> getChangedGroupMemberInfo() {
        return changedGroupMemberInfo;
    }
}
