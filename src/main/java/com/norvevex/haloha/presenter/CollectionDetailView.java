/*
 * Receives each page of works loaded by CollectionDetailPresenter.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.base.IView;

import java.util.ArrayList;

public interface CollectionDetailView extends IView {

    void onResponse(ArrayList<Work> workCollections);

}
