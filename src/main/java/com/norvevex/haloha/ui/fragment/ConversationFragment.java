/*
 * Builds the message screen from two sources: the conversation list kept by FriendshipInfo, and a
 * work-message count passed in the "count" argument. refresh copies FriendshipInfo's conversations
 * into the list the adapter reads. It runs when the view is created, on every onResume, and after
 * each MessageEvent notification. The fragment also listens on RxBus for the event that clears the
 * count badge. Both registrations are made in onCreate and undone in onDestroy, so they outlive
 * the view; the null checks on adapter, tvCount and getView cover the time when no view exists.
 */
package com.norvevex.haloha.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.ConversationAdapter;
import com.norvevex.haloha.bean.Conversation;
import com.norvevex.haloha.bean.FriendshipInfo;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.activity.chat.ChatActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment;
import com.tencent.TIMConversationType;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The message centre: a row leading to the notifications about my works (with the count passed
 * in the "count" argument), above the list of IM conversations, latest first. The list is
 * rebuilt whenever an IM message arrives; tapping a conversation opens the chat with its peer.
 */
public class ConversationFragment extends HLBaseFragment implements Observer, AdapterView.OnItemClickListener {

    /**
     * Shared with ConversationAdapter; refresh clears and refills it in place, so the adapter
     * keeps holding the same list.
     */
    private final List<Conversation> conversations = new ArrayList<>();
    private ConversationAdapter adapter;
    private TextView tvCount;
    private TextView tvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onViewCreated, so events can arrive before the view
        // exists; each handler checks for that.
        RxBus.get().register(this);
        MessageEvent.getInstance().addObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.message"));
        TextView tvWorks = (TextView) view.findViewById(R.id.tv_conversation_works);
        tvWorks.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.works.message"));
        tvCount = (TextView) view.findViewById(R.id.tv_conversation_count);
        // Missing arguments behave like a missing count and hide the badge.
        String count = getArguments() != null ? getArguments().getString("count") : null;
        showWorkMessageCount(count);
        view.findViewById(R.id.ll_conversation_works).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.WORK_MESSAGE_LIST);
            }
        });

        tvEmpty = (TextView) view.findViewById(R.id.tv_conversation_empty);
        tvEmpty.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty.message"));
        ListView listView = (ListView) view.findViewById(R.id.lv_conversation);
        adapter = new ConversationAdapter(getActivity(), R.layout.item_conversation, conversations);
        listView.setAdapter(adapter);
        listView.setEmptyView(tvEmpty);
        listView.setOnItemClickListener(this);
        // The first fill; later fills come from onResume and from message events.
        refresh();
    }

    /**
     * An empty or "0" count hides the badge.
     */
    private void showWorkMessageCount(String count) {
        // For example "3" shows the badge reading 3, while null also hides it.
        if (TextUtils.isEmpty(count) || "0".equals(count)) {
            tvCount.setVisibility(View.GONE);
        } else {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(count);
        }
    }

    private void refresh() {
        // adapter is set only in onViewCreated, so a call made before the view exists, from
        // onResume or a message event, is skipped.
        if (adapter == null) {
            return;
        }
        conversations.clear();
        // A full copy of FriendshipInfo's current list each time, so every message rebuilds every
        // row.
        conversations.addAll(FriendshipInfo.getInstance().getConversation());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Posted, so the list is rebuilt after every observer has had the message.
        View view = getView();
        // With no view the notification is dropped; the next refresh in onResume picks up the
        // change.
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Conversation conversation = conversations.get(position);
        UserInfo profile = FriendshipInfo.getInstance().getConversationProfile(conversation.getIdentify());
        // Prefers the profile's nickname; a missing profile or an empty nickname falls back to the
        // conversation's own name.
        String name = profile != null && !TextUtils.isEmpty(profile.getNickname()) ? profile.getNickname() : conversation.getName();
        ChatActivity.actionStart(getActivity(), conversation.getIdentify(), TIMConversationType.C2C, name);
    }

    /**
     * The work messages were read once their list has loaded.
     */
    @Subscribe
    public void onMessageWorkCleaned(RxBusPassenger passenger) {
        // tvCount is null until onViewCreated has run, and bus events of any other type are
        // ignored.
        if (passenger.getType() == RxBusPassenger.RxBusType.CLEAN_MESSAGE_WORK && tvCount != null) {
            showWorkMessageCount(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreate, so neither MessageEvent nor RxBus keeps
        // calling this fragment after it is destroyed.
        MessageEvent.getInstance().deleteObserver(this);
        RxBus.get().unRegister(this);
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return "Conversation";
    }
}
