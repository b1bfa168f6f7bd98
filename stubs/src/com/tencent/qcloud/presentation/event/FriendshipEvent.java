// Stand-in for the Tencent IM demo module (com.tencent.qcloud, demo source never published): the observable for friendship (friend list / profile) changes; with no IM service none occur.
package com.tencent.qcloud.presentation.event;

import java.util.Observable;

public class FriendshipEvent extends Observable {

    private static final FriendshipEvent instance = new FriendshipEvent();

    public static FriendshipEvent getInstance() {
        return instance;
    }

    /** Starts listening for changes (there is no source of them here). */
    public void init() {
    }
}
