/*
 * Shows a swipeable set of work detail pages, starting at a position given in the arguments and
 * loading more works as the user nears the end. initViews builds the adapter over the works list
 * from the arguments, adds the page listener and then moves to the start position. onPageSelected
 * asks the presenter for the next page, and response appends the returned works to that same list
 * and refreshes the adapter. Each page is a SpotDetailFragment or a WorkDetailFragment, chosen by
 * the page type read in onCreate.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norvevex.haloha.R
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.presenter.WorkPagerPresenter
import com.norvevex.haloha.presenter.WorkPagerView
import com.norvevex.haloha.response.WorkListResponse
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.ui.widget.video.JiaoVideoView

class WorkDetailPagerFragment : HLBaseMVPFragment<WorkPagerPresenter>(), WorkPagerView {

    /**
     * Page type from arguments; it decides which detail fragment each page uses.
     */
    lateinit var pager: SecondActivity.Page
    /**
     * The same list object the adapter reads, so works appended in response become new pages.
     */
    var works: ArrayList<Work>? = null
    private var category: String? = null
    private var position: Int = 1
    private var page: Int = 1
    override fun onLoadPresenter(): WorkPagerPresenter = WorkPagerPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the argument is absent.
        pager = arguments?.getSerializable("hl.key.page") as SecondActivity.Page
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_work_pager, container, false)
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        works = arguments?.getParcelableArrayList("nl.key.parcelable.array")

        this.view!!.findViewById<ViewPager>(R.id.vp_works).adapter = SectionsPagerAdapter(childFragmentManager,works!!)

        position = arguments!!.getInt("position")
        intEvent()
        // Set after the listener is added, so moving to a start position near the end can request
        // more works right away.
        this.view!!.findViewById<ViewPager>(R.id.vp_works).currentItem = position
    }

    fun intEvent() {

        view!!.findViewById<ViewPager>(R.id.vp_works).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                val currentItem = view!!.findViewById<ViewPager>(R.id.vp_works).currentItem
                val adapter = view!!.findViewById<ViewPager>(R.id.vp_works).adapter
                // Fires on the second-to-last page or beyond. With 20 works, selecting index 18
                // or 19 requests more.
                if (adapter != null && currentItem >= adapter.count - 2) {
                    presenter.getNextPage()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

    }

    override fun response(workListResponse: WorkListResponse) {
        val workArr = workListResponse.data


        // Null or empty data leaves the pages as they are.
        if (workArr != null && workArr.size != 0) {
            works?.addAll(workArr)
            view!!.findViewById<ViewPager>(R.id.vp_works).adapter?.notifyDataSetChanged()
        }

    }

    override fun onError(volleyErrorLocaleMsg: String?) {

    }

    override fun onConnectError(message: String?) {

    }

    inner class SectionsPagerAdapter(fm: FragmentManager , private val arrWorks: ArrayList<Work>) : FragmentStatePagerAdapter(fm) {


        override fun getItem(position: Int): Fragment {
            // Reads the live list, so appended works can be paged to after notifyDataSetChanged.
            val work: Work = arrWorks[position]
            return getTabFragment(work)
        }

        override fun getCount(): Int = arrWorks.size

        /**
         * Works are only appended, so existing pages keep their positions on notifyDataSetChanged
         * and appended works show as new pages.
         */
        override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_UNCHANGED

    }

    override fun onBackPressed(): Boolean {
        // Returns only what JiaoVideoView.backPress reports, without calling the base
        // implementation.
        return JiaoVideoView.backPress()
    }

    private fun getTabFragment(work: Work): Fragment {
        if (isSpot()){
            return SpotDetailFragment.getInstance(work)
        }
        return WorkDetailFragment.getInstance(work)
    }

    /**
     * Identity check against the spotlight list page; any other page type gives work detail pages.
     */
    private fun isSpot(): Boolean = SecondActivity.Page.SPOT_LIGHT_WORK_LIST_PAGER === pager

}
