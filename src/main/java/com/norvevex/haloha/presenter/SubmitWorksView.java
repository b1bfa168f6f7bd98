/*
 * Callback interface for SubmitWorksPresenter: receives single signs, sign lists, and the empty
 * list sent after a collection move.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.bean.SubmitWorkSign;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.presenter.base.IView;

import java.util.ArrayList;

public interface SubmitWorksView extends IView {
    void response(ArrayList<WorkCollection> collections);

    void onUploadSuccess(SubmitWorkSign sign);

    void onMediaSignGeted(ArrayList<SubmitWorkSign> signList);
}
