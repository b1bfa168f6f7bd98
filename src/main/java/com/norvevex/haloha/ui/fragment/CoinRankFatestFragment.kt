/*
 * Shows a three-page pager of coin lists for one user, with month, week and day labels acting as
 * tabs. The UserInfo given to getInstance travels through the fragment arguments into onCreate,
 * and from there into each page's CoinListFragment. Label and page stay in step both ways: a label
 * click moves the pager, and a page change reselects the label. Position 0 is month, 1 is week and
 * 2 is day.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvevex.haloha.R
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment
import com.velrinix.engine.application.manager.ConfigurationManager

class CoinRankFatestFragment : HLBaseFragment(), View.OnClickListener {

    /**
     * Read from the arguments in onCreate and passed unchanged to every page fragment.
     */
    private var userInfo: UserInfo? = null

    companion object {
        /**
         * Stores the UserInfo under the same key that onCreate reads, so the two key strings must
         * stay identical.
         */
        fun getInstance(usageInfo: UserInfo?): Fragment {
            val bundle = Bundle()
            bundle.putParcelable("nl.key.parcelable", usageInfo)
            val fragment = CoinRankFatestFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        userInfo = bundle?.getParcelable("nl.key.parcelable")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_coin_fatest_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_rank_day).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.latest.day")
        view.findViewById<TextView>(R.id.tv_rank_week).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.latest.week")
        view.findViewById<TextView>(R.id.tv_rank_month).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.latest.month")
        // Month is preselected because the pager opens on page 0. The page-change listener is only
        // added later in initEvent, so it never reports that first page.
        view.findViewById<TextView>(R.id.tv_rank_month).isSelected = true

        view.findViewById<ViewPager>(R.id.vp_coins).adapter = SectionsPagerAdapter(childFragmentManager)

        initEvent()
    }


    /**
     * Runs from onViewCreated, after the fragment's view has been set, so the view!! lookups here
     * find it.
     */
    private fun initEvent() {
        view!!.findViewById<TextView>(R.id.tv_rank_month).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_rank_week).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_rank_day).setOnClickListener(this)

        view!!.findViewById<ViewPager>(R.id.vp_coins).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Clears all labels first so that only the new page's label ends up selected. getCount
            // keeps position within 0 to 2.
            override fun onPageSelected(position: Int) {
                unSelectAllBtn()
                when (position) {
                    0 -> view!!.findViewById<TextView>(R.id.tv_rank_month).isSelected = true
                    1 -> view!!.findViewById<TextView>(R.id.tv_rank_week).isSelected = true
                    2 -> view!!.findViewById<TextView>(R.id.tv_rank_day).isSelected = true
                }
            }

        })
    }

    /**
     * Marks the clicked label, then moves the pager. If the page changes, onPageSelected reselects
     * that same label, so both paths end in the same state. If the label belongs to the page
     * already shown, the selection made here still covers it.
     */
    override fun onClick(v: View?) {
        unSelectAllBtn()
        v?.isSelected = true
        when (v?.id) {

            R.id.tv_rank_month -> view!!.findViewById<ViewPager>(R.id.vp_coins).currentItem = 0
            R.id.tv_rank_week -> view!!.findViewById<ViewPager>(R.id.vp_coins).currentItem = 1
            R.id.tv_rank_day -> view!!.findViewById<ViewPager>(R.id.vp_coins).currentItem = 2
        }
    }


    /**
     * Resets selection on all three labels; each caller then selects the single active one.
     */
    fun unSelectAllBtn() {
        view!!.findViewById<TextView>(R.id.tv_rank_day).isSelected = false
        view!!.findViewById<TextView>(R.id.tv_rank_month).isSelected = false
        view!!.findViewById<TextView>(R.id.tv_rank_week).isSelected = false

    }

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Caches page fragments by position, so repeated getItem calls for a position return the
         * same instance.
         */
        private val arrPages = SparseArray<Fragment>()

        override fun getItem(position: Int): Fragment {
            var fragment: Fragment? = arrPages.get(position)
            if (fragment == null) {
                fragment = this@CoinRankFatestFragment.getTabFragment(position)
                arrPages.put(position, fragment)
            }

            return fragment
        }

        override fun getCount(): Int {
            return 3
        }


    }

    /**
     * Maps 0 to month and 1 to week; every other position, including 2, falls through to the day
     * list.
     */
    private fun getTabFragment(position: Int): Fragment {
        when (position) {
            0 -> return CoinListFragment.getInstance(SecondActivity.Page.COINS_LATEST_MONTH, userInfo)
            1 -> return CoinListFragment.getInstance(SecondActivity.Page.COINS_LATEST_WEEK, userInfo)
        }
        return CoinListFragment.getInstance(SecondActivity.Page.COINS_LATEST_DAY, userInfo)
    }

}
