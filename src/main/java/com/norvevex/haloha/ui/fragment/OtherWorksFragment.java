/*
 * Shows another user's posts in two pager tabs, works and life, each a WorkContainerFragment built
 * for the UserInfo passed in the arguments. Reselecting a pager tab sends HOME_SCROLL_TO_TOP over
 * RxBus with the matching page. A second tab row switches both pages between grid and linear
 * style, tinting its selected icon blue and the other gray. SectionsPagerAdapter keeps every page
 * fragment it builds or the pager restores, so the style switch reaches the instances on screen.
 */
package com.norvevex.haloha.ui.fragment;

import android.graphics.PorterDuff;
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
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;

public class OtherWorksFragment extends HLBaseFragment {

    private ViewPager vpWorks;
    private TabLayout tabLayout;
    private String[] titles;
    private UserInfo userInfo;

    public OtherWorksFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Titles are indexed by pager position: 0 is works and 1 is life. This matches
        // getTabFragment and the page count of two.
        titles = new String[]{ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.works"), ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.life")};
        // Read under "nl.key.parcelable", the key MoreInterestListFragment uses when passing a
        // user on; the same object is given to both tab pages.
        userInfo = getArguments().getParcelable("nl.key.parcelable");
        if (userInfo == null) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_works_other, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        vpWorks = (ViewPager) view.findViewById(R.id.vp_works);
        tabLayout = (TabLayout) view.findViewById(R.id.tl_tabs);
        // The child fragment manager nests the two pages inside this fragment, so they follow its
        // lifecycle.
        vpWorks.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
        // Creates one tab per page, titled through getPageTitle.
        tabLayout.setupWithViewPager(vpWorks);

        View tvMessageBadge = view.findViewById(R.id.tv_message_badge);
        tvMessageBadge.setVisibility(View.GONE);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                SecondActivity.Page page;
                // Position 1 is the life list and any other position is the works list, the same
                // mapping getTabFragment uses.
                if (tabLayout.getSelectedTabPosition() == 1) {
                    page = SecondActivity.Page.OTHER_LIFE_LIST;
                } else {
                    page = SecondActivity.Page.OTHER_WORK_LIST;
                }
                RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.HOME_SCROLL_TO_TOP, page));
            }
        });
        TabLayout tlWorkStyle = (TabLayout) view.findViewById(R.id.tl_work_style);
        int themeColor = ContextCompat.getColor(getActivity(), R.color.common_blue);
        // The initial tints assume that tab 0, the grid button, starts selected; the listener
        // below keeps the colours in step after that.
        tlWorkStyle.getTabAt(0).getIcon().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        int grayColor = ContextCompat.getColor(getActivity(), R.color.txt_light);
        tlWorkStyle.getTabAt(1).getIcon().setColorFilter(grayColor, PorterDuff.Mode.SRC_IN);
        tlWorkStyle.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int themeColor = ContextCompat.getColor(getActivity(), R.color.common_blue);
                tab.getIcon().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                // Both pages always get the same style. getItem returns the cached page, or builds
                // and caches one if the pager has not made it yet.
                if (tab.getPosition() == 0) {
                    ((WorkContainerFragment) ((SectionsPagerAdapter) vpWorks.getAdapter()).getItem(0)).changeToGridStyle();
                    ((WorkContainerFragment) ((SectionsPagerAdapter) vpWorks.getAdapter()).getItem(1)).changeToGridStyle();
                } else {
                    ((WorkContainerFragment) ((SectionsPagerAdapter) vpWorks.getAdapter()).getItem(0)).changeToLinearStyle();
                    ((WorkContainerFragment) ((SectionsPagerAdapter) vpWorks.getAdapter()).getItem(1)).changeToLinearStyle();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Grays the icon being left, so together with onTabSelected only the selected icon
                // stays blue.
                int grayColor = ContextCompat.getColor(getActivity(), R.color.txt_light);
                tab.getIcon().setColorFilter(grayColor, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    private Fragment getTabFragment(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("nl.key.parcelable", userInfo);
        // Position 0 builds the works list and any other position builds the life list, both for
        // the same user.
        if (position == 0) {
            return WorkContainerFragment.getInstance(SecondActivity.Page.OTHER_WORK_LIST, userInfo);
        } else {
            return WorkContainerFragment.getInstance(SecondActivity.Page.OTHER_LIFE_LIST, userInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Page fragments keyed by position, filled by both getItem and instantiateItem.
         */
        private SparseArray<Fragment> arrPages = new SparseArray<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a page only the first time its position is asked for, then reuses it.
            Fragment page = arrPages.get(position);
            if (page == null) {
                page = getTabFragment(position);
                arrPages.put(position, page);
            }
            return page;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can hand back a fragment the FragmentManager already holds, for
            // example after recreation, without calling getItem. Storing it keeps arrPages on the
            // instance actually shown.
            Fragment page = (Fragment) super.instantiateItem(container, position);
            arrPages.put(position, page);
            return page;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the length of titles; a third page would also need a title
            // and a getTabFragment case.
            return 2;
        }
    }

    @Override
    protected String getPageName() {
        return "WorkListGrid";
    }
}
