/*
 * Shows a studio's master works as a paged list with pull-to-refresh and load-more, with
 * DemeanourPresenter doing the fetching. getInstance puts the StudioInfo in the arguments,
 * onCreate reads it back and registers with RxBus, and onDestroy unregisters. initViews builds the
 * adapter and the "add" card, then starts the first load. Presenter results return through
 * onResponse tagged "list" or "del", while RxBus events append new works, patch an edited work, or
 * trigger a reload.
 */
package com.norvevex.haloha.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.MasterWorkAdapter
import com.norvevex.haloha.assist.isSelf
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.StudioInfo
import com.norvevex.haloha.bean.SubmitWorkSign
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.presenter.DemeanourPresenter
import com.norvevex.haloha.presenter.DemeanourView
import com.norvevex.haloha.response.CollectionListResponse
import com.norvevex.haloha.response.WorkListResponse
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.utils.UIUtils
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization
import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe
import kotlinx.android.synthetic.main.fragment_master_work.*
import kotlinx.android.synthetic.main.header_add_media.view.*

class MasterWorkListFragment : HLBaseMVPFragment<DemeanourPresenter>(), DemeanourView {


    // Comes from the arguments in onCreate and may be null, in which case isSelf receives a null
    // haloha_id.
    private var studioInfo: StudioInfo? = null
    // Set on an item child click, then matched by the "del" response to find the removed row and
    // by WORK_DES_UPGRADE events through wid.
    private var selectedWork: Work? = null
    private lateinit var studioWorkAdapter: MasterWorkAdapter

    override fun onResponse(response: WorkListResponse?, action: String?) {

        // The spinner is cleared for every action, not just list loads.
        refresh_layout.isRefreshing = false
        if (TextUtils.equals("list", action)) {
            // A first page replaces the whole list, which is how a refresh drops stale rows; any
            // later page is appended.
            if (response != null && response.isFirstPage) {
                studioWorkAdapter.setNewData(response.data)
            } else {
                studioWorkAdapter.addData(response!!.data)
            }
            studioWorkAdapter.loadMoreComplete()
            // Load-more is completed first and then ended on the last page, so no further
            // getNextPage calls fire.
            if (response.isLastPage) {
                studioWorkAdapter.loadMoreEnd(true)
            }
        } else if (TextUtils.equals("del", action)) {

            // indexOf relies on Work equality, and a result of -1 leaves the list untouched.
            val index = studioWorkAdapter.data.indexOf(selectedWork)
            if (index >= 0) {

                studioWorkAdapter.data.removeAt(index)
                // position is shifted by one for the header view
                studioWorkAdapter.notifyItemRemoved(index + 1)
            }
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_master_work, container, false)
    }

