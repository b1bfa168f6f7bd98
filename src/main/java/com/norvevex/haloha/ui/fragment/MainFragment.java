/*
 * Shows the home page as a tab bar tied to a ViewPager, with one page per category held by the
 * inner SectionsPagerAdapter. When the view is created, it first shows the cached liked-tag list,
 * if there is one. It then requests the category list from a configured URL, caches the result as
 * home tags, and displays it only if the adapter still has no tabs. While registered with RxBus
 * (from onCreate to onDestroy), it rebuilds the tabs on HOME_TAGS_UPDATE events. On
 * HOME_SCROLL_TO_TOP, which it sends itself when a tab is reselected, it scrolls the visible
 * HomeFragment to the top. Two header icons open SecondActivity for category management or search.
 */
package com.norvevex.haloha.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.ManageCategoryAdapter;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.CategoryResponse;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class MainFragment extends HLBaseFragment implements View.OnClickListener {

    private ViewPager vpWorks;
    private TabLayout tabLayout;
    private SectionsPagerAdapter sectionsPagerAdapter;

    private ArrayList<Category> homeTagList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegister in onDestroy, so switchToWorkList keeps receiving events even
        // while the view is torn down and rebuilt.
        RxBus.get().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Cached liked tags are shown before the network reply arrives; a null or empty list
        // leaves the adapter on its initial empty list.
        ArrayList<Category> likeTagList = ConfigsVersionManager.HLDatas.getLikeTagList();
        if (likeTagList != null && likeTagList.size() > 0) {
            sectionsPagerAdapter.setData(likeTagList);
        }
        // Because the reply only fills an empty adapter, a non-empty liked list stays on screen
        // and the server list is only cached.
        getCategoryList();
    }

    private void initViews(View view) {

        vpWorks = (ViewPager) view.findViewById(R.id.vp_03d7287ba1444443);
        tabLayout = (TabLayout) view.findViewById(R.id.tl_works);
        // Starting with an empty list rather than null keeps getCount at 0 and lets
        // getData().size() be called safely before any setData.
        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), new ArrayList<Category>());
        vpWorks.setAdapter(sectionsPagerAdapter);
        // The tab titles come from getPageTitle, and they are rebuilt whenever the adapter calls
        // notifyDataSetChanged.
        tabLayout.setupWithViewPager(vpWorks);
        view.findViewById(R.id.iv_category).setOnClickListener(this);
        view.findViewById(R.id.iv_search_home).setOnClickListener(this);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // This fragment receives its own event; the handler scrolls whichever page is
                // current and ignores the position sent.
                RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.HOME_SCROLL_TO_TOP,
                        tabLayout.getSelectedTabPosition()));
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_category:
                // Passes the adapter's live list object, not a copy, to the category manager.
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.CATEGROY_MGR, sectionsPagerAdapter.getData());
                break;
            case R.id.iv_search_home:
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.SEARCH_ALL);
                break;
            default:
                break;
        }
    }

    /**
     * 清除未读消息数量
     */
    public void clearMessageCount() {
        ((MainActivity) getActivity()).readMessage();
    }

    /**
     * Only the abbreviation "z_activity" gets an ActivityListFragment; every other category gets a
     * HomeFragment with a 1-based index, so tab index 2 becomes getInstance(tag, 3).
     */
    private Fragment getTabFragment(Category tag, int position) {
        if (TextUtils.equals("z_activity", tag.getCategoryAbbr())) {
            return new ActivityListFragment();
        } else {
            return HomeFragment.getInstance(tag, position);
        }
    }

    @Subscribe
    public void switchToWorkList(RxBusPassenger passenger) {
        Object data = passenger.getPassenger();
        // Only a ManageCategoryAdapter payload is used, and an empty list is ignored, so this
        // event never reduces the pager to zero tabs.
        if (passenger.getType() == RxBusPassenger.RxBusType.HOME_TAGS_UPDATE && data instanceof ManageCategoryAdapter) {
            ManageCategoryAdapter adapter = (ManageCategoryAdapter) data;
            if (adapter.getDatas().size() > 0) {
                sectionsPagerAdapter.setData((ArrayList<Category>) adapter.getDatas());
            }
        } else if (passenger.getType() == RxBusPassenger.RxBusType.HOME_SCROLL_TO_TOP){
            // This is null when the visible page is not a HomeFragment (for example, the activity
            // list), in which case nothing scrolls.
            HomeFragment currentFragment = sectionsPagerAdapter.getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.scrollToTop();
            }
        }
    }

    public void getCategoryList() {
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.tabscategory");
        CommonRequest<CategoryResponse> request = new CommonRequest<>(url, new HLRequestListener<CategoryResponse>() {
            @Override
            public void onResponse(CategoryResponse response) {
                // The server list is always cached on success, but it replaces the tabs only when
                // none are shown yet; a failed response changes nothing.
                if (response.isSuccess()) {
                    ConfigsVersionManager.HLDatas.setHomeTags((ArrayList<Category>) response.getData());
                    if (sectionsPagerAdapter.getData().size() <= 0) {
                        sectionsPagerAdapter.setData((ArrayList<Category>) response.getData());
                    }
                }
            }

            @Override
            public void onError(VolleyError error, String errorMessage) {
                // The error is shown only when there are no tabs, so a user already seeing cached
                // tabs gets no message.
                if (sectionsPagerAdapter.getData().size() <= 0 && !TextUtils.isEmpty(errorMessage)) {
                    showMessage(errorMessage);
                }
            }
        });
        request.setGenericType(CategoryResponse.class);
        addRequestQueue(request);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }

    /**
     * Pages are built on demand through getTabFragment, and every page is discarded and rebuilt
     * whenever setData swaps the list.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by category abbreviation, so a category keeps its fragment when its index moves
         * between setData calls; two categories with the same abbreviation would share one
         * fragment.
         */
        private HashMap<String, Fragment> arrPages;
        private ArrayList<Category> categories;
        private HomeFragment mCurrentFragment;

        public SectionsPagerAdapter(FragmentManager fm, ArrayList<Category> categories) {
            super(fm);
            arrPages = new HashMap<>();
            this.categories = categories;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 bypasses the cache and builds a new fragment on every call.
            if (position == 0) {
                return getTabFragment(categories.get(position), position + 1);
            }
            Category category = categories.get(position);
            Fragment fragment = arrPages.get(category.getCategoryAbbr());
            if (fragment == null) {
                fragment = getTabFragment(categories.get(position), position + 1);
                // The first request for a category abbreviation, say at index 3, creates the
                // fragment with position 4 and stores it, so later requests reuse that same
                // instance.
                arrPages.put(category.getCategoryAbbr(), fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getCategoryName();
        }

        /**
         * Stores the given list itself; notifyDataSetChanged together with POSITION_NONE makes the
         * pager fetch every page again through getItem.
         */
        public void setData(ArrayList<Category> tags) {
            categories = tags;
            notifyDataSetChanged();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Updated on every primary-page change, so getCurrentFragment tracks the visible page
            // and resets to null for pages that are not HomeFragment.
            mCurrentFragment = object instanceof HomeFragment ? (HomeFragment) object : null;
            super.setPrimaryItem(container, position, object);
        }

        public HomeFragment getCurrentFragment() {
            return mCurrentFragment;
        }

        public ArrayList<Category> getData() {
            return categories;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE for every object marks all existing pages as gone after
            // notifyDataSetChanged, so reordered or removed categories leave no stale pages.
            return POSITION_NONE;
        }
    }

}
