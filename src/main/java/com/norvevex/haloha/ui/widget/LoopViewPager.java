/*
 * Wraps a caller's PagerAdapter in a LoopPagerAdapterWrapper so pages scroll in a loop, and
 * translates indices between the caller's real positions and the wrapper's inner positions. A
 * private listener, registered in init, watches for the pager settling on the first or last inner
 * page and then jumps without animation to the matching real page. It also forwards events with
 * real positions to one outer listener and keeps a bound GalleryDotsView in step. A Handler drives
 * auto-scroll once startAutoScroll is called and keeps rescheduling itself until stop.
 */
package com.norvevex.haloha.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import com.tencent.qcloud.ui.GalleryDotsView;

public class LoopViewPager extends ViewPager {

    private static final boolean DEFAULT_BOUNDARY_CASHING = false;

    private static final int SCROLL_MESSAGE = 1;

    /**
     * Kept here so setAdapter can apply it to a wrapper created later.
     */
    private boolean mBoundaryCaching = DEFAULT_BOUNDARY_CASHING;

    ViewPager.OnPageChangeListener mOuterPageChangeListener;

    private LoopPagerAdapterWrapper mAdapter;

    private Handler handler;

    /**
     * Delay in milliseconds between auto-scroll steps, read each time startAutoScroll schedules a
     * message.
     */
    private int intervalTime = 2000;//default to 2s
    /**
     * True while the pager is in SCROLL_STATE_IDLE, so auto-scroll never fires during a drag or
     * settle.
     */
    private boolean idle = true;
    private GalleryDotsView mNLPagerDotsView;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    /**
     * Shifts by one and wraps: with count 3, position 0 gives 2, 1 gives 0 and 4 gives 0.
     */
    public static int toRealPosition(int position, int count) {
        position = position - 1;
        if (position < 0) {
            position += count;
        } else {
            position %= count;
        }
        return position;
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setBoundaryCaching(boolean flag) {
        mBoundaryCaching = flag;
        if (mAdapter != null) {
            mAdapter.setBoundaryCaching(flag);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Uses the unwrapped adapter's count, so the dots view must be bound before this call to
        // get its total here.
        if (mNLPagerDotsView != null) {
            mNLPagerDotsView.setTotalPage(adapter.getCount());
        }

        mAdapter = new LoopPagerAdapterWrapper(adapter);
        mAdapter.setBoundaryCaching(mBoundaryCaching);
        super.setAdapter(mAdapter);
        //The default position of the screen when setting up
        setCurrentItem(0, false);
        if (mNLPagerDotsView != null) {
            mNLPagerDotsView.setCurrentPage(0);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return mAdapter != null ? mAdapter.getRealAdapter() : mAdapter;
    }

    public LoopPagerAdapterWrapper getWrapperAdapter() {
        return this.mAdapter;
    }

    @Override
    public int getCurrentItem() {
        return mAdapter != null ? mAdapter.toRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Needs setAdapter to have run first, since mAdapter is dereferenced without a check.
        super.setCurrentItem(mAdapter.toInnerPosition(item), smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // Compares real positions, and smooth-scrolls only when the target differs.
        if (getCurrentItem() != item) {
            //Not the currently displayed page
            setCurrentItem(item, true);
        }
    }

    private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

        //Previous offset
        private float mPreviousOffset = -1;
        // Starting at -1 makes the first selection always reported.
        private float mPreviousPosition = -1;

        /**
         * This method will be invoked when a new page becomes selected. Animation is not
         * necessarily complete.
         *
         * @param position Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int position) {

            position = mAdapter.toRealPosition(position);
            if (mPreviousPosition != position) {
                mPreviousPosition = position;
                if (mNLPagerDotsView != null)
                    mNLPagerDotsView.setCurrentPage(position);
                if (mOuterPageChangeListener != null) {
                    mOuterPageChangeListener.onPageSelected(position);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (mAdapter == null) {
                mPreviousOffset = positionOffset;
                return;
            }

            int realPosition = mAdapter.getRealPosition(position);
            //Last inner position
            int itemWidth = mAdapter.getCount() - 1;
            /**
             * Boundary processing
             * When resting on an inner boundary page, jump to the matching real page
             */
            if (positionOffset == 0 && mPreviousOffset == 0 && itemWidth != 0 && (position == 0 || position == itemWidth)) {
                // Both this callback and the previous one must show zero offset on inner page 0 or
                // the last one, so the jump happens only once scrolling has settled there; an
                // itemWidth of 0 means a single inner page.
                setCurrentItem(realPosition, false);
            }

            mPreviousOffset = positionOffset;

            if (mOuterPageChangeListener != null) {
                // The last real page scrolls onward into the first, so its offsets are not passed
                // through as they are.
                if (realPosition != mAdapter
                        .getRealCount() - 1) {
                    mOuterPageChangeListener.onPageScrolled(realPosition,
                            positionOffset,
                            positionOffsetPixels);
                } else {
                    if (positionOffset > .5) {
                        //Scrolling on to the first page; only reported to keep the event callback complete
                        mOuterPageChangeListener.onPageScrolled(0, 0, 0);
                    } else {
                        //This is not the real scroll page number, but the route calling event
                        mOuterPageChangeListener.onPageScrolled(realPosition, 0, 0);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            idle = state == ViewPager.SCROLL_STATE_IDLE;

            if (mAdapter != null) {
                final int currentPosition = LoopViewPager.super.getCurrentItem();
                int realPosition = mAdapter.toRealPosition(currentPosition);
                // Same boundary jump as in onPageScrolled, triggered when the scroll state turns
                // idle.
                if (state == ViewPager.SCROLL_STATE_IDLE && (currentPosition == 0 || currentPosition == mAdapter.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
            }
            if (mOuterPageChangeListener != null) {
                mOuterPageChangeListener.onPageScrollStateChanged(state);
            }
            // Releases all JZVideoPlayer videos on every scroll state change, including idle.
            JZVideoPlayer.releaseAllVideos();
        }
    };

    @Override
    public void addOnPageChangeListener(
            OnPageChangeListener listener) {
        // Does not call super, so the listener registered in init stays the only one on ViewPager,
        // and a second call replaces the first outer listener.
        mOuterPageChangeListener = listener;
    }

    private void init() {
        super.addOnPageChangeListener(onPageChangeListener);
        // Handler() binds to the constructing thread's Looper, so the view must be built on a
        // thread that has one, normally the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Advances one page only when idle, no JZVideoPlayer video is playing and there is
                // more than one real page.
                if (msg.what == SCROLL_MESSAGE && idle && (JZVideoPlayerManager.getCurrentJzvd() == null || JZVideoPlayerManager.getCurrentJzvd().currentState != JZVideoPlayer.CURRENT_STATE_PLAYING)
                        && mAdapter != null && mAdapter.getRealCount() > 1) {
                    setCurrentItem(getCurrentItem() + 1, true);
                }
                // Reschedules after every message, even a skipped one, so the cycle ends only
                // through stop.
                startAutoScroll();
                super.handleMessage(msg);
            }
        };
    }

    public void startAutoScroll() {
        // Clearing pending messages first keeps repeated calls from stacking several timers.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(SCROLL_MESSAGE, intervalTime);
    }

    public void setIntervalTime(int time) {
        intervalTime = time;
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }


    public void bindPagerDotsView(GalleryDotsView pagerDotsView) {
        if (pagerDotsView == null)
            return;
        // A null argument leaves any previously bound dots view in place.
        mNLPagerDotsView = pagerDotsView;
    }

    public void notifyDataSetChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        if (mAdapter != null) {
            // After the real adapter, the wrapper is notified and the dots total is reset to the
            // real count.
            mAdapter.notifyDataSetChanged();
            if (mNLPagerDotsView != null) {
                mNLPagerDotsView.setTotalPage(mAdapter.getRealCount());
            }
        }
    }

}
