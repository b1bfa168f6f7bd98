package com.norvevex.haloha.ui.widget.swipeback;

/**
 * Exposes swipe-to-close control and its SwipeBackLayout to the hosting activity.
 */
public interface SwipeBackActivityBase {
    //设置是否滑动关闭当前页面
    void setSwipeBackEnable(boolean enable);
	/** Scroll out contentView and finish the activity */
    void scrollToFinishActivity();
	/** 
	 * @return SwipeBackLayout 
	 */
	SwipeBackLayout getSwipeBackLayout();
}
