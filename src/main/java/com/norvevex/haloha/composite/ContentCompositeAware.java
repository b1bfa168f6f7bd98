/*
 * Contract for a composite that toggles between an empty view and a content view, with optional
 * animation.
 */
package com.norvevex.haloha.composite;

import android.view.View;

public interface ContentCompositeAware extends ViewCompositeAware{

    boolean isContentShown();
    View getEmpty();
    View getContent();
    void setContentShown(boolean shown);
    void setContentShown(boolean shown, boolean animate);


}
