/*
 * Implemented by an ancestor view that publishes an overlay-insets Rect and notifies registered
 * listeners when it changes; OverlayInsetsViewDelegate finds it by walking up the parent chain.
 */
package com.norvevex.haloha.composite;

import android.graphics.Rect;

public interface OverlayInsetsProvider {

    interface OnOverlayInsetsChangedListener {

        void onOverlayInsetsChanged(OverlayInsetsProvider provider, Rect overlayInsets);
    }

    void registerOnOverlayInsetsChangedListener(OnOverlayInsetsChangedListener listener);
    void unregisterOnOverlayInsetsChangedListener(OnOverlayInsetsChangedListener listener);

    Rect getOverlayInsets();
}
