/*
 * Shows two tabs of user lists, recommended users and people the user may know, in a ViewPager
 * linked to a TabLayout. Tab titles are localized in onCreate, before the views exist, so the
 * adapter's getPageTitle can index them by position. A search menu action opens the user search
 * page.
 */
package com.norvevex.haloha.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.ui.activity.SearchActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

public class RecommendUserFragment extends HLBaseFragment {


    private SectionsPagerAdapter sectionsPagerAdapter;
    private ViewPager vpWorks;
    private TabLayout tabLayout;
    private String[] headerTitle;


    public RecommendUserFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Index order must match the adapter: position 0 is recommended users and position 1 is
        // may-know. getCount returns 2, so this array must hold two entries.
        headerTitle=new String[]{
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.recommend.user"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.may.know")
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.mayinterest"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_recommend_user,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()== R.id.action_search){
            SearchActivity.Companion.actionStart(getActivity(), SecondActivity.Page.SEARCH_USER);
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews(View v) {

        vpWorks = (ViewPager) v.findViewById(R.id.vp_works);
        tabLayout = (TabLayout) v.findViewById(R.id.tl_list);
        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the host activity.
        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        vpWorks.setAdapter(sectionsPagerAdapter);
        // The TabLayout takes its labels from getPageTitle on the adapter set just above.
        tabLayout.setupWithViewPager(vpWorks);


    }


    private Fragment getTabFragment(Category category, int position) {
        return HomeFragment.getInstance(category,position);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {


            // Position 0 gives the recommended list. Every other position gives the may-know list.
            return UserListFragment.Companion.getInstance(position==0? SecondActivity.Page.RECOMMEND_USER:SecondActivity.Page.MAY_KNOW_USER);
        }

        @Override
        public int getCount() {
            // Must stay equal to headerTitle's length, or getPageTitle goes out of bounds.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return headerTitle[position];
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
