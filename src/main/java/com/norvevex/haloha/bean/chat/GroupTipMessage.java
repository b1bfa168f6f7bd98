/*
 * Wraps a TIMMessage that carries a group tips element and shows it as a system line in the chat
 * list. showMessage hides both chat panels and fills the systemMessage view with the text from
 * getSummary. getSummary reads the message's first element and builds text for each tip type from
 * member names, the operator or the user list, plus a string resource. save does nothing.
 */
package com.norvevex.haloha.bean.chat;

import android.content.Context;
import android.view.View;

import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.ChatAdapter;
import com.norvevex.haloha.application.HLApplication;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GroupTipMessage extends Message {
    public GroupTipMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        // Both panels are hidden explicitly so that only the systemMessage view shows for this
        // row.
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.VISIBLE);
        viewHolder.systemMessage.setText(getSummary());
    }

    @Override
    public String getSummary() {
        // The cast assumes element 0 is a TIMGroupTipsElem and throws ClassCastException
        // otherwise.
        TIMGroupTipsElem elem = (TIMGroupTipsElem) message.getElement(0);
        StringBuilder groupInfo = new StringBuilder();
        Set<Map.Entry<String, TIMGroupMemberInfo>> infoSet = elem.getChangedGroupMemberInfo().entrySet();
        // The iterator is created once before the switch, but only the Join and ModifyMemberInfo
        // branches use it, and only one branch runs.
        Iterator<Map.Entry<String, TIMGroupMemberInfo>> it = infoSet.iterator();
        switch (elem.getTipsType()){
            case Join:
                // Members whose name cards are "A" and "B" give "A B " followed by the
                // summary_group_mem_add text, in the map's iteration order.
                while (it.hasNext()){
                    groupInfo.append(getName(it.next().getValue())).append(" ");
                }
                groupInfo.append(HLApplication.getContext().getString(R.string.summary_group_mem_add));
                break;

            case Quit:
                groupInfo.append(elem.getOpUser()).append(HLApplication.getContext()
                        .getString(R.string.summary_group_mem_quit));
                break;

            case Kick:
                // Only the first user in getUserList is named, and get(0) needs the list to hold
                // at least one entry.
                groupInfo.append(elem.getUserList().get(0)).append(HLApplication.getContext()
                        .getString(R.string.summary_group_mem_kick));
                break;

            case ModifyMemberInfo:
                while (it.hasNext()){
                    groupInfo.append(getName(it.next().getValue())).append(" ");
                }
                groupInfo.append(HLApplication.getContext().getString(R.string.summary_group_mem_modify));
                break;

            case ModifyGroupInfo:
                groupInfo.append(HLApplication.getContext().getString(R.string.summary_group_info_change));
                break;

            case SetAdmin:
            case CancelAdmin:
                groupInfo.append(HLApplication.getContext().getString(R.string.summary_group_admin_change));
                // Tip types not listed here match no case, so the summary comes back as an empty
                // string.
                break;
        }
        return groupInfo.toString();
    }

    /**
     * Prefers the group name card and uses info.getUser() when the card is empty.
     */
    private String getName(TIMGroupMemberInfo info){
        String name = info.getNameCard();
        if (name.equals("")){
            name = info.getUser();
        }
        return  name;
    }

    @Override
    public void save() {

    }
}
