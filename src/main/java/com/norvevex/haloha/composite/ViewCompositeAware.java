/*
 * The root-and-rebuild contract that ViewComposite implements.
 */
package com.norvevex.haloha.composite;

import android.view.View;

interface ViewCompositeAware {

    View getRoot();
    void invalidate();
}
