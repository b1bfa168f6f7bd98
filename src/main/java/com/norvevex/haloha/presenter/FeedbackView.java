/*
 * View callback that FeedbackPresenter calls with null once an upload completes.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;

public interface FeedbackView extends IView {
  void onUploadSuccess(String test);
}