    override fun onLoadPresenter(): DemeanourPresenter {
        return DemeanourPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one written in getInstance.
        studioInfo = arguments?.getParcelable("nl.key.parcelable")
        // Registration lets the @Subscribe method onMediaAdded receive events, and it is paired
        // with unRegister in onDestroy.
        RxBus.get().register(this)
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {

        // studioWorkAdapter is lateinit, so onResponse and onMediaAdded depend on initViews having
        // run.
        studioWorkAdapter = MasterWorkAdapter(ArrayList())
        rv_work_list.adapter = studioWorkAdapter
        studioWorkAdapter.setOnLoadMoreListener({ presenter.getNextPage() }, rv_work_list)
        // This card is stored in footer but installed as the adapter's header view by
        // updateHeader.
        footer = LayoutInflater.from(activity).inflate(R.layout.header_add_media, rv_work_list, false)

        footer.findViewById<View>(R.id.card_item).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SecondActivity.actionStart(activity, SecondActivity.Page.ADD_MASTER_WORK, studioInfo)
            }
        })
        studioWorkAdapter.setSelf(isSelf(studioInfo?.haloha_id))
        footer.tvAdd.text = NLLocalization.getString("addMasterWork")
        // This must run after footer is assigned, because updateHeader reads that lateinit field.
        updateHeader()
        if (isSelf(studioInfo?.haloha_id)) {
            studioWorkAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                    // The clicked Work is taken from the child view's tag rather than from
                    // position i.
                    selectedWork = view.getTag(R.id.tag_item) as Work

                    if (view.id == R.id.tv_delete) {
                        showPupwindowDelete(selectedWork!!)
                    } else if (view.id == R.id.tv_edit) {
                        SecondActivity.actionStart(activity, SecondActivity.Page.EDIT_MASTER_DES, studioInfo, selectedWork)
                    }
                }
            })
        }
        // The initial load passes false and pull-to-refresh passes true.
        mPresenter.getMasterWorkList(false)
        refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mPresenter.getMasterWorkList(true)
            }
        })

    }

    // Opens an edit/delete menu for one work, and returning true marks every item click as
    // handled.
    private fun showPupMenu(anchor: View, work: Work) {
        val popupMenu = PopupMenu(activity, anchor)
        popupMenu.menuInflater.inflate(R.menu.pup_menu_work, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_edit ->

                    SecondActivity.actionStart(activity, SecondActivity.Page.EDIT_DES, work)
                R.id.action_delete ->

                    showPupwindowDelete(work)
            }
            true
        }
        popupMenu.show()
    }

    // The add card is shown as a header only when isSelf accepts the studio's haloha_id, which is
    // why positions in the "del" branch shift by one.
    private fun updateHeader() {

        if (!UIUtils.isSelf(studioInfo?.haloha_id)) {
            studioWorkAdapter.removeAllHeaderView()
        } else {
            studioWorkAdapter.setHeaderView(footer)
        }

    }

    // The first listener is paired with the "hl.ui.ok" label and calls deleteWork, and its result
    // arrives as "del" in onResponse. The second listener, paired with "hl.ui.cancel", does
    // nothing.
    private fun showPupwindowDelete(work: Work) {
        showAlertDialog(NLLocalization.getString("hl.ui.notice"),
                NLLocalization.getString("hl.ui.delete.work"),
                object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        presenter.deleteWork(work)
                    }

                },
                NLLocalization.getString("hl.ui.ok"),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, p1: Int) {

                    }

                },
                NLLocalization.getString("hl.ui.cancel"))
    }

    // Assigned in initViews before updateHeader uses it.
    private lateinit var footer: View

    override fun onConnectError(message: String) {

    }


    /**
     * 添加了新的素材
     */
    @Subscribe
    fun onMediaAdded(passenger: RxBusPassenger) {

        val obj = passenger.passenger
        if (RxBusPassenger.RxBusType.MASTER_WORK == passenger.type && obj is Work) {

            // A newly added work goes to the end of the list and the whole list is redrawn.
            studioWorkAdapter.data.add(obj)
            studioWorkAdapter.notifyDataSetChanged()
        } else if (RxBusPassenger.RxBusType.WORK_DES_UPGRADE == passenger.type && obj is Work) {

            val work = obj
            // Title and description are copied onto selectedWork when the wid matches. The change
            // appears on screen only if selectedWork is the same object held in the adapter's
            // data.
            if (TextUtils.equals(work.wid, selectedWork?.wid)) {
                selectedWork?.wdesc = work.wdesc
                selectedWork?.wtitle = work.wtitle
                studioWorkAdapter.notifyDataSetChanged()
            }
        } else if (RxBusPassenger.RxBusType.STUDIO_SEQ == passenger.type) {
            if (obj is Int) {
                // Only a STUDIO_SEQ value of 0 reloads the list, as a refresh; other values and
                // non-Int payloads are ignored.
                if (obj == 0) {
                    presenter.getMasterWorkList(true)
                }
            }
        }
    }

    override fun onMediaSignGeted(signs: java.util.ArrayList<SubmitWorkSign>?) {

    }

    override fun onResponse(response: CollectionListResponse?, action: String?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unRegister(this)
    }

    companion object {

        /**
         * Packs the StudioInfo, even when it is null, under the key that onCreate reads.
         */
        fun getInstance(userInfo: StudioInfo?): Fragment {
            val bundle = Bundle()
            bundle.putParcelable("nl.key.parcelable", userInfo)
            val fragment = MasterWorkListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


}
