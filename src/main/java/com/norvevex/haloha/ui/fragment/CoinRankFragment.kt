/*
 * Hosts the coin ranking screen: a tabbed pager plus a menu item that opens the rules page in
 * WebViewActivity. userInfo and the localized titles are set in onCreate, before onViewCreated
 * attaches the adapter that reads them. When isSelf(userInfo) is true there are three tabs:
 * friends, synthesize and fastest. Otherwise the friends tab is dropped and the other two shift
 * left by one.
 */
package com.norvevex.haloha.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.norvevex.haloha.R
import com.norvevex.haloha.assist.isSelf
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.activity.WebViewActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment
import com.velrinix.engine.application.manager.ConfigurationManager

class CoinRankFragment : HLBaseFragment() {

    /**
     * Localized tab titles in fixed order: friends, synthesize, fastest. getPageTitle indexes into
     * this array, so the order must match getTabFragment.
     */
    private var titles: Array<String>? = null
    private var userInfo: UserInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // Without this call, onCreateOptionsMenu is never invoked for this fragment and the rule
        // item does not appear.
        setHasOptionsMenu(true)
        userInfo = bundle?.getParcelable("nl.key.parcelable")
        titles = arrayOf(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.coins.friends.rank"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.coins.synthesize.rank"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.coins.fatest.rank"))
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.activity_icon_rank, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_coin_rule) {
            // Packs the rule URL and a localized title into the intent extras under web_url and
            // actionbar_title.
            val url = ConfigurationManager.NLConfigurations.getUrl("hl.app.hb.rule")
            var bundle = Bundle()
            bundle.putString("web_url", url)
            bundle.putString("actionbar_title", ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.hb.rule"))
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
        activity?.title = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.coins.rank")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        view.findViewById<ViewPager>(R.id.vp_coins).adapter = SectionsPagerAdapter(childFragmentManager)

        // setupWithViewPager builds its tabs from the adapter's getCount and getPageTitle, so the
        // adapter must be attached first, as done above.
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(view.findViewById<ViewPager>(R.id.vp_coins))


    }


    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        private val arrPages = SparseArray<Fragment>()

        override fun getItem(position: Int): Fragment {
            var fragment: Fragment? = arrPages.get(position)
            if (fragment == null) {
                fragment = this@CoinRankFragment.getTabFragment(position)
                arrPages.put(position, fragment)
            }

            return fragment
        }

        override fun getCount(): Int {
            // Two tabs when isSelf is false, because the friends tab is left out.
            return if (isSelf(userInfo)) titles!!.size else 2
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Shifts the index by one when friends is hidden. For a non-self user, position 0
            // reads titles[1] (synthesize) and position 1 reads titles[2] (fastest).
            return titles!![if (!isSelf(userInfo)) (position + 1) else position]
        }
    }

    /**
     * Self user: positions 0, 1 and 2 give friends, synthesize and the fastest pager. Otherwise, 0
     * gives synthesize and 1 gives the fastest pager. Any other position also falls through to the
     * fastest pager.
     */
    private fun getTabFragment(position: Int): Fragment {
        when (position) {
            0 -> return CoinListFragment.getInstance(if (isSelf(userInfo)) SecondActivity.Page.COINS_FRIENDS_RANK else SecondActivity.Page.COINS_SYNTHESIZE_RANK, userInfo)
            1 -> return if (isSelf(userInfo)) CoinListFragment.getInstance(SecondActivity.Page.COINS_SYNTHESIZE_RANK, userInfo) else CoinRankFatestFragment.getInstance(userInfo)
        }

        return CoinRankFatestFragment.getInstance(userInfo)
    }


}
