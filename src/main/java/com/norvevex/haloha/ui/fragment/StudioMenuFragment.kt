/*
 * Shows a studio's works in a pull-to-refresh list. Tapping a work opens a video player or an
 * image pager, and child views let the owner edit or delete it. The StudioInfo is read from the
 * arguments set by getInstance during onCreate, before initViews uses it for the owner check and
 * the pages it launches. The presenter answers through onResponse, keyed by an action string, and
 * a confirmed delete waits in deletingWork until the "del" answer arrives. Between onCreate and
 * onDestroy the fragment also listens on RxBus for added works, edited descriptions and a reload
 * signal.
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
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.StudioMenuAdapter
import com.norvevex.haloha.assist.isSelf
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.StudioInfo
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.composite.HeaderRecyclerView
import com.norvevex.haloha.presenter.MenuListPresenter
import com.norvevex.haloha.presenter.MenuListView
import com.norvevex.haloha.response.WorkListResponse
import com.norvevex.haloha.ui.activity.ImagePagerActivity
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.activity.VideoPlayerActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.utils.UIUtils
import com.velrinix.engine.application.manager.ConfigurationManager

import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe

class StudioMenuFragment : HLBaseMVPFragment<MenuListPresenter>(), MenuListView {

    private var studioInfo: StudioInfo? = null
    private lateinit var masterWorkAdapter: StudioMenuAdapter
    /**
     * Holds the last work tapped or child-clicked, and onWorkAdded matches description updates
     * against it, so an edit event only applies if its work is still the last one selected.
     */
    private var seleteWork: Work? = null
    /**
     * Set only when the delete dialog is confirmed, so onResponse can find the removed work.
     */
    private var deletingWork: Work? = null
    private lateinit var footer: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_studio_menu, container, false)
    }

    override fun onLoadPresenter(): MenuListPresenter {
        return MenuListPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unRegister in onDestroy, which limits how long onWorkAdded receives events.
        RxBus.get().register(this)
        // The key must match the one written by getInstance; without arguments studioInfo stays
        // null and the owner checks get a null id.
        studioInfo = arguments?.getParcelable<StudioInfo>("nl.key.parcelable")
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // Starts empty; onResponse fills it when a "list" answer arrives.
        masterWorkAdapter = StudioMenuAdapter(mutableListOf())
        requireView().findViewById<HeaderRecyclerView>(R.id.rv_list).run {
            this.adapter = masterWorkAdapter
        }
        masterWorkAdapter.setSelf(isSelf(studioInfo?.haloha_id))
        masterWorkAdapter.run {
            this.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    // The work comes from the clicked view's tag, not from the position; a null
                    // tag matches neither branch and nothing opens.
                    seleteWork = view.getTag(R.id.tag_item) as Work?
                    if (seleteWork?.isVideo == true) {
                        VideoPlayerActivity.actionStart(activity, seleteWork)
                    } else if (seleteWork?.isPhoto == true) {
                        // 0 is passed as the starting index.
                        ImagePagerActivity.startImagePagerActivity(activity, seleteWork, 0, view)
                    }
                }
            })

            this.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    // Delete goes through a confirmation dialog first, while edit opens the
                    // description editor right away with both the studio and the work.
                    seleteWork = view.getTag(R.id.tag_item) as Work?
                    if (view.id == R.id.tv_delete) {
                        showPupwindowDelete(seleteWork)
                    } else if (view.id == R.id.tv_edit) {
                        SecondActivity.actionStart(activity, SecondActivity.Page.EDIT_MENU_DES, studioInfo, seleteWork)
                    }
                }
            })

        }

        // The list is passed as parent only for layout params (attachToRoot is false);
        // updateFooter decides whether it is attached as a header.
        footer = LayoutInflater.from(activity).inflate(R.layout.header_add_media, requireView().findViewById<HeaderRecyclerView>(R.id.rv_list), false)
        footer.findViewById<View>(R.id.card_item).setOnClickListener {
            SecondActivity.actionStart(activity, SecondActivity.Page.ADD_MENU_WORK, studioInfo)
        }
        footer.findViewById<TextView>(R.id.tv_add).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("addStudioMenu")

        // Both the first load and each pull-to-refresh end in onResponse with action "list".
        mPresenter.getStudioMenu()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).run {
            this.setOnRefreshListener {
                mPresenter.getStudioMenu()
            }
        }
        // Must run after the footer is inflated, because the owner branch attaches that view.
        updateFooter()
    }

    // The "add work" card is only shown as a header on the user's own studio
    private fun updateFooter() {
        if (!UIUtils.isSelf(studioInfo?.haloha_id)) {
            masterWorkAdapter.removeAllHeaderView()
        } else {
            masterWorkAdapter.setHeaderView(footer)
        }
    }

    override fun onResponse(response: WorkListResponse?, action: String?) {
        // The spinner is cleared before the null and success checks, so a null or failed answer
        // still stops the refresh.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.run {
            this.isRefreshing = false
        }
        response?.run {
            if (isSuccess) {
                if (TextUtils.equals("list", action)) {
                    // A "list" answer replaces the whole data set rather than appending to it.
                    masterWorkAdapter.setNewData(this.getData())
                } else if (TextUtils.equals("del", action)) {
                    // The response does not name the deleted work, so this relies on deletingWork,
                    // the work passed to deleteWork; index is -1 when it is no longer
                    // in the list, and nothing changes.
                    val index = masterWorkAdapter.data.indexOf(deletingWork)
                    if (index >= 0) {
                        masterWorkAdapter.data.run {
                            this.removeAt(index)
                        }
                        masterWorkAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Only shows the message; the list and its data are left unchanged.
     */
    override fun onConnectError(message: String) {
        showMessage(message)
    }

    private fun showPupwindowDelete(work: Work?) {
        val string = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.delete.work")
        showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"), string,
                DialogInterface.OnClickListener { _, _ ->
                    deletingWork = work
                    getPresenter().deleteWork(work)
                },
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"),
                DialogInterface.OnClickListener { _, _ ->
                },
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"))
    }

    @Subscribe
    fun onWorkAdded(passenger: RxBusPassenger) {
        val passenger1 = passenger.passenger
        // A new work is appended to the end of the current list without a reload.
        if (passenger.type == RxBusPassenger.RxBusType.MENU_WORK && passenger1 != null && passenger1 is Work) {
            masterWorkAdapter.addData(passenger1)
        } else if (RxBusPassenger.RxBusType.WORK_DES_UPGRADE == passenger.type && passenger1 != null && passenger1 is Work) {
            val work = passenger1
            // Matched by wid; only the title and description are copied onto seleteWork before the
            // whole list is redrawn.
            if (TextUtils.equals(work.wid, seleteWork?.wid)) {
                seleteWork?.run {
                    this.wdesc = work.wdesc
                }
                seleteWork?.run {
                    this.wtitle = work.wtitle
                }
                masterWorkAdapter.notifyDataSetChanged()
            }
        } else if (RxBusPassenger.RxBusType.STUDIO_SEQ == passenger.type && passenger1 != null && passenger1 is Int) {
            // Only a payload of 3 reloads the menu; other STUDIO_SEQ values are ignored.
            if (passenger1 == 3) {
                getPresenter().getStudioMenu()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unRegister(this)
    }

    companion object {
        /**
         * Creates a fragment showing the menu of the given studio.
         */
        fun getInstance(studioInfo: StudioInfo?): Fragment {
            // The key must match the one onCreate reads; a null studioInfo is stored as is.
            val bundle = Bundle()
            bundle.putParcelable("nl.key.parcelable", studioInfo)

            val fragment = StudioMenuFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
