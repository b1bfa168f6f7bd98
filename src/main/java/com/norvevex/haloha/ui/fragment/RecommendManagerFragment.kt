/*
 * Lets the user reorder, save and publish a list of recommended works, starting from one Work
 * passed in the fragment arguments. onCreate reads that Work, and initViews appends it to the
 * adapter and wires refresh, drag, save and submit to the presenter. Submit and save both send
 * every item's wid in adapter order, and the presenter reports success through onAdded. onAdded
 * then either publishes the flagged items or reloads, and each reload arrives in response. The
 * isSubmit and work fields carry state between these callbacks.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.WorkRecommendAdapter
import com.norvevex.haloha.assist.ItemClickCallback
import com.norvevex.haloha.assist.WorkManageCallBack
import com.norvevex.haloha.bean.RecommendAddition
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.presenter.RcommendManagerPresenter
import com.norvevex.haloha.presenter.RecommendManagerView
import com.norvevex.haloha.response.RecommendWorkListResponse
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import kotlinx.android.synthetic.main.fragment_recommend_manager.*

class RecommendManagerFragment : HLBaseMVPFragment<RcommendManagerPresenter>(),RecommendManagerView {

    private var addtion: RecommendAddition? = null
    // Set by the two buttons and read once in onAdded to pick the step that follows a successful
    // save.
    private var isSubmit = false

    // The Work passed in the arguments; it stays non-null until a save succeeds, and while it does
    // it blocks back navigation and is re-appended after every reload.
    private var work: Work? = null

    override fun onAdded() {
        showMessage("提交成功")
        // Clearing it marks the passed-in work as saved, so later reloads no longer append it and
        // back presses are allowed.
        work = null
        // after a save triggered by the submit button, publish the selected works
        if (isSubmit) {
            presenter.submitRecommendList(getSubmitListStr())
        } else {
            presenter.getRecommendList()
        }
        // Reset so that a later save goes on to reload the list.
        isSubmit = false
    }

    override fun onConnectError(message: String?) {
        swipeLayout.isRefreshing = false
        showMessage(message)
    }

    // Replaces the adapter contents with the server list and keeps the additional data for the
    // adapter.
    override fun response(response: RecommendWorkListResponse?) {
        addtion = response?.additional
        (rv_list.adapter as WorkRecommendAdapter).setNewData(response?.data)
        (rv_list.adapter as WorkRecommendAdapter).setAddition(response?.additional)
        swipeLayout.isRefreshing = false
        // Appending the unsaved work here keeps a pull-to-refresh before saving from dropping it.
        work?.let {
            (rv_list.adapter as WorkRecommendAdapter).addData(it)
        }
    }

    override fun onLoadPresenter(): RcommendManagerPresenter =
            RcommendManagerPresenter()

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        swipeLayout.setOnRefreshListener {
            presenter.getRecommendList()
        }
        val adapter = WorkRecommendAdapter(null)
        rv_list.adapter = adapter
        (rv_list.adapter as WorkRecommendAdapter).addData(work!!)
        adapter.setItemClickCallback(object : ItemClickCallback {
            override fun onItemClick(view: View, item: Work) {
                SecondActivity.actionStart(this@RecommendManagerFragment.activity!!, SecondActivity.Page.WORK_DETAIL, item)
            }
        })
        btn_submit.setOnClickListener {
            if (TextUtils.isEmpty(getSubmitListStr())) {
                showMessage("请选择要发布的作品")
                return@setOnClickListener
            }
            isSubmit = true
            // The full ordered list is saved first; publishing happens only after onAdded confirms
            // the save.
            presenter.saveRecommendList(getRecommendListStr())
        }
        btn_save.setOnClickListener {
            isSubmit = false
            presenter.saveRecommendList(getRecommendListStr())
        }
        // Drag handling goes through WorkManageCallBack on this adapter, so moved items change the
        // order getRecommendListStr sends.
        val itemTouchHelper = ItemTouchHelper(WorkManageCallBack(adapter))
        itemTouchHelper.attachToRecyclerView(rv_list)

        btn_save.text = "保存列表"
        btn_submit.text = "选中发布"
    }

    // Joins the wid of every adapter item in display order, e.g. wids 3, 7, 9 give "3,7,9"; an
    // empty list gives "".
    private fun getRecommendListStr(): String {
        var str = ""
        val data = (rv_list.adapter as WorkRecommendAdapter).data
        if (data.size == 0) return ""
        data.forEach {
            str += it.wid
            str += ","
        }
        if (str.endsWith(",")) {
            str = str.substring(0, str.length - 1)
        }
        return str
    }

    /**
     * 获取已选中的id列表
     */
    private fun getSubmitListStr(): String {
        var str = ""
        val data = (rv_list.adapter as WorkRecommendAdapter).data
        if (data.size == 0) return ""
        // Only items with isRecommendLife set are kept, e.g. with 3 and 9 flagged the result is
        // "3,9"; if none are flagged the empty result stops the submit button.
        data.forEach {
            if (it.isRecommendLife) {
                str += it.wid
                str += ","
            }
        }
        if (str.endsWith(",")) {
            str = str.substring(0, str.length - 1)
        }
        return str
    }

    companion object {
        fun newInstance(work: Parcelable): RecommendManagerFragment {
            val bundle = Bundle()
            // This key must match the one read in onCreate.
            bundle.putParcelable("nl.key.parcelable", work)
            val fragment = RecommendManagerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        work = arguments?.getParcelable<Parcelable>("nl.key.parcelable") as Work
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_recommend_manager, container, false)

    override fun onBackPressed(): Boolean {
        // Back is consumed with a warning until a save has cleared work.
        if(work==null){
            return super.onBackPressed()
        }else{
            showMessage("您尚有未保存的推荐作品")
            return true
        }
    }
}
