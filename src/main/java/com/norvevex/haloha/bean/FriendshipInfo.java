/*
 * Keeps an in-memory map of user profiles and lists the IM conversations sorted newest first.
 * Profiles arrive asynchronously: getConversation and getProfile enqueue Volley requests, and the
 * callbacks store the results through putProfile, so a profile asked for now is usually there only
 * on a later call. All shared state lives in the single instance, and every public instance method
 * synchronizes on it.
 */
package com.norvevex.haloha.bean;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.FriendListResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.tencent.TIMConversation;
import com.tencent.TIMManager;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM side of the social graph: profiles of the people one chats with (IM identifier =
 * haloha_id), loaded from the server, and the conversations the IM service holds.
 */
public class FriendshipInfo {

    /**
     * Created lazily by getInstance and never reset.
     */
    private static FriendshipInfo instance;

    /**
     * Keyed by haloha_id; a later answer for the same id replaces the earlier profile.
     */
    private final Map<String, UserInfo> profiles = new HashMap<>();

    private FriendshipInfo() {
    }

    public static synchronized FriendshipInfo getInstance() {
        if (instance == null) {
            instance = new FriendshipInfo();
        }
        return instance;
    }

    /**
     * The conversations, latest first. Also refreshes the profiles of the user's contacts.
     */
    public synchronized List<Conversation> getConversation() {
        // This only enqueues the friend-list request; the profiles it brings back are not
        // reflected in the list this call returns.
        loadContacts();
        List<Conversation> list = new ArrayList<>();
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            list.add(new Conversation(conversation));
            // Peers who are not contacts get their profile loaded for the next look.
            getProfile(conversation.getPeer());
        }
        // Long.compare with o2 first sorts by descending time, so times 100, 300 and 0 come out as
        // 300, 100, 0, and conversations without messages end up last. Equal times keep the IM
        // list's order because Collections.sort is stable.
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation o1, Conversation o2) {
                return Long.compare(o2.getLastMessageTime(), o1.getLastMessageTime());
            }
        });
        return list;
    }

    /**
     * Reads the counts straight from the IM service on each call and neither touches nor loads
     * profiles.
     */
    public synchronized long getTotalUnreadNum() {
        long total = 0;
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            total += conversation.getUnreadMessageNum();
        }
        return total;
    }

    /**
     * The known profile of a conversation's peer, or null.
     */
    public synchronized UserInfo getConversationProfile(String identify) {
        // Unlike getProfile, a miss here triggers no request.
        return profiles.get(identify);
    }

    /**
     * The known profile of a user; when none is known yet, it is requested and null is returned.
     */
    public synchronized UserInfo getProfile(String identify) {
        UserInfo userInfo = profiles.get(identify);
        // The null is returned right away. Once the request succeeds, the profile is in the map
        // for the next call; a failed request leaves the map unchanged.
        if (userInfo == null) {
            loadProfile(identify);
        }
        return userInfo;
    }

    private synchronized void putProfile(UserInfo userInfo) {
        profiles.put(userInfo.getHaloha_id(), userInfo);
    }

    private void loadContacts() {
        UserInfo self = ShareDataManager.getDefault().getUserInfo();
        // Without a logged-in user there is no id to send, so no request is made.
        if (self == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("haloha_id", self.getHaloha_id());
        CommonRequest<FriendListResponse> request = new CommonRequest<>(ConfigurationManager.NLConfigurations.getUrl("hl.feed.friends"), params, new HLRequestListener<FriendListResponse>() {
            @Override
            public void onResponse(FriendListResponse response) {
                // Failures and empty data are dropped, as is every error in onError, so existing
                // profiles stay in place.
                if (response.isSuccess() && response.getData() != null) {
                    for (UserInfo userInfo : response.getData()) {
                        putProfile(userInfo);
                    }
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
            }
        });
        request.setGenericType(FriendListResponse.class);
        NLVolley.getRequestQueue().add(request);
    }

    private void loadProfile(String identify) {
        HashMap<String, String> params = new HashMap<>();
        params.put("haloha_id", identify);
        CommonRequest<UserInfoResponse> request = new CommonRequest<>(ConfigurationManager.NLConfigurations.getUrl("hl.service.finduser"), params, new HLRequestListener<UserInfoResponse>() {
            @Override
            public void onResponse(UserInfoResponse response) {
                if (response.isSuccess() && response.getData() != null) {
                    putProfile(response.getData());
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
            }
        });
        request.setGenericType(UserInfoResponse.class);
        NLVolley.getRequestQueue().add(request);
    }
}
