package com.norvevex.haloha.ui.fragment.callback;

import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.HomePresenter;

import java.util.ArrayList;

/**
 * Implemented by the activity hosting the media lists; fragments reach it through getActivity().
 */
public interface MediaListCallBack {

    void onMediaItemSelected(Work work, ArrayList<Work> list, HomePresenter presenter);

    void onMediaDesignerSelected(UserInfo info);
}
