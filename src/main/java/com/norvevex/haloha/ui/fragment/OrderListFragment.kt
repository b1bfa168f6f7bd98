/*
 * Shows the user's orders in a paged list with pull-to-refresh and an empty-state view. A swipe
 * asks the presenter for page 1, and the presenter answers through response. On a first page,
 * response replaces the adapter data; on a later page, it appends. Both error callbacks stop the
 * refresh spinner and show any non-empty message. Tapping a row opens the order-detail page with
 * the BillInfo stored on that row.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.OrderAdapter
import com.norvevex.haloha.bean.BillInfo
import com.norvevex.haloha.composite.HeaderRecyclerView
import com.norvevex.haloha.presenter.HLView
import com.norvevex.haloha.presenter.OrderListPresenter
import com.norvevex.haloha.response.OrderListResponse
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment

class OrderListFragment : HLBaseMVPFragment<OrderListPresenter>(), HLView, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var orderAdapter: OrderAdapter

    override fun onError(volleyErrorLocaleMsg: String?) {
        showRequestFailed(volleyErrorLocaleMsg)
    }

    override fun onLoadPresenter(): OrderListPresenter = OrderListPresenter()

    override fun onConnectError(message: String?) {
        showRequestFailed(message)
    }

    /**
     * Uses the nullable view because a failure can arrive after the layout is gone; in that case
     * only the message is shown.
     */
    private fun showRequestFailed(message: String?) {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
        if (!message.isNullOrEmpty()) {
            showMessage(message)
        }
    }

    /**
     * Calls requireView, so it must run only after the layout has been inflated.
     */
    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        orderAdapter = OrderAdapter(null)
        requireView().findViewById<HeaderRecyclerView>(R.id.rv_list).adapter = orderAdapter
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)
        // The empty view is inflated against the list with attachToRoot false, and the adapter
        // shows it whenever it holds no items.
        val errorView = LayoutInflater.from(activity).inflate(R.layout.view_error, requireView().findViewById<HeaderRecyclerView>(R.id.rv_list), false)
        errorView.findViewById<TextView>(R.id.tv_error).text = "暂无订单"
        orderAdapter.emptyView = errorView
        // Each row view must carry its BillInfo under R.id.tag_item; rows without that tag do
        // nothing when tapped.
        orderAdapter.setOnItemClickListener { _baseQuickAdapter, _view, _i ->
            val billInfo = _view.getTag(R.id.tag_item) as BillInfo?
            billInfo?.apply {
                SecondActivity.actionStart(activity, SecondActivity.Page.ORDER_DETAIL, this)
            }
        }
    }

    override fun onLoadMoreRequested() {

    }

    /**
     * Always reloads from page 1, so a refresh discards any later pages already shown.
     */
    override fun onRefresh() {
        presenter.getOrderList(1)
    }

    /**
     * Stops the spinner first, so it ends even when the page turns out to be empty.
     */
    override fun response(response: OrderListResponse) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
        // The check is true both for an empty list and for a null list.
        val billInfoArrayList = response.data as ArrayList<BillInfo>?
        if (billInfoArrayList?.isEmpty() == true || billInfoArrayList?.isEmpty() == null) {
            if (response.isFirstPage) {
                orderAdapter.setNewData(null)
            }
            if (response.isLastPage) {
                orderAdapter.loadMoreEnd(true)
            }
            return
        }

        // On a first page, clearing the data before scrolling to position 0 makes the fresh page
        // appear from the top.
        if (response.isFirstPage) {
            orderAdapter.setNewData(null)
            requireView().findViewById<HeaderRecyclerView>(R.id.rv_list).scrollToPosition(0)
            orderAdapter.setNewData(response.data)
        } else {
            orderAdapter.addData(response.data!!)
        }

        // loadMoreEnd(true) follows loadMoreComplete on the last page, which hides the load-more
        // footer instead of showing a no-more-data row.
        orderAdapter.loadMoreComplete()
        if (response.isLastPage) {
            orderAdapter.loadMoreEnd(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        setTitle("我的订单")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_list, container, false)
    }
}
