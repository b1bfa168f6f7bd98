/*
 * Shows one search screen with three short result lists (studios, users, works) and lets the user
 * follow or unfollow people from the user list. The search view in the options menu sends
 * non-empty queries to the presenter. Results come back through response(SearchResponse), which
 * fills all three adapters and shows or hides each "more" row from flags on the result. Follow
 * changes come back through onPersonStatus, which updates the entry held in userInfo. The fragment
 * registers with RxBus in onCreate and unregisters in onDestroy, so those two calls must stay
 * paired.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.SearchWorkAdapter
import com.norvevex.haloha.adapter.StudioAdapter
import com.norvevex.haloha.adapter.UserAdapter
import com.norvevex.haloha.assist.FullyLinearLayoutManager
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.SearchResult
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.presenter.SearchWorkPresenter
import com.norvevex.haloha.presenter.SearchWorkView
import com.norvevex.haloha.response.SearchResponse
import com.norvevex.haloha.response.UserInfoResponse
import com.norvevex.haloha.response.WorkListResponse
import com.norvevex.haloha.ui.activity.LoginActivity
import com.norvevex.haloha.ui.activity.PersonDetailActivity
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.activity.StudioActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.application.manager.AuthenticationManager
import com.velrinix.engine.application.manager.ConfigurationManager
import android.content.DialogInterface
import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe
import kotlinx.android.synthetic.main.fragment_search_all.*

class SearchFragment : HLBaseMVPFragment<SearchWorkPresenter>(), SearchWorkView {

    // The user whose follow state was last toggled from the user list
    private var userInfo: UserInfo? = null

    override fun onLoadPresenter(): SearchWorkPresenter = SearchWorkPresenter()

    // Each adapter gets maxCount 3, which matches the isXxxMoreThen3 flags that updateMoreUI uses
    // to reveal the "more" rows. Every item click reads the bound model from the view tag
    // R.id.tag_item, so the adapters must set that tag to the right type or the casts fail.
    override fun initViews(view: View, savedInstanceState: Bundle?) {
        rv_studio.layoutManager = FullyLinearLayoutManager(activity)
        rv_users.layoutManager = FullyLinearLayoutManager(activity)
        rv_works.layoutManager = FullyLinearLayoutManager(activity)

        val studioAdapter = StudioAdapter(ArrayList())
        studioAdapter.maxCount = 3
        rv_studio.adapter = studioAdapter
        val userAdapter = UserAdapter(ArrayList())
        userAdapter.maxCount = 3
        rv_users.adapter = userAdapter
        val workAdapter = SearchWorkAdapter(ArrayList(), R.layout.item_work_search)
        workAdapter.maxCount = 3
        rv_works.adapter = workAdapter
        // A studio row is bound to a Work, and clicking it opens the studio of that work's
        // designer.
        studioAdapter.setOnItemClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val work = view.getTag(R.id.tag_item) as Work
                val designer = work.designer
                StudioActivity.actionStart(activity, designer)
            }
        })
        userAdapter.setOnItemClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val info = view.getTag(R.id.tag_item) as UserInfo
                // The follow button and the rest of the row share one listener and are told apart
                // by view id.
                if (view.id == R.id.tv_follow) {
                    // This is stored before the login check, so even after a detour to login the
                    // field points at the tapped user. onPersonStatus later uses this reference to
                    // find the row to refresh.
                    userInfo = info
                    if (!AuthenticationManager.HLAccess.hasLogined()) {
                        LoginActivity.actionStart(activity)
                        return
                    }
                    // Someone who is already a friend or already followed gets a confirmation
                    // dialog first. Only the first button calls unFollow, and the cancel button
                    // does nothing. Anyone else is followed straight away with no prompt.
                    if (info.isFriend || info.isFollowing) {
                        showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"),
                            ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unfollow"),
                            DialogInterface.OnClickListener { dialog, which -> presenter!!.unFollow(info) },
                            ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"),
                            DialogInterface.OnClickListener { dialog, which -> },
                            ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel")
                        )
                    } else {
                        presenter!!.follow(info)
                    }
                } else {
                    PersonDetailActivity.actionStart(activity, info)
                }
            }
        })
        workAdapter.setOnClickListener { view ->
            val work = view.getTag(R.id.tag_item) as Work
            SecondActivity.actionStart(activity, SecondActivity.Page.WORK_DETAIL, work)
        }

        tv_works.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.works")
        tv_studio.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.studio")
        tv_user.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("users")

        tv_search_work.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.works")
        tv_search_studio.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.studio")
        tv_search_user.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("users")
        tv_search_title.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.search.content")

        tv_more_works.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("moreWorks")
        tv_more_users.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("moreUsers")
        tv_more_studio.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("moreStudio")

        // The title labels open an empty search page for their category. The "more" rows pass
        // presenter.keywords, so the full page opens with the current query.
        tv_search_work.setOnClickListener { SecondActivity.actionStart(activity, SecondActivity.Page.SEARCH_WORK) }
        ll_works_more.setOnClickListener { SecondActivity.actionStart(context, SecondActivity.Page.SEARCH_WORK, presenter!!.keywords) }
        tv_search_studio.setOnClickListener { SecondActivity.actionStart(activity, SecondActivity.Page.SEARCH_STUDIO) }
        ll_studio_more.setOnClickListener { SecondActivity.actionStart(activity, SecondActivity.Page.SEARCH_STUDIO, presenter!!.keywords) }
        tv_search_user.setOnClickListener { SecondActivity.actionStart(activity, SecondActivity.Page.SEARCH_USER) }
        ll_user_more.setOnClickListener { SecondActivity.actionStart(activity, SecondActivity.Page.SEARCH_USER, presenter!!.keywords) }

        // The refresh spinner is cleared again in response and in onConnectError.
        refresh_layout.setOnRefreshListener { presenter!!.refresh() }
    }


    override fun response(workListResponse: SearchResponse?) {
        // The spinner is stopped before any data handling, so it also stops when the response or
        // its data is null.
        refresh_layout.isRefreshing = false

        // Each list comes from a safe-call chain, so a null at any level gives null for that list.
        // That null is then passed on to setNewData.
        var list = workListResponse?.data?.person?.list
        val works = workListResponse?.data?.works?.list
        val studios = workListResponse?.data?.studio?.list

        (rv_users.adapter as UserAdapter).setNewData(list)
        (rv_studio.adapter as StudioAdapter).setNewData(studios)
        (rv_works.adapter as SearchWorkAdapter).setNewData(works)

        // A null response passes null here, which hides all three "more" rows.
        updateMoreUI(if (workListResponse != null) workListResponse.data else null)
    }

    private fun updateMoreUI(data: SearchResult?) {
        // Any result, even a null one, hides the empty placeholder. For example, a result with
        // isUserMoreThen3 true and the other two flags false shows only ll_user_more.
        empty_search.visibility = View.GONE
        if (data == null || !data.isStudioMoreThen3) {
            ll_studio_more.visibility = View.GONE
        } else {
            ll_studio_more.visibility = View.VISIBLE
        }
        if (data == null || !data.isUserMoreThen3) {
            ll_user_more.visibility = View.GONE
        } else {
            ll_user_more.visibility = View.VISIBLE
        }
        if (data == null || !data.isWorkMoreThen3) {
            ll_works_more.visibility = View.GONE
        } else {
            ll_works_more.visibility = View.VISIBLE
        }
    }

    // No-op implementations required by SearchWorkView; this screen shows no likes and no plain
    // work lists.
    override fun onWorkLiked(isLiked: Boolean) {}

    override fun response(workListResponse: WorkListResponse?) {}

    // indexOf compares using equals, so if a new search has replaced the list and the remembered
    // user is no longer in it, nothing is updated. Only the following flag is copied from the
    // response onto the list's object, and then that single row is redrawn.
    override fun onPersonStatus(response: UserInfoResponse?) {
        val adapter = rv_users.adapter as UserAdapter
        if (null != userInfo && adapter.data.indexOf(userInfo) >= 0) {
            val position = adapter.data.indexOf(userInfo)
            val userInfo = response!!.data
            this.userInfo!!.following = userInfo.following
            adapter.notifyItemChanged(position)
        }
    }

    override fun hideLoading() {
        super.hideLoading()
    }

    // Only the spinner is reset, and the lists keep whatever they showed before.
    override fun onConnectError(message: String) {
        refresh_layout.isRefreshing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
        // Without this call onCreateOptionsMenu is never invoked, and the search view is never set
        // up.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_all, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_search, menu)
        val searchMenuItem = menu?.findItem(R.id.action_search)
        // Because the menu item's action view is cast to the support SearchView, the menu resource
        // must declare that class. Setting isIconified to false and requesting focus opens the
        // field expanded and ready for input.
        val searchView = searchMenuItem?.actionView as SearchView
        val textView = searchView.findViewById<EditText>(R.id.search_src_text)
        textView.setTextColor(ContextCompat.getColor(activity!!, R.color.txt_dack))
        textView.setHintTextColor(ContextCompat.getColor(activity!!, R.color.txt_normal))
        searchView.setIconifiedByDefault(true)
        searchView.isFocusable = true
        searchView.queryHint = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.search")
        searchView.isIconified = false
        searchView.requestFocusFromTouch()
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Blank submits are ignored, and each new query asks for page 1. Returning false
            // leaves the SearchView's default submit handling in place.
            override fun onQueryTextSubmit(query: String): Boolean {
                if (!TextUtils.isEmpty(query)) {
                    presenter!!.searchAll(query, 1)
                }
                return false
            }

            // Clearing the text shows the empty placeholder but leaves the adapters' data as it
            // was.
            override fun onQueryTextChange(newText: String): Boolean {
                if (TextUtils.isEmpty(newText)) {
                    empty_search.visibility = View.VISIBLE
                }
                return false
            }
        })
        searchView.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                // Returning true consumes the close event, so the SearchView skips its default
                // clearing and iconifying and only the placeholder is shown.
                empty_search.visibility = View.VISIBLE
                return true
            }
        })

        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        return super.onOptionsItemSelected(item)
    }


    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unRegister(this)
    }

    @Subscribe
    fun onBusEvent(bus: RxBusPassenger) {

    }

    override fun getPageName(): String {
        return "SearchAll"
    }

    companion object {

        /**
         * The given key is stored in the arguments under "key".
         */
        fun getInstance(key: String): Fragment {
            val args = Bundle()
            args.putString("key", key)
            val fragment = SearchFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
