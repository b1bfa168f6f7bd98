/*
 * Shows the works of one spotlight as a paged list, with a header row holding the spotlight's
 * title and popularity. Pull-to-refresh and load-more call SpotLightWorkListPresenter, which
 * reports back through the WorksListView callbacks. A row click stores its work in `item`, and the
 * later like, favorite and comment results update that work and redraw its row. Adapter positions
 * sit one above data indexes because of the header. RxBus registration in onCreate is paired with
 * unregistration in onDestroy, and the share menu shares the spotlight itself.
 */
package com.norvevex.haloha.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.SpotWorkAdapter
import com.norvevex.haloha.application.manager.AuthenticationManager
import com.norvevex.haloha.bean.Comment
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.bean.WorkCollection
import com.norvevex.haloha.composite.HeaderRecyclerView
import com.norvevex.haloha.presenter.SpotLightWorkListPresenter
import com.norvevex.haloha.presenter.WorksListView
import com.norvevex.haloha.response.CollectionResponse
import com.norvevex.haloha.response.WorkListResponse
import com.norvevex.haloha.ui.activity.CommentsActivity
import com.norvevex.haloha.ui.activity.LoginActivity
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.utils.SimpleDialogUtils
import com.velrinix.engine.application.manager.ConfigurationManager

import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe

