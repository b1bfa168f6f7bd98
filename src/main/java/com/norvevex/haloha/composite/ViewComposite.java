/*
 * Holds a root view and runs subclass setup on it: the constructor and each invalidate call
 * onDestroy then onCreate, and onCreate runs only when the root is non-null.
 */
package com.norvevex.haloha.composite;

import android.view.View;

public class ViewComposite implements ViewCompositeAware {

    private final View mRoot;

    private boolean mValid;

    public ViewComposite(final View root) {
        mRoot = root;
        invalidate();
    }

    public View getRoot() {
        return mRoot;
    }

    public void invalidate() {
        onDestroy();
        ensureLayout();
    }

    protected void onCreate(final View root) {
    }

    protected void onDestroy() {
        mValid = false;
    }

    private void ensureLayout() {
        // With a null root the composite still counts as valid even though onCreate was skipped.
        if (!mValid) {
            mValid = true;
            if (mRoot != null) {
                onCreate(mRoot);
            }
        }
    }
}
