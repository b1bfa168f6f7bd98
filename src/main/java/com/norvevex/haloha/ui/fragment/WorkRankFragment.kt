/*
 * Shows a three-tab ranking screen with day, week and month tabs, and WorkCoinRankListFragment
 * supplies the page for each tab index. The factory methods store a type string in the arguments.
 * onCreate reads it back and builds the tab titles, and onViewCreated attaches a caching pager
 * adapter to the ViewPager and links the tab bar to it. The type only changes the activity title
 * in the guarder case, and the options menu opens a rules page in WebViewActivity.
 */
package com.norvevex.haloha.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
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
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization

import kotlinx.android.synthetic.main.fragment_coin_rank.*

class WorkRankFragment : HLBaseFragment() {

    // Read from the "type" argument in onCreate, and null when the fragment was built without
    // arguments.
    private var type: String? = ""
    private var userInfo: UserInfo? = null
    // Filled in onCreate with the day, week and month labels. The pager's getPageTitle indexes it
    // by tab position, so it must keep the same length as getCount.
    private lateinit var titles: Array<String>

    companion object {
        fun guarderInstance(): WorkRankFragment {
            return newInstance("guarder")
        }

        fun authorInstance(): WorkRankFragment {
            return newInstance("author")
        }

        fun workInstance(): WorkRankFragment {
            return newInstance("work")
        }

        // Every factory goes through here, so the type is kept in the arguments Bundle and
        // survives fragment recreation, unlike a plain field.
        fun newInstance(title: String): WorkRankFragment {
            val bundle = Bundle()
            bundle.putString("type", title)
            val fragment = WorkRankFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(NLLocalization.getString("workWealthRankList"))
        type = arguments?.getString("type")
        // Read under this key, userInfo stays null unless a caller puts a parcelable there in the
        // arguments itself.
        userInfo = arguments?.getParcelable("nl.key.parcelable")
        val dayList = NLLocalization.getString("dayList")
        val weekList = NLLocalization.getString("weekList")
        val monthList = NLLocalization.getString("monthList")
        titles = arrayOf(dayList, weekList, monthList)
    }
    private fun isGuarder(): Boolean {
        return TextUtils.equals("guarder", type)
    }

    private fun isAuthor(): Boolean {
        return TextUtils.equals("author", type)
    }

    private fun isWork(): Boolean {
        return TextUtils.equals("work", type)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.activity_icon_rank, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when {
            // Only the rules item is handled here, and the super call still runs for every item
            // and its result is returned.
            item?.itemId == R.id.action_coin_rule -> {
                val url = NLConfigurations.getUrl("hl.app.hb.rule")
                val bundle = Bundle()
                bundle.putString("web_url", url)
                bundle.putString("actionbar_title", NLLocalization.getString("hl.ui.hb.rule"))
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_coin_rank, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // For a guarder instance the host activity's title is set to the guarder label, and other
        // types leave it alone.
        if (isGuarder()) {
            activity?.setTitle(NLLocalization.getString("guarderRankList"))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The child fragment manager makes the tab pages belong to this fragment, so they go away
        // with it.
        vp_coins.adapter = SectionsPagerAdapter(childFragmentManager)
        tabLayout.setupWithViewPager(vp_coins)
    }

    private fun getTabFragment(position: Int): Fragment {
        // The page gets only its position, which lines up with the order of titles, and not this
        // fragment's type.
        return WorkCoinRankListFragment.getInstance(position)
    }

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Keeps one page per position so getItem returns the same fragment instance on repeat
         * calls.
         */
        private val arrPages = SparseArray<Fragment>()

        override fun getItem(position: Int): Fragment {
            var fragment: Fragment? = arrPages.get(position)
            if (fragment == null) {
                fragment = getTabFragment(position)
                arrPages.put(position, fragment)
            }
            return arrPages.get(position)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

        override fun getCount(): Int {
            // Fixed at three to match the three entries in titles, and a larger count would make
            // getPageTitle index past the array.
            return 3
        }
    }
}
