/*
 * Shows the exchangeable goods in a paged list with pull-to-refresh, plus a menu item that opens
 * the order list. The presenter delivers each page to response(). A first page replaces the list
 * and scrolls it to the top, later pages are appended, and a last page ends load-more. Tapping a
 * row reads the Good stored in the row view's tag and opens its detail screen. The screen title is
 * set in onCreate from the localization lookup.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.GoodAdapter
import com.norvevex.haloha.bean.Good
import com.norvevex.haloha.composite.HeaderRecyclerView
import com.norvevex.haloha.presenter.ExchangePresentPresenter
import com.norvevex.haloha.presenter.HLView
import com.norvevex.haloha.response.GoodListResponse
import com.norvevex.haloha.ui.activity.GoodDetailActivity
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.velrinix.engine.application.manager.ConfigurationManager

class GoodListFragment : HLBaseMVPFragment<ExchangePresentPresenter>(), HLView, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Assigned in initViews. A response arriving before initViews would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var goodAdapter: GoodAdapter

    override fun onLoadPresenter() = ExchangePresentPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true)
        setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("exchangePresent"))
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.fragment_good_list, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            // Only the order-list item is handled here. The return value is still whatever the
            // superclass reports.
            if (item.itemId == R.id.action_my_order) {
                SecondActivity.actionStart(activity, SecondActivity.Page.ORDER_LIST)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exchange_present, container, false)
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        // The adapter starts with no data and is filled only by response().
        goodAdapter = GoodAdapter(null)
        requireView().findViewById<HeaderRecyclerView>(R.id.rv_list).adapter = goodAdapter
        goodAdapter.setOnLoadMoreListener(this, requireView().findViewById<HeaderRecyclerView>(R.id.rv_list))
        goodAdapter.setOnItemClickListener { _, itemView, _ ->
            val good = itemView.getTag(R.id.tag_item) as Good
            GoodDetailActivity.actionStart(activity, good)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            // Refreshing only asks the presenter. The spinner is switched off in response().
            presenter.refresh()
        }
    }

    override fun response(response: GoodListResponse) {

        // The spinner is cleared on every response, whether or not it carries data.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false

        // The data must be an ArrayList, or this cast throws. A null or zero-size page takes the
        // else branch.
        if (response.data != null && (response.data as ArrayList<Good>).size != 0) {
            if (response.isFirstPage) {

                // Emptying the list and scrolling to position 0 before setting the first page
                // makes the replaced list start at its top, not at the old scroll offset.
                goodAdapter.setNewData(null)
                requireView().findViewById<HeaderRecyclerView>(R.id.rv_list).scrollToPosition(0)
                goodAdapter.setNewData(response.data)

            } else {
                goodAdapter.addData(response.data)
            }
            goodAdapter.loadMoreComplete()
            if (response.isLastPage) {
                // Passing true hides the load-more footer instead of showing an end marker.
                goodAdapter.loadMoreEnd(true)
            }
        } else {
            // An empty first page clears the list, while an empty later page keeps the items
            // already shown. For example, an empty last page 3 leaves the list unchanged and ends
            // load-more.
            if (response.isFirstPage) {
                goodAdapter.setNewData(null)
            }
            if (response.isLastPage) {
                goodAdapter.loadMoreEnd(true)
            }
        }
    }

    override fun onConnectError(message: String?) {
    }

    override fun onError(volleyErrorLocaleMsg: String?) {

    }

    override fun onLoadMoreRequested() {

    }
}
