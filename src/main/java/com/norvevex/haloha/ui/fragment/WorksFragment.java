/*
 * Shows two pages, a work list and a life list, in a ViewPager with title tabs, plus a second tab
 * strip that switches both pages between grid and list layouts. The pager adapter caches each page
 * fragment by position, so the style listener can reach and restyle the live instances. The
 * fragment registers with RxBus in onCreate and unregisters in onDestroy; while registered, a
 * WORK_LIST event moves the pager to its first page. Reselecting a title tab posts a scroll-to-top
 * event that names the current list type.
 */
package com.norvevex.haloha.ui.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.NotificationMessage;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

public class WorksFragment extends HLBaseFragment implements View.OnClickListener {

    private ViewPager vpWorks;

    private TabLayout tabLayout;

    /**
     * Tab labels indexed by pager position; built in onCreate, before the view and adapter exist,
     * so getPageTitle can read them.
     */
    private String[] titles;

    /**
     * 初始化
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_works, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Array order must match pager positions: index 0 is work, 1 is life, 2 is message.
        titles = new String[]{ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.works"), ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.life"), ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.message")};
        // Paired with unRegister in onDestroy, so bus delivery to switchToWorkList covers exactly
        // the fragment's created lifetime.
        RxBus.get().register(this);
        setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("myWorkList"));
    }

    /**
     * 初始化views
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        vpWorks = (ViewPager) view.findViewById(R.id.vp_works);
        tabLayout = (TabLayout) view.findViewById(R.id.tl_works);
        // Keeps up to two pages on each side of the current one, so with two pages neither is torn
        // down while swiping.
        vpWorks.setOffscreenPageLimit(2);
        vpWorks.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
        // Builds one title tab per adapter page, labelled via getPageTitle.
        tabLayout.setupWithViewPager(vpWorks);
        TabLayout tlWorkStyle = (TabLayout) view.findViewById(R.id.tl_work_style);

        // TabLayout selects tab 0 at first, so the grid icon gets the selected tint and the list
        // icon the unselected one; the listener below keeps the tints in step afterwards.
        int selectedIconColor = ContextCompat.getColor(getActivity(), R.color.common_blue);
        Drawable gridTabDraw = tlWorkStyle.getTabAt(0).getIcon();
        gridTabDraw.setColorFilter(selectedIconColor, PorterDuff.Mode.SRC_IN);

        int unselectedColor = ContextCompat.getColor(getActivity(), R.color.txt_light);
        Drawable listTabDraw = tlWorkStyle.getTabAt(1).getIcon();
        listTabDraw.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);

        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        tlWorkStyle.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabSelectedIconColor = ContextCompat.getColor(getActivity(), R.color.common_blue);
                Drawable tabIcon = tab.getIcon();
                tabIcon.setColorFilter(tabSelectedIconColor, PorterDuff.Mode.SRC_IN);
                // Position 0 means grid, any other means list; both pages are changed so they
                // match whichever one is visible.
                if (tab.getPosition() == 0) {
                    ((WorkContainerFragment) (((SectionsPagerAdapter) vpWorks.getAdapter()).getItem(0))).changeToGridStyle();
                    ((WorkContainerFragment) (((SectionsPagerAdapter) vpWorks.getAdapter()).getItem(1))).changeToGridStyle();
                } else {
                    ((WorkContainerFragment) (((SectionsPagerAdapter) vpWorks.getAdapter()).getItem(0))).changeToLinearStyle();
                    ((WorkContainerFragment) (((SectionsPagerAdapter) vpWorks.getAdapter()).getItem(1))).changeToLinearStyle();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the light tint on the tab losing selection, so only one icon is blue at
                // a time.
                int tabUnselectedColor = ContextCompat.getColor(getActivity(), R.color.txt_light);
                tab.getIcon().setColorFilter(tabUnselectedColor, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Acts only on reselection of a title tab; plain selection is left to the pager.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // 点击在消息栏时，刷新list
            if (tab.getPosition() == 2) {
                ((MessageListFragment) (((SectionsPagerAdapter) vpWorks.getAdapter()).getItem(2))).onRefresh();
            }
            // Picks the list type from the selected tab, e.g. position 1 gives MY_LIFE_LIST and
            // position 0 gives MY_WORK_LIST, then posts it with HOME_SCROLL_TO_TOP so listeners
            // can scroll that list to its top.
            SecondActivity.Page page;
            if (tabLayout.getSelectedTabPosition() == 1) {
                page = SecondActivity.Page.MY_LIFE_LIST;
            } else {
                page = SecondActivity.Page.MY_WORK_LIST;
            }
            RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.HOME_SCROLL_TO_TOP, page));
        }
    };

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Does nothing unless the host activity is MainActivity.
     */
    public void clearMessageCount() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).readMessage();
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Page fragments keyed by position; filled by getItem and overwritten by instantiateItem.
         */
        private SparseArray<Fragment> arrPages = new SparseArray<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates a page lazily through getTabFragment and caches it, so repeated calls for a
         * position return the same instance.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = arrPages.get(position);
            if (fragment == null) {
                fragment = getTabFragment(position);
                arrPages.put(position, fragment);
            }
            return fragment;
        }

        /**
         * FragmentPagerAdapter can hand back a fragment the FragmentManager already holds, for
         * example after recreation, without calling getItem; storing it keeps the cache pointing
         * at the attached instance the style listener changes.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            arrPages.put(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Position 0 yields the work list and every other position yields the life list; both are
     * built with a null second argument.
     */
    private Fragment getTabFragment(int position) {
        if (position == 0) {
            return WorkContainerFragment.getInstance(SecondActivity.Page.MY_WORK_LIST, null);
        } else {
            return WorkContainerFragment.getInstance(SecondActivity.Page.MY_LIFE_LIST, null);
        }
    }

    /**
     * 切换到日程列表
     */
    @Subscribe
    public void switchToWorkList(RxBusPassenger messageCountHolder) {
        Object passenger = messageCountHolder.getPassenger();
        // Only a WORK_LIST event moves the pager, to page 0; other types change no page.
        if (messageCountHolder.getType() == RxBusPassenger.RxBusType.WORK_LIST) {
            vpWorks.setCurrentItem(0);
        } else if (messageCountHolder.getType() == RxBusPassenger.RxBusType.NOTIFICATION && passenger instanceof NotificationMessage) {
            NotificationMessage messageBody = (NotificationMessage) passenger;
            messageBody.getLccount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops bus delivery once the fragment is destroyed, so no event reaches this instance
        // after onDestroy.
        RxBus.get().unRegister(this);
    }
}
