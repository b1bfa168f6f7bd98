/*
 * Callbacks that deliver followed media items, a friends list and error text, and that tell the
 * screen whether to hide its friends layer.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.bean.MediaItem;
import com.norvevex.haloha.presenter.base.IView;

import java.util.ArrayList;

public interface FollowView extends IView {

  void onResponse(ArrayList<MediaItem> mediaItemList);

  void onFriends(ArrayList<MediaItem> mediaItemList);

  void onError(String message);

  void onHideFriendsLayer(boolean isHide);
}
