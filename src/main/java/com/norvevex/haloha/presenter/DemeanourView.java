/*
 * Callbacks a studio showcase screen receives from DemeanourPresenter: work or collection lists
 * tagged with their request action, plus upload signatures for submitted slideshow works.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.bean.SubmitWorkSign;
import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.CollectionListResponse;
import com.norvevex.haloha.response.WorkListResponse;

import java.util.ArrayList;

public interface DemeanourView extends IView {

    void onResponse(WorkListResponse response, String type);

    void onMediaSignGeted(ArrayList<SubmitWorkSign> submitWorkSigns);

    void onResponse(CollectionListResponse response, String action);
}
