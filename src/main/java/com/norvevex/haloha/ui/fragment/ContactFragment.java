/*
 * Loads a friend list through ContactPresenter and shows it in a ListView backed by SortAdapter.
 * initViews builds the list and asks the presenter for friends. The presenter answers through
 * response, which refills and sorts the shared contacts list, or through onConnectError, which
 * changes only the empty-view text. contacts is the same list object the adapter reads, so it is
 * changed in place and then notified, never replaced. Row taps come back through onItemClick and
 * chat-button taps through onClick.
 */
package com.norvevex.haloha.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.SortAdapter;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.ContactPresenter;
import com.norvevex.haloha.presenter.ContectView;
import com.norvevex.haloha.response.FriendListResponse;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.activity.chat.ChatActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.utils.PinyinComparator;
import com.tencent.TIMConversationType;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * My friends, grouped under the first pinyin letter of their names. A row opens the friend's
 * profile; its chat button opens a chat with the friend.
 */
public class ContactFragment extends HLBaseMVPFragment<ContactPresenter>
        implements ContectView, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Handed to SortAdapter in initViews; positions from onItemClick index into it, so its order
     * is the order shown on screen.
     */
    private final List<UserInfo> contacts = new ArrayList<>();
    private SortAdapter adapter;
    private TextView tvEmpty;

    @Override
    protected ContactPresenter onLoadPresenter() {
        return new ContactPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    protected void initViews(View view, @Nullable Bundle savedInstanceState) {
        setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("myFriends"));
        ListView listView = (ListView) view.findViewById(R.id.lv_contact);
        tvEmpty = (TextView) view.findViewById(R.id.tv_contact_empty);
        // The empty view reads "loading" until the presenter answers, after which response or
        // onConnectError replaces the text.
        tvEmpty.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("loading"));
        adapter = new SortAdapter(getActivity(), contacts);
        // Set before the list binds its first row, because SortAdapter hands it to rows as they
        // are inflated.
        adapter.setOnClickListener(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(tvEmpty);
        listView.setOnItemClickListener(this);
        // Called last, so that adapter and tvEmpty already exist when an answer arrives.
        getPresenter().getContectList();
    }

    @Override
    public void response(FriendListResponse response) {
        contacts.clear();
        // Null data leaves the list empty, so the ListView falls back to tvEmpty with the empty
        // text.
        if (response.getData() != null) {
            contacts.addAll(response.getData());
        }
        // Sorted before notifying, so the adapter only ever sees the list already ordered by
        // pinyin.
        Collections.sort(contacts, new PinyinComparator());
        tvEmpty.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty"));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConnectError(String text) {
        // The list keeps whatever it held before the failure; only the empty text changes and a
        // message is shown.
        tvEmpty.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.connect.error"));
        showMessage(text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_chat) {
            // The UserInfo that the adapter stored on the chat button under tag_item; when it is
            // missing the tap does nothing.
            UserInfo userInfo = (UserInfo) v.getTag(R.id.tag_item);
            if (userInfo != null) {
                ChatActivity.actionStart(getActivity(), userInfo.getHaloha_id(), TIMConversationType.C2C, userInfo.getNickname());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes contacts directly, which holds because the adapter was given this same
        // sorted list.
        PersonDetailActivity.Companion.actionStart(getActivity(), contacts.get(position));
    }

    @Override
    protected String getPageName() {
        return "Contact";
    }
}
