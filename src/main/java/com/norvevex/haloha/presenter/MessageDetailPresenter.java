/*
 * Presenter for the message detail screen that adds nothing to the IPresenter base.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IPresenter;

public class MessageDetailPresenter extends IPresenter<MessageDetailView> {


}
