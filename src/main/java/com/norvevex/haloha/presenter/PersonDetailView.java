/*
 * View contract for the person detail screen, declaring nothing beyond IView.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;

public interface PersonDetailView extends IView {
}
