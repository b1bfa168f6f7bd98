/*
 * Shows a ranking screen with three tabs, labelled with localized day, week and month list
 * strings, and builds each page for the rank type passed in at creation. The companion factories
 * store that type in the arguments bundle, and onCreate reads it back along with the tab titles.
 * onViewCreated then binds a ViewPager to a caching pager adapter and links a TabLayout to it, so
 * each tab takes its label from getPageTitle. An options menu item opens a rules page in
 * WebViewActivity.
 */
package com.norvevex.haloha.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.norvevex.haloha.R
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.ui.activity.WebViewActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment
import com.velrinix.engine.application.manager.ConfigurationManager

class RankFragment : HLBaseFragment() {

    /**
     * Rank type from the arguments; it becomes null if the bundle lacks the key, and it is passed
     * unchanged to every tab page.
     */
    private var type: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = arguments?.getString("type")
        userInfo = arguments?.getParcelable("nl.key.parcelable")
        // The three titles line up with adapter positions 0, 1 and 2. They are set here because
        // onCreate runs before onViewCreated, where the adapter first asks for page titles.
        titles = arrayOf<String>(
                ConfigurationManager.NLConfigurations.NLLocalization.getString("dayList"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("weekList"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("monthList"))
    }

    private fun isGuarder() = TextUtils.equals("guarder", type)
    private fun isAuthor() = TextUtils.equals("author", type)
    private fun isWork() = TextUtils.equals("work", type)

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.activity_icon_rank, menu);
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the rule item launches the web page, but every item, this one included, still
        // returns the superclass result.
        if(item?.itemId == R.id.action_coin_rule){
            val url = ConfigurationManager.NLConfigurations.getUrl("hl.app.hb.rule")
            val bundle = Bundle()
            bundle.putString("web_url", url);
            bundle.putString("actionbar_title", ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.hb.rule"));
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        return super.onOptionsItemSelected(item)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_coin_rank, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("guarderRankList"))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewPager = getView()!!.findViewById<ViewPager>(R.id.vp_coins)
        val fragmentManager = childFragmentManager
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        val sectionsPagerAdapter = SectionsPagerAdapter(fragmentManager)
        viewPager.adapter = sectionsPagerAdapter

        val tabLayout = getView()!!.findViewById<TabLayout>(R.id.tabLayout)
        // setupWithViewPager builds one tab per adapter page and labels it with getPageTitle.
        tabLayout.setupWithViewPager(getView()!!.findViewById<ViewPager>(R.id.vp_coins))

    }

    /**
     * Declared lateinit, so reading it before onCreate assigns it throws.
     */
    private lateinit var titles: Array<String>
    private var userInfo: UserInfo? = null

    private fun getTabFragment(position: Int): Fragment {
        // Every page gets the same type and differs only by position, so page 0 sits under the day
        // title, 1 under week and 2 under month.
        return CoinRankListFragment.getInstance(type, position)
    }

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        // caches the page fragments by position
        private val arrPages: SparseArray<Fragment> = SparseArray();

        /**
         * Returns the cached fragment for a position and creates it through getTabFragment only on
         * the first request; a second call for position 1 returns the same instance.
         */
        override fun getItem(position: Int): Fragment {
            var instance: Fragment? = arrPages.get(position);
            if (instance == null) {
                instance = getTabFragment(position);
                arrPages.put(position, instance);
            }
            return instance;
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Indexes titles directly, so a position above 2 would throw; getCount keeps the pager
            // within 0 to 2.
            return titles[position]
        }

        override fun getCount(): Int {
            // Fixed at three to match the three titles.
            return 3
        }
    }

    companion object {

        fun guarderInstance(): RankFragment {
            return newInstance("guarder")
        }

        fun authorInstance(): RankFragment {
            return newInstance("author")
        }
        fun workInstance(): RankFragment {
            return newInstance("work")
        }

        /**
         * Stores the string under the type key that onCreate reads; the three shortcut factories
         * above pass fixed values.
         */
        fun newInstance(title: String):  RankFragment {
            val args = Bundle()
            args.putString("type", title)
            val fragment = RankFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
