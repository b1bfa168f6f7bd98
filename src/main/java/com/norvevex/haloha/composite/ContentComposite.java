/*
 * Switches a root view between its empty view and its content view and keeps a shown flag for the
 * current state. onCreate looks up both views and forces the initial state onto them. Each
 * setContentShown call then records that the caller has taken over, and the views flip only when
 * the state really changes. Until that first call, the state is inferred from which of the two
 * views exist. onDestroy drops both view references.
 */
package com.norvevex.haloha.composite;

import android.view.View;

import com.norvevex.haloha.R;
import com.norvevex.haloha.assist.NLViews;

/**
 * 处理列表首次显示数据时的效果
 *
 * 在 R.id.empty 与 R.id.content 两个控件之间切换显示
 */
public class ContentComposite extends ViewComposite implements ContentCompositeAware {

    //R.id.empty 控件
    private View mEmpty;

    //R.id.content 控件
    private View mContent;


    /**
     * This flag only counts once mContentShownCalled is true; before that, the state is derived
     * from the views.
     */
    private boolean mContentShown;
    private boolean mContentShownCalled;

    public ContentComposite(View root) {
        super(root);
    }

    @Override
    protected void onCreate(View root) {
        super.onCreate(root);

        // The lookups go through the overridable finders, so a subclass can return different
        // views.
        mEmpty = findEmpty(root);
        mContent = findContent(root);

        //此状态服务于首次显示之后，后续不再调用本ContentComposite#setContentShown()方法的情况
        setContentShownInternal(isContentShownInternal(), false, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mEmpty = null;
        mContent = null;
    }

    protected View findEmpty(View root) {
        return root.findViewById(R.id.empty);
    }

    protected View findContent(View root) {
        return root.findViewById(R.id.content);
    }

    @Override
    public boolean isContentShown() {
        return isContentShownInternal();
    }

    @Override
    public View getEmpty() {
        return mEmpty;
    }

    @Override
    public View getContent() {
        return mContent;
    }

    @Override
    public void setContentShown(boolean shown) {
        mContentShownCalled = true;
        setContentShown(shown, true);
    }

    @Override
    public void setContentShown(boolean shown, boolean animate) {
        mContentShownCalled = true;
        setContentShownInternal(shown, animate, false);
    }

    /**
     * For example, a layout that has both views and no prior call gives false, so onCreate shows
     * the empty view; a layout with only a content view gives true.
     */
    private boolean isContentShownInternal() {
        return mContentShownCalled
                ? mContentShown
                : mContent != null && mEmpty == null;
    }

    /**
     * Without force, onCreate would skip the flip whenever the inferred state is false, because
     * mContentShown also starts out false.
     */
    private void setContentShownInternal(boolean shown, boolean animate, boolean force) {
        if (force || mContentShown != shown) {
            mContentShown = shown;
            if (shown) {
                // Content goes first when shown and empty goes first when hidden, so one helper
                // covers both directions.
                NLViews.flip(mContent, mEmpty, animate);
            } else {
                NLViews.flip(mEmpty, mContent, animate);
            }
        }
    }

}
