/*
 * Wraps a content composite and adds pull-to-refresh handling, forwarding every content call
 * unchanged. It checks whether the empty view is an NLLoadingLayout and whether the content view
 * is a SwipeRefreshLayout. Each match gets a shared listener that reports refresh gestures to the
 * optional callback. startRefreshing and stopRefreshing set the indicator on whichever of those
 * views exist. Call invalidate after the wrapped composite's views change, so the lookups and
 * bindings are redone.
 */
package com.norvevex.haloha.composite;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

public class ContentLoadingComposite implements
        ContentCompositeAware,
        LoadingCompositeAware{
    private final ContentCompositeAware mContentComposite;

    /**
     * startRefreshing sets this and stopRefreshing clears it; the listener reads it to tell a
     * gesture apart from a refresh started in code.
     */
    private boolean mRefreshing;
    private NLLoadingLayout mLoading;//R.id.empty 为 NLLoadingLayout 时的控件
    private SwipeRefreshLayout mRefreshContainer;//R.id.content 为 SwipeRefreshLayout 时的控件

    /**
     * Independent of mRefreshing; only its getter and setter touch it.
     */
    private boolean isLoading;
    // 数据加载回调
    private LoadingCompositeCallback mLoadingCompositeCallback;
    public ContentLoadingComposite(View root) {
        this(root, null);
    }

    public ContentLoadingComposite(View root, LoadingCompositeCallback loadingCompositeCallback) {
        this(new ContentComposite(root), loadingCompositeCallback);
    }
    public ContentLoadingComposite(ContentCompositeAware contentComposite) {
        this(contentComposite, null);
    }
    /**
     * mOnRefreshListener is already set here even though it is declared lower, because instance
     * initializers run before the constructor body.
     */
    public ContentLoadingComposite(ContentCompositeAware contentComposite, LoadingCompositeCallback loadingCompositeCallback) {
        mContentComposite = contentComposite;
        mLoadingCompositeCallback = loadingCompositeCallback;
        invalidateInternal();
    }
    /**
     * If no callback is set, refresh gestures are ignored.
     */
    protected void onRefresh(boolean initiate) {
        if (mLoadingCompositeCallback != null) {
            mLoadingCompositeCallback.onRefresh(initiate);
        }
    }
    /**
     * Returns null when the view is missing or of another type, which turns off indicator updates
     * for that view.
     */
    protected NLLoadingLayout findLoading(ContentCompositeAware contentComposite) {
        View empty = contentComposite.getEmpty();
        return empty instanceof NLLoadingLayout ? (NLLoadingLayout) empty : null;
    }
    protected SwipeRefreshLayout findRefreshContainer(ContentCompositeAware contentComposite) {
        View content = contentComposite.getContent();
        return content instanceof SwipeRefreshLayout ? (SwipeRefreshLayout) content : null;
    }
    @Override
    public View getRoot() {
        return mContentComposite.getRoot();
    }

    @Override
    public void invalidate() {
        // The wrapped composite is refreshed first so the lookups below see its current views.
        mContentComposite.invalidate();
        invalidateInternal();
    }

    @Override
    public boolean isContentShown() {
        return mContentComposite.isContentShown();
    }

    @Override
    public View getEmpty() {
        return mContentComposite.getEmpty();
    }

    @Override
    public View getContent() {
        return mContentComposite.getContent();
    }

    @Override
    public void setContentShown(boolean shown) {
        mContentComposite.setContentShown(shown);
    }

    @Override
    public void setContentShown(boolean shown, boolean animate) {
        mContentComposite.setContentShown(shown, animate);
    }

    @Override
    public boolean isRefreshing() {
        return mRefreshing;
    }

    @Override
    public NLLoadingLayout getLoading() {
        return mLoading;
    }

    @Override
    public SwipeRefreshLayout getRefreshContainer() {
        return mRefreshContainer;
    }

    @Override
    public void startRefreshing(boolean initiate) {
        mRefreshing = true;
        // The indicators are set to initiate rather than true, so startRefreshing(false) records a
        // refresh without showing the indicator.
        setRefreshingInternal(initiate);
    }

    @Override
    public void stopRefreshing() {
        mRefreshing = false;
        setRefreshingInternal(false);
    }

    /**
     * For example, a pull while not refreshing reports initiate as true, and a pull after
     * startRefreshing reports false.
     */
    private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // 如果当前要显示的是重新加载动画，那么默认为用户手势（虽然不真实）
            ContentLoadingComposite.this.onRefresh(!mRefreshing);
        }
    };
    private void invalidateInternal() {
        mLoading = findLoading(mContentComposite);
        mRefreshContainer = findRefreshContainer(mContentComposite);
        // This call compiles only because NLLoadingLayout is a SwipeRefreshLayout.
        bindOnRefreshListener(mLoading);
        bindOnRefreshListener(mRefreshContainer);
    }

    private void bindOnRefreshListener(SwipeRefreshLayout loading) {
        if(loading != null) {
            loading.setOnRefreshListener(mOnRefreshListener);
        }
    }

    private void setRefreshingInternal(boolean refreshing) {
        if (mLoading != null) {
            mLoading.setRefreshing(refreshing);
        }
        if (mRefreshContainer != null) {
            mRefreshContainer.setRefreshing(refreshing);
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * The callback is read at each refresh event, so a replacement takes effect from the next
     * gesture.
     */
    public void setmLoadingCompositeCallback(LoadingCompositeCallback loadingCompositeCallback) {
        this.mLoadingCompositeCallback = loadingCompositeCallback;
    }

    public void setIsLoading(boolean loading) {
        this.isLoading = loading;
    }
}
