/*
 * Connects a view to the nearest ancestor OverlayInsetsProvider and relays that provider's insets
 * to a callback. The owning view calls initialize from its constructor, then onAttachedToWindow
 * and onDetachedFromWindow from its own lifecycle. Attach looks up and subscribes to the provider
 * and applies the current insets; detach unsubscribes and applies zeros. Between those, each
 * change the provider reports re-reads its current insets and pushes them to the callback.
 */
package com.norvevex.haloha.composite;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

class OverlayInsetsViewDelegate implements OverlayInsetsViewAware {

    /**
     * All-zero insets used after detach; one instance is shared by every delegate, so it must not
     * be modified.
     */
    private static final Rect EMPTY = new Rect();

    private final View mView;
    private final OverlayInsetsViewDelegateCallback mCallback;

    private OverlayInsetsProvider mProvider;
    private final OverlayInsetsProvider.OnOverlayInsetsChangedListener mOnOverlayInsetsChangedListener =
            new OverlayInsetsProvider.OnOverlayInsetsChangedListener() {
        @Override
        public void onOverlayInsetsChanged(final OverlayInsetsProvider provider, final Rect overlayInsets) {
            // The arguments are ignored; updateOverlayInsets reads the insets from mProvider
            // instead.
            updateOverlayInsets();
        }
    };

    OverlayInsetsViewDelegate(final View view, final OverlayInsetsViewDelegateCallback callback) {
        mView = view;
        mCallback = callback;
    }

    void initialize() {
        if (mView instanceof ViewGroup) {
            final ViewGroup _v = (ViewGroup) mView;
            // Lets content draw inside the padding the callback may set, rather than being clipped
            // at its edge.
            _v.setClipToPadding(false);
        }
    }

    void onAttachedToWindow() {
        mProvider = getOverlayInsetsProvider(mView);
        // With no provider ancestor nothing is registered and the callback is not called.
        if (mProvider != null) {
            mProvider.registerOnOverlayInsetsChangedListener(mOnOverlayInsetsChangedListener);
            updateOverlayInsets();
        }
    }

    void onDetachedFromWindow() {
        if (mProvider != null) {
            mProvider.unregisterOnOverlayInsetsChangedListener(mOnOverlayInsetsChangedListener);
            mProvider = null;
            // Runs after mProvider is cleared, so the callback receives zero insets.
            updateOverlayInsets();
        }
    }

    //
    // Overlay Insets
    //

    private void updateOverlayInsets() {
        if (mCallback != null) {

            final Rect overlayInsets;
            if (mProvider != null) {
                overlayInsets = mProvider.getOverlayInsets();
            } else {
                overlayInsets = EMPTY;
            }

            mCallback.setOverlayInsets(overlayInsets.left, overlayInsets.top, overlayInsets.right, overlayInsets.bottom);
        }
    }

    private static OverlayInsetsProvider getOverlayInsetsProvider(final View view) {

        ViewParent parent = view.getParent();
        while (parent != null) {

            if (parent instanceof OverlayInsetsProvider) {
                return (OverlayInsetsProvider) parent;
            }

            parent = parent.getParent();
        }

        return null;
    }

    //
    // Callback interface
    //

    public interface OverlayInsetsViewDelegateCallback {

        void setOverlayInsets(final int overlayInsetsLeft,
                              final int overlayInsetsTop,
                              final int overlayInsetsRight,
                              final int overlayInsetsBottom);
    }
}
