/*
 * Shows a paged list of works in a swipe-to-refresh recycler view, with loading driven by a
 * presenter and results returned through the SpotLightView callbacks. A pull-down calls
 * presenter.refresh and the adapter's load-more trigger calls loadNextPage.
 * response(WorkListResponse) then replaces or appends rows and sets the load-more footer state.
 * onClick keeps the tapped row's Work in spotlight, and onSpotLiked and onBusEvent later patch
 * that object and redraw its row. The fragment is registered with RxBus from onCreate until
 * onDestroy.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.SpotLightAdapter
import com.norvevex.haloha.application.manager.AuthenticationManager
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.composite.HeaderRecyclerView
import com.norvevex.haloha.presenter.SpotLightPresenter
import com.norvevex.haloha.presenter.SpotLightView
import com.norvevex.haloha.response.CollectionResponse
import com.norvevex.haloha.response.WorkListResponse
import com.norvevex.haloha.response.WorkResponse
import com.norvevex.haloha.ui.activity.LoginActivity
import com.norvevex.haloha.ui.activity.ProfileActivity
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.utils.SimpleDialogUtils
import com.velrinix.engine.application.manager.ConfigurationManager

import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe

class SpotLightListFragment : HLBaseMVPFragment<SpotLightPresenter>(), SpotLightView, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {
    private var spotLightAdapter: SpotLightAdapter? = null
    private var vEmpty: View? = null
    /**
     * The Work behind the last clicked row. Its row is found again with indexOf, so the redraw
     * only happens while the adapter's list still contains it.
     */
    var spotlight: Work? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_coin_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.spot.light"))
    }

    override fun hideLoading() {
        super.hideLoading()
        // Stops the pull-to-refresh spinner. getView()!! throws if this runs after the view is
        // gone.
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
    }

    override fun onLoadPresenter(): SpotLightPresenter? {
        return SpotLightPresenter()
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)
        // The adapter starts with no data, and vLoading fills the empty view until the first page
        // arrives. vEmpty replaces it only when a page comes back empty.
        spotLightAdapter = SpotLightAdapter(null)
        spotLightAdapter?.setOnLoadMoreListener(this, getView()!!.findViewById<HeaderRecyclerView>(R.id.rv_list))
        (getView()!!.findViewById<HeaderRecyclerView>(R.id.rv_list).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        spotLightAdapter?.setOnItemClickListener(this)
        getView()!!.findViewById<HeaderRecyclerView>(R.id.rv_list).adapter = spotLightAdapter
        vEmpty = LayoutInflater.from(activity).inflate(R.layout.view_error, getView()!!.findViewById<HeaderRecyclerView>(R.id.rv_list), false)
        val vLoading = LayoutInflater.from(activity).inflate(R.layout.view_loading, getView()!!.findViewById<HeaderRecyclerView>(R.id.rv_list), false)
        spotLightAdapter?.emptyView = vLoading
    }

    override fun onLoadMoreRequested() {
        presenter.loadNextPage()
    }

    override fun onRefresh() {
        presenter.refresh()
    }

    override fun onConnectError(message: String) {
        showMessage(message)
        // Marks the pending load-more as failed so the footer can be tapped to retry.
        spotLightAdapter?.loadMoreFail()
    }

    override fun response(response: WorkListResponse) {
        // An empty page on the first request clears the list and shows vEmpty. For example,
        // isFirstPage and isLastPage both true with 0 items gives an empty list, the error view
        // and an ended footer.
        if (response.data == null || response.data?.size == 0) {
            if (response.isFirstPage) {
                spotLightAdapter?.setNewData(null)
            }
            spotLightAdapter?.emptyView = vEmpty
            if (response.isLastPage) {
                spotLightAdapter?.loadMoreEnd(true)
            } else {
                spotLightAdapter?.loadMoreComplete()
            }
            return
        }
        if (response.isFirstPage) {
            spotLightAdapter?.setNewData(response.data)
        } else {
            spotLightAdapter?.addData(response.data)
        }
        // Completes the current load first, then ends paging if the server marks this page as the
        // last.
        spotLightAdapter?.loadMoreComplete()
        if (response.isLastPage) {
            spotLightAdapter?.loadMoreEnd(true)
        }
    }

    override fun response(response: WorkResponse?) {

    }

    override fun onFavoriteResponse(response: CollectionResponse?, work: Work?) {

    }

    override fun onSpotLiked(spot: Work) {
        spotlight?.likes_flag = spot.likes_flag
        spotlight?.likes = spot.likes
        val indexOf = spotLightAdapter?.data?.indexOf(spotlight)
        // This is null only if the adapter or its data is null, and then it throws. It is -1 when
        // spotlight is no longer in the list, and then no row is notified.
        val i = indexOf ?: throw NullPointerException()
        if (i >= 0) {
            spotLightAdapter?.notifyItemChanged(i)
        }
    }

    override fun onClick(v: View?) {
        // spotlight is replaced before the branch, so it changes on any click. The cast throws if
        // v or its tag_item is null.
        spotlight = v?.getTag(R.id.tag_item) as Work
        when (v!!.id) {
            R.id.ll_like -> {
                if (AuthenticationManager.HLAccess.hasLogined())
                    // The current selected state is passed as the like state, and the result comes
                    // back through onSpotLiked.
                    presenter.likeWork(spotlight, v.isSelected)
                else
                    LoginActivity.actionStart(activity)
            }
            R.id.fl_share -> {
                SimpleDialogUtils.showShareDialog(activity, spotlight)
            }
            R.id.item_spot -> {
                val spotWork = v.getTag(R.id.tag_item) as Work
                // isProfile chooses between opening a profile and opening the spot work list page.
                if (spotWork.isProfile) {
                    ProfileActivity.actionStart(activity!!, spotWork)
                } else {
                    SecondActivity.actionStart(activity, SecondActivity.Page.PAGE_SPOT_WORK_LIST, spotWork)
                }
            }
        }
    }

    @Subscribe
    fun onBusEvent(bus: RxBusPassenger) {
        val passenger = bus.getPassenger()
        when {
            // Only browser-count events carrying a Work are handled. spotLightAdapter!! throws if
            // such an event arrives before initViews.
            bus.getType() == RxBusPassenger.RxBusType.WORK_BROWSER && passenger is Work -> {
                spotlight?.broswers = passenger.broswers
                val indexOf = spotLightAdapter!!.data.indexOf(spotlight)
                if (indexOf >= 0) {
                    spotLightAdapter?.notifyItemChanged(indexOf)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so the bus stops delivering events to a destroyed fragment.
        RxBus.get().unRegister(this)
    }
}
