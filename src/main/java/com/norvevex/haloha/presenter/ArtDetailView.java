/*
 * Callbacks a view implements to receive one art item, a list of items, or an error message.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.bean.MediaItem;
import com.norvevex.haloha.presenter.base.IView;

import java.util.ArrayList;

public interface ArtDetailView extends IView{
    void onShowArt(MediaItem mediaItem);
    void onError(String message);
    void onResponse(ArrayList<MediaItem> bean);
}
