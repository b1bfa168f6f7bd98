/*
 * Shows a studio's mien works in a refreshable list, lets the studio's own user add, edit and
 * delete them, and keeps the list in step with RxBus events. The presenter loads the list during
 * setup and on each pull-to-refresh, and onResponse rebuilds the adapter data, giving each
 * non-video work a second cloned entry with type 2. The item child click stores the tapped work in
 * selectWork before a dialog or editor opens, and the later "del" response and description-update
 * event both read it. RxBus registration runs from onCreate to onDestroy.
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
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.MienAdapter
import com.norvevex.haloha.assist.isSelf
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.StudioInfo
import com.norvevex.haloha.bean.SubmitWorkSign
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.composite.HeaderRecyclerView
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

class DemeanourFragment : HLBaseMVPFragment<DemeanourPresenter>(), DemeanourView {
    /**
     * Last work whose delete or edit button was tapped; stays set until another button is tapped.
     */
    private var selectWork: Work? = null
    private lateinit var studioWorkAdapter: MienAdapter
    private lateinit var footer: View
    /**
     * Read from the arguments in onCreate, so it is only filled after getInstance set them.
     */
    private var studioInfo: StudioInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_demeanours, container, false)
    }

    override fun onLoadPresenter(): DemeanourPresenter {
        return DemeanourPresenter()
    }

    companion object {
        fun getInstance(userInfo: StudioInfo?): Fragment {
            val bundle = Bundle()
            // Same key that onCreate reads back; changing one side alone leaves studioInfo null.
            bundle.putParcelable("nl.key.parcelable", userInfo)
            val fragment = DemeanourFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unRegister in onDestroy so the bus stops calling onWorkAdded once the
        // fragment is gone.
        RxBus.get().register(this)
        studioInfo = arguments?.getParcelable("nl.key.parcelable")
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        studioWorkAdapter = MienAdapter(ArrayList())
        studioWorkAdapter.setSelf(isSelf(studioInfo?.haloha_id))
        // view is non-null here because initViews runs on the layout that onCreateView inflated.
        this.view!!.findViewById<HeaderRecyclerView>(R.id.rv_list).adapter = studioWorkAdapter
        // Inflated against the list without attaching; updateFooter decides whether it is shown,
        // as the adapter's header.
        footer = LayoutInflater.from(activity).inflate(R.layout.header_add_media, this.view!!.findViewById<HeaderRecyclerView>(R.id.rv_list), false)
        footer.findViewById<View>(R.id.card_item).setOnClickListener {
            SecondActivity.actionStart(
                    activity,
                    SecondActivity.Page.ADD_MIEN_WORK,
                    studioInfo
            )
        }
        footer.findViewById<TextView>(R.id.tv_add).text = NLLocalization.getString("addStudioMien")
        mPresenter.getDemeanourDetail()
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            mPresenter.getDemeanourDetail()
        }
        // The tapped work travels in the clicked view's R.id.tag_item tag, so a view with no tag
        // gives a null work and the delete path returns early.
        studioWorkAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, _ ->
            selectWork = (view.getTag(R.id.tag_item) as Work?)
            if (view.id == R.id.tv_delete) {
                showPupwindowDelete(selectWork)
            } else if (view.id == R.id.tv_edit) {
                SecondActivity.actionStart(activity, SecondActivity.Page.EDIT_MIEN_DES, studioInfo, selectWork)
            }
        }
        updateFooter()
    }

    private fun showPupwindowDelete(work: Work?) {
        // Without a work there is nothing to send to deleteMienWork.
        if (work == null) return
        showAlertDialog(
            NLLocalization.getString("hl.ui.notice"),
            NLLocalization.getString("notice.delete"),
            DialogInterface.OnClickListener { _, _ ->
                presenter.deleteMienWork(work)
            },
            NLLocalization.getString("hl.ui.ok"),
            DialogInterface.OnClickListener { _, _ ->

            },
            NLLocalization.getString("hl.ui.cancel")
        )
    }

    private fun updateFooter() {
        // For any other user's studio the add card is removed, so only the studio's own user sees
        // it.
        if (!UIUtils.isSelf(studioInfo?.haloha_id))
            studioWorkAdapter.removeAllHeaderView()
        else
            studioWorkAdapter.setHeaderView(footer)
    }

    @Subscribe
    fun onWorkAdded(passenger: RxBusPassenger) {
        val passenger1 = passenger.passenger
        // A new work is added the same way onResponse builds the list: the work itself, then a
        // type 2 clone when it is not a video.
        if (passenger.type == RxBusPassenger.RxBusType.MIEN_WORK && passenger1 is Work) {
            studioWorkAdapter.addData(passenger1)
            if (!passenger1.isVideo()) {
                val work = passenger1.clone() as Work
                work.type = 2
                studioWorkAdapter.addData(work)
            }
        } else if (RxBusPassenger.RxBusType.WORK_DES_UPGRADE == passenger.type && passenger1 is Work) {
            // Only the selected work gets the new title and description, matched by wid.
            if (TextUtils.equals(passenger1.wid, selectWork?.wid)) {
                selectWork?.wdesc = passenger1.wdesc
                selectWork?.wtitle = passenger1.wtitle
                studioWorkAdapter.notifyDataSetChanged()
            }
        } else if (RxBusPassenger.RxBusType.STUDIO_SEQ == passenger.type) {
            // Reloads only when the payload is the Int 2; other values are ignored.
            if (passenger1 is Int && passenger1 == 2) {
                presenter.getDemeanourDetail()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unRegister(this)
    }

    override fun onResponse(response: WorkListResponse?, action: String?) {
        // Stops when the layout has no refresh view, before the spinner is touched.
        if (view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout) == null) return
        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
        if (TextUtils.equals("list", action)) {
            // For "list", a null response or null data leaves the adapter as it was.
            val list = response?.data as ArrayList<Work>?
            if (list != null) {
                val listCopy = ArrayList<Work>()
                // Example: works A (image) and B (video) give the list A, A clone with type 2, B.
                for (work in list) {
                    listCopy.add(work)
                    val clone = work.clone() as Work
                    if (!clone.isVideo()) {
                        clone.type = 2
                        listCopy.add(clone)
                    }
                }
                studioWorkAdapter.setNewData(listCopy)
            }
        } else if (TextUtils.equals("del", action)) {
            // Only runs when the selected work is still in the adapter data.
            if (studioWorkAdapter.data.contains(selectWork)) {
                var index = studioWorkAdapter.data.indexOf(selectWork)
                // Starts at the first match and walks toward the start, removing entries while
                // their wid equals the selected one, and stops at index 0 or at a different wid.
                while (index >= 0 && TextUtils.equals(
                        selectWork?.wid,
                        studioWorkAdapter.data[index].wid
                    )
                ) {
                    studioWorkAdapter.data.removeAt(index)
                    index--
                }
                studioWorkAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onConnectError(message: String) {
        // Ends the refresh spinner so a failed load does not leave it spinning.
        view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
        showMessage(message)
    }

    override fun onMediaSignGeted(signs: ArrayList<SubmitWorkSign>?) {

    }

    override fun onResponse(response: CollectionListResponse?, action: String?) {

    }

}
