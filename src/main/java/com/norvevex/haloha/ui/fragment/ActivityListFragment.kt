/*
 * Shows a swipe-to-refresh list of activities supplied by ActivityListPresenter. A pull gesture
 * calls presenter.refresh, and response() fills the adapter on success. response() also stops the
 * refresh indicator every time. Tapping an item sends a logged-out user to LoginActivity;
 * otherwise it opens WebViewActivity with the item's URL plus the user's halohaId, its title and
 * its share data. Connection and request errors are shown as messages.
 */
package com.norvevex.haloha.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.ActivityAdapter
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.bean.ActivityInfo
import com.norvevex.haloha.composite.HeaderRecyclerView
import com.norvevex.haloha.presenter.ActivityListPresenter
import com.norvevex.haloha.presenter.HLView
import com.norvevex.haloha.response.ActivityListResponse
import com.norvevex.haloha.ui.activity.LoginActivity
import com.norvevex.haloha.ui.activity.WebViewActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment

class ActivityListFragment : HLBaseMVPFragment<ActivityListPresenter>(), HLView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in initViews, so response() must not arrive before that.
     */
    lateinit var activityAdapter: ActivityAdapter

    override fun onRefresh() {
        presenter.refresh()
    }

    override fun onError(volleyErrorLocaleMsg: String) {
        showMessage(volleyErrorLocaleMsg)
    }

    override fun onLoadPresenter(): ActivityListPresenter {
        return ActivityListPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_activity_list, container, false)
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {

        activityAdapter = ActivityAdapter(ArrayList())
        this.view!!.findViewById<HeaderRecyclerView>(R.id.rv_list).adapter = activityAdapter

        this.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)


        // The clicked view carries its ActivityInfo under the tag R.id.tag_item.
        activityAdapter.setOnItemClickListener { view ->
            val item = view.getTag(R.id.tag_item) as ActivityInfo

            // A logged-out user only sees the login screen and no page opens.
            if (!ShareDataManager.getDefault().hasLogin()) {
                LoginActivity.actionStart(activity)
                return@setOnItemClickListener
            }

            val userInfo = ShareDataManager.getDefault().userInfo
            // If login is reported but no userInfo is stored, the literal "undefined" is sent as
            // the id.
            val halohaId = if (userInfo != null) userInfo.haloha_id else "undefined"

            // For example, url "page" with haloha_id 42 gives "page?halohaId=42".
            val url = item.url + "?halohaId=$halohaId"

            val bundle = Bundle()
            bundle.putString("web_url", url)
            bundle.putString("actionbar_title", item.title)

            bundle.putString("share_title", item.title)
            bundle.putString("share_des", item.label)
            // The share info goes under the same parcelable key the other screens use.
            bundle.putParcelable("nl.key.parcelable", item.shareInfo)

            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    override fun onConnectError(message: String) {
        showMessage(message)
    }

    override fun response(response: ActivityListResponse?) {
        // A null or unsuccessful response leaves the current list as it is.
        if (response != null && response.isSuccess) {
            activityAdapter.setNewData(response.data)
        }

        // The indicator is cleared for every response, whether it succeeded or not.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
    }
}
