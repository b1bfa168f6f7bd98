/*
 * Shows a user's work collections in a two-column grid with pull-to-refresh. The owner can also
 * add, open, edit, set the cover of, reorder or delete collections. The presenter fetches the list
 * and performs deletes, and reports back through onResponse with an action string. RxBus events
 * from other screens either patch the adapter in place or trigger a fresh fetch. The collection
 * last long-pressed is kept in a field, so the delete response and later update events know which
 * item to change. RxBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.norvevex.haloha.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView

import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.StudioCollectionAdapter
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.assist.isSelf
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.bean.WorkCollection
import com.norvevex.haloha.presenter.PortfolioPresenter
import com.norvevex.haloha.presenter.PortfolioView
import com.norvevex.haloha.response.CollectionListResponse
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.activity.StudioCollectionListActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization

import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe

class PortfolioFragment : HLBaseMVPFragment<PortfolioPresenter>(), PortfolioView {

    private var userInfo: UserInfo? = null
    /**
     * Set by a long press on a collection. The "del" response removes this item, and the update
     * event copies a new cover, name and description into it, so both act on whichever item was
     * long-pressed last.
     */
    private var workCollection: WorkCollection? = null
    private lateinit var header: View
    private lateinit var studioCollectionAdapter: StudioCollectionAdapter

    override fun onResponse(response: CollectionListResponse?, action: String?) {
        // A response can arrive after the view is gone; without this check the !! below would
        // throw.
        if (view?.findViewById<View>(R.id.swipeLayout) == null) {
            return
        }
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
        when (action) {
            "list" -> studioCollectionAdapter.setNewData(response?.data)
            "del" -> {
                // Removes the long-pressed item locally instead of reloading, then broadcasts
                // STUDIO_SEQ. This fragment's own onRxbusData also handles STUDIO_SEQ by fetching
                // the list again.
                studioCollectionAdapter.data.remove(workCollection)
                studioCollectionAdapter.notifyDataSetChanged()
                RxBus.get().send(RxBusPassenger(RxBusPassenger.RxBusType.STUDIO_SEQ, workCollection))
            }
            else -> {
            }
        }
    }

    override fun onConnectError(message: String) {
        // The refresh spinner is stopped only while the view exists, but the message is shown
        // either way.
        if (view?.findViewById<View>(R.id.swipeLayout) != null) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
        }
        showMessage(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unregistered in onDestroy, so bus events reach onRxbusData for the whole fragment
        // lifetime, not just while the view exists.
        RxBus.get().register(this)
        // Read with the same key that getInstance writes. isSelf on this user decides whether the
        // add header and long-press menu are offered.
        userInfo = arguments?.getParcelable("nl.key.parcelable")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_portfolio, container, false)
    }

    override fun onLoadPresenter(): PortfolioPresenter? {
        return PortfolioPresenter()
    }

    override fun initViews(contentView: View, savedInstanceState: Bundle?) {

        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            presenter.getCollectionList()
        }
        studioCollectionAdapter = StudioCollectionAdapter(ArrayList())

        // A position tag of -1 marks the "add collection" entry
        studioCollectionAdapter.setOnItemClickListener {
            // Only an explicit -1 tag opens the add screen. A missing tag or any other value, such
            // as 3, is treated as a real collection and opens its list screen with the tagged
            // WorkCollection.
            val position = it.getTag(R.id.tag_position) as Int?
            if (position == null || position != -1) {
                val workCollection = it.getTag(R.id.tag_item) as WorkCollection
                StudioCollectionListActivity.actionStart(activity, userInfo, workCollection)
            } else {
                SecondActivity.actionStart(activity, SecondActivity.Page.ADD_STUDIO_COLLECTION)
            }
        }
        studioCollectionAdapter.setOnLongClickListener {
            val position = it.getTag(R.id.tag_position) as Int?
            if (position == null || position != -1) {

                workCollection = it.getTag(R.id.tag_item) as WorkCollection
                // The menu is offered only on the user's own portfolio. The lambda still returns
                // true, so the long press is consumed either way.
                if (userInfo.isSelf()) {
                    showPupMenu(it, workCollection)
                }
            }
            true
        }

        view!!.findViewById<RecyclerView>(R.id.rv_list).layoutManager = GridLayoutManager(activity, 2)
        view!!.findViewById<RecyclerView>(R.id.rv_list).adapter = studioCollectionAdapter

        // The add card is part of the layout, not an adapter item, and it is hidden when viewing
        // someone else's portfolio.
        header = contentView.findViewById(R.id.card_item)
        header.setOnClickListener {
            SecondActivity.actionStart(activity, SecondActivity.Page.ADD_STUDIO_COLLECTION)
        }
        header.findViewById<TextView>(R.id.tv_add).text = NLLocalization.getString("addStudioCollection")
        if (!userInfo.isSelf()) {
            header.visibility = View.GONE
        }
        // Initial load. Later loads come from swipe-to-refresh and from bus events.
        presenter.getCollectionList()
    }

    @Subscribe
    fun onRxbusData(data: RxBusPassenger) {
        val item = data.passenger

        if (data.type == RxBusPassenger.RxBusType.ADD_STUDIO_COLLECTION) {
            if (item is WorkCollection) {
                // New collections are inserted at the top without another server request.
                studioCollectionAdapter.addData(0, item)
                studioCollectionAdapter.notifyDataSetChanged()
            }
        } else if (data.type == RxBusPassenger.RxBusType.UPDATE_STUDIO_COLLECTION) {
            if (item is WorkCollection) {
                // Applies the edit to the last long-pressed item, since the edit screen is opened
                // from that item's menu. If nothing was long-pressed, only the redraw happens.
                workCollection?.let {
                    workCollection!!.cover = item.cover
                    workCollection!!.pname = item.pname
                    workCollection!!.pdesc = item.pdesc
                }
                studioCollectionAdapter.notifyDataSetChanged()
            }
        } else if (data.type == RxBusPassenger.RxBusType.COLLECTION_DELETE) {
            if (item is WorkCollection) {
                // Deletion from another screen triggers a full reload rather than a local removal.
                presenter.getCollectionList()
            }
        } else if (data.type == RxBusPassenger.RxBusType.STUDIO_SEQ) {
            presenter.getCollectionList()
        }
    }

    private fun showPupMenu(view: View, item: WorkCollection?) {
        val popup = PopupMenu(activity, view)
        popup.menuInflater.inflate(R.menu.pup_menu_work, popup.menu)
        popup.menu.findItem(R.id.action_edit).setTitle(NLLocalization.getString("modify"))
        // Set-cover and sequence entries are added in code, while the inflated move entry is
        // hidden below.
        popup.menu.add(0, R.id.action_set_cover, 0, NLLocalization.getString("setCover"))
        popup.menu.add(0, R.id.action_sequence, 0, NLLocalization.getString("sequence"))
        val move = popup.menu.findItem(R.id.action_move)
        move.isVisible = false

        popup.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_delete -> showPupwindowDelete(item)
                R.id.action_edit -> SecondActivity.actionStart(activity, SecondActivity.Page.UPDATE_STUDIO_COLLECTION, item)
                // The cover screen gets the logged-in user from ShareDataManager, not this
                // portfolio's userInfo.
                R.id.action_set_cover -> SecondActivity.actionStart(activity, SecondActivity.Page.SELECT_COVER, ShareDataManager.getDefault().userInfo, item)
                R.id.action_sequence -> {
                    val bundle = Bundle()
                    // The sequence screen receives a fixed position of 1 and the studio info from
                    // ShareDataManager, not the chosen item.
                    bundle.putInt("position", 1)
                    bundle.putParcelable("nl.key.parcelable", ShareDataManager.getDefault().studioInfo)
                    SecondActivity.actionStart(activity, SecondActivity.Page.STUDIO_SEQUENCE, bundle)
                }
                else -> {
                }
            }
            true
        }
        popup.show()
    }

    private fun showPupwindowDelete(item: WorkCollection?) {
        val deleteWorkCollection = NLLocalization.getString("deleteWorkCollectionNotice")
        // Only the confirm button calls deleteWorkCollection. The presenter's "del" response then
        // removes the item in onResponse; cancel does nothing.
        showAlertDialog(NLLocalization.getString("hl.ui.notice"), deleteWorkCollection,
                DialogInterface.OnClickListener { dialog, which -> presenter.deleteWorkCollection(item) },
                NLLocalization.getString("hl.ui.ok"),
                DialogInterface.OnClickListener { dialog, which -> },
                NLLocalization.getString("hl.ui.cancel"))
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unRegister(this)
    }

    companion object {
        /**
         * Puts userInfo under the key onCreate reads back. A null user leaves userInfo null, and
         * isSelf is then called on that null value.
         */
        fun getInstance(userInfo: UserInfo?): Fragment {
            val bundle = Bundle()
            bundle.putParcelable("nl.key.parcelable", userInfo)
            val fragment = PortfolioFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