class SpotLightWorkListFragment : HLBaseMVPFragment<SpotLightWorkListPresenter>(), WorksListView, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    /**
     * Empty page: the list is cleared only if it is the first page, and the error view becomes the
     * empty view. A non-empty page replaces the data when it is the first page and is appended
     * otherwise. Example: a first page with no items and isLastPage true clears the list, shows
     * vEmpty and ends load-more.
     */
    override fun response(workListResponse: WorkListResponse) {
        if (workListResponse.data == null || workListResponse.data!!.size == 0) {
            if (workListResponse.isFirstPage) {
                spotLightAdapter?.setNewData(null)
            }
            // Replaces the loading view set in initViews, so the loading view is not shown again
            // after the first response.
            spotLightAdapter?.emptyView = vEmpty
            if (workListResponse.isLastPage) {
                spotLightAdapter?.loadMoreEnd(true)
            } else {
                spotLightAdapter?.loadMoreComplete()
            }
        } else {
            if (workListResponse.isFirstPage) {
                spotLightAdapter?.setNewData(null)
                spotLightAdapter?.setNewData(workListResponse.data)
            } else {
                spotLightAdapter?.addData(workListResponse.data!!)
            }
            spotLightAdapter?.loadMoreComplete()
            if (workListResponse.isLastPage) {
                // Called after loadMoreComplete so the last page still ends paging; true asks the
                // adapter to hide the end footer.
                spotLightAdapter?.loadMoreEnd(true)
            }
        }
    }

    /**
     * Copies the like flag and count onto `item`, the last clicked work, not onto the passed work.
     * The row is redrawn and `item` is broadcast as WORK_LIKE. Example: `item` at data index 3
     * redraws adapter row 4.
     */
    override fun onWorkLiked(work: Work) {
        item?.likes_flag = work.likes_flag
        item?.likes = work.likes
        val position = spotLightAdapter?.data?.indexOf(item)!!
        // adapter positions are shifted by the header view
        if (position >= 0) {
            spotLightAdapter?.notifyItemChanged(position + 1)
        }
        val passenger = RxBusPassenger(RxBusPassenger.RxBusType.WORK_LIKE, item)
        RxBus.get().send(passenger)
    }

    override fun onWorkDeleted(work: Work?) {}

    /**
     * On success the favorite flag is set to 1 or 0 from the response data. On failure a localized
     * message is looked up by the response code.
     */
    override fun onFavoriteResponse(response: CollectionResponse?, work: Work?) {
        if (response != null && response.isSuccess) {
            if (response.data != null && response.data!!.isFavorite()) {
                item?.favorites_flag = 1
            } else {
                item?.favorites_flag = 0
            }
            val position = spotLightAdapter?.data?.indexOf(item)!!
            if (position >= 0) {
                spotLightAdapter?.notifyItemChanged(position + 1)
            }
        } else {
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString(response?.code))
        }
    }

    override fun onConnectError(message: String) {
        showMessage(message)
        // Marks the pending load-more as failed so the footer leaves its loading state.
        spotLightAdapter?.loadMoreFail()
    }

    override fun moveSuccess(position: Int) {

    }

    /**
     * Work from the last row click, set in onClick. The like, favorite and comment callbacks all
     * write to it. It is null until a row is clicked.
     */
    var item: Work? = null
    private var page: SecondActivity.Page? = null
    override fun onRefresh() {
        presenter.refresh()
    }

    private var spotLightAdapter: SpotWorkAdapter? = null
    /**
     * Spotlight passed in the arguments. It fills the header title and popularity and is what the
     * share menu item shares.
     */
    private var spotlight: Work? = null
    /**
     * Error view, created in initViews and shown by response when a page has no items.
     */
    private var vEmpty: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Paired with unRegister in onDestroy, so CollectionUpdate receives events for the whole
        // fragment lifetime.
        RxBus.get().register(this)
        spotlight = arguments?.getParcelable("nl.key.parcelable")
        page = arguments?.getSerializable("hl.key.page") as SecondActivity.Page
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_coin_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("Haloha专题")
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // The menu is cleared first so that only the share item is inflated into it.
        menu!!.clear()
        inflater!!.inflate(R.menu.menu_share, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.action_share) {
            SimpleDialogUtils.showShareDialog(activity, spotlight)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun hideLoading() {
        super.hideLoading()
        (requireView().findViewById(R.id.swipeLayout) as SwipeRefreshLayout?)?.isRefreshing = false
    }

    override fun onLoadPresenter(): SpotLightWorkListPresenter? {
        return SpotLightWorkListPresenter()
    }

    /**
     * Creates the adapter with no data and ties load-more to the list. A header is added from the
     * spotlight, and the loading view is the first empty view until response swaps in vEmpty.
     */
    override fun initViews(view: View, savedInstanceState: Bundle?) {
        (requireView().findViewById(R.id.swipeLayout) as SwipeRefreshLayout).setOnRefreshListener(this)
        spotLightAdapter = SpotWorkAdapter(null)
        spotLightAdapter?.setOnLoadMoreListener(this, requireView().findViewById(R.id.rv_list) as HeaderRecyclerView)
        val headerView = LayoutInflater.from(activity).inflate(R.layout.item_spot_header, requireView().findViewById(R.id.rv_list) as HeaderRecyclerView?, false)
        val title = headerView.findViewById<TextView>(R.id.tv_title)
        title.text = spotlight?.stitle
        val browser = headerView.findViewById<TextView>(R.id.tv_browser)
        // Popularity label prefix followed by the spotlight's browse count.
        browser.text = "人气：" + spotlight?.broswers
        spotLightAdapter?.setHeaderView(headerView)
        spotLightAdapter?.setOnItemClickListener(this)
        (requireView().findViewById(R.id.rv_list) as HeaderRecyclerView).setAdapter(spotLightAdapter)
        val loadingView = LayoutInflater.from(activity).inflate(R.layout.view_loading, requireView().findViewById(R.id.rv_list) as HeaderRecyclerView?, false)
        vEmpty = LayoutInflater.from(activity).inflate(R.layout.view_error, requireView().findViewById(R.id.rv_list) as HeaderRecyclerView?, false)
        spotLightAdapter?.emptyView = loadingView
        val itemAnimator = (requireView().findViewById(R.id.rv_list) as HeaderRecyclerView).itemAnimator
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    override fun onLoadMoreRequested() {
        presenter.loadNextPage()
    }

    /**
     * The clicked view must carry a Work under R.id.tag_item. It is stored in `item` before
     * dispatching on the view id, so presenter results later apply to this work.
     */
    override fun onClick(v: View?) {
        val tag = v?.getTag(R.id.tag_item)
        item = tag as Work

        when (v!!.id) {
            R.id.item_work -> {
                val bundle = Bundle()
                bundle.putString("category", item?.sid)
                val position = spotLightAdapter?.data?.indexOf(item)!!
                bundle.putInt("position", position)
                // The pager screen receives the whole loaded list and the clicked work's index
                // within it.
                bundle.putParcelableArrayList("nl.key.parcelable.array", spotLightAdapter?.data as java.util.ArrayList<out Parcelable>)
                SecondActivity.actionStart(activity, SecondActivity.Page.SPOT_LIGHT_WORK_LIST_PAGER, bundle)
            }
            R.id.iv_share -> {
                sendEvent("share")
                SimpleDialogUtils.showShareDialog(activity, item)
            }
            R.id.iv_story -> {
                if (!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(activity)
                    return
                }
                sendEvent("favorite")
                // A selected story icon means the work is already a favorite. Removal asks for
                // confirmation first, while adding is done directly.
                if (v.isSelected) {
                    showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"), ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice.unstory"), DialogInterface.OnClickListener { dialog, which -> presenter.removeFromFavorite(item) }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), DialogInterface.OnClickListener { dialog, which -> }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"))
                } else {
                    presenter.addToFavorite(item)
                }
            }
            R.id.ll_comment -> {
                if (AuthenticationManager.HLAccess.hasLogined()) {
                    CommentsActivity.actionStart(activity, item)
                } else {
                    LoginActivity.actionStart(activity)
                }
            }
            R.id.ll_like -> {
                if (AuthenticationManager.HLAccess.hasLogined()) {
                    sendEvent("discovery_work_like")
                    // The current selected state tells the presenter whether this is a like or an
                    // unlike.
                    presenter.likeWork(item, v.isSelected)
                } else {
                    LoginActivity.actionStart(activity)
                }
            }
            else -> {
            }
        }
    }

    /**
     * COLLECTION_UPDATE sets `item`'s favorite flag and redraws the whole list. WORK_COMMNET
     * copies the comment count onto `item`. WORK_BROWSER finds the sent work in the list and
     * copies its browse count.
     */
    @Subscribe
    fun CollectionUpdate(bus: RxBusPassenger) {
        val passenger = bus.passenger
        if (bus.type == RxBusPassenger.RxBusType.COLLECTION_UPDATE && passenger is WorkCollection) {
            item?.setFavoriets_flag(if (passenger.isFavorite) 1 else 0)
            val position = spotLightAdapter?.data?.indexOf(item)!!
            if (position >= 0) {
                spotLightAdapter?.notifyDataSetChanged()
            }
        } else if (bus.type == RxBusPassenger.RxBusType.WORK_COMMNET && passenger is Comment) {
            val position = spotLightAdapter?.data?.indexOf(item)!!
            if (position >= 0) {
                item?.comments = passenger.getCount()
                spotLightAdapter?.notifyItemChanged(position + 1)
            }
        } else if (bus.type == RxBusPassenger.RxBusType.WORK_BROWSER && passenger != null && passenger is Work) {
            val position = spotLightAdapter?.data?.indexOf(passenger)!!
            if (position >= 0) {
                // The count is written to the list's own element at the index returned by indexOf,
                // not to the sent object.
                spotLightAdapter!!.data[position].broswers = passenger.broswers
                spotLightAdapter?.notifyItemChanged(position + 1)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops bus delivery to this fragment, matching the register call in onCreate.
        RxBus.get().unRegister(this)
    }
}
