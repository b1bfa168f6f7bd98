/*
 * Shows a searchable, paged list of studios driven by a search key. getInstance stores the key in
 * the arguments, and onCreate reads it back. initViews builds the adapter and runs the first
 * search when a key exists. Submitting a query in the menu's SearchView restarts the search at
 * page 1. The presenter hands each page to response(WorkListResponse), which replaces, appends or
 * ends the list. Pull-to-refresh and load-more only delegate to the presenter, which keeps the
 * paging state, and hideLoading stops the refresh spinner.
 */
package com.norvevex.haloha.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.StudioAdapter
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.composite.HeaderRecyclerView
import com.norvevex.haloha.presenter.SearchWorkPresenter
import com.norvevex.haloha.presenter.SearchWorkView
import com.norvevex.haloha.response.SearchResponse
import com.norvevex.haloha.response.UserInfoResponse
import com.norvevex.haloha.response.WorkListResponse
import com.norvevex.haloha.ui.activity.PersonDetailActivity
import com.norvevex.haloha.ui.activity.StudioActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.velrinix.engine.application.manager.ConfigurationManager

import gorden.rxbus2.RxBus

/**
 * Acts as the presenter's view and as the refresh, load-more and click listener. Several
 * SearchWorkView callbacks are left empty here.
 */
class StudioListFragment : HLBaseMVPFragment<SearchWorkPresenter>(), SearchWorkView, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {


    /**
     * Inflated once in initViews. It becomes the adapter's empty view only after a first page
     * comes back with no rows.
     */
    private var vEmpty: View? = null
    private var rvList: HeaderRecyclerView? = null
    private var userAdapter: StudioAdapter? = null
    private var userInfo: UserInfo? = null
    /**
     * When null or empty, no search runs at start and the search field opens expanded and focused
     * instead of prefilled.
     */
    private var key: String? = null

    private var swLayout: SwipeRefreshLayout? = null
    override fun onWorkLiked(liked: Boolean) {
    }

    override fun response(workListResponse: SearchResponse) {
    }


    /**
     * Registration here is matched by unRegister in onDestroy. setHasOptionsMenu is what makes
     * onCreateOptionsMenu run for this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
        key = arguments?.getString("key")
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_studio_list, container, false)
    }

    override fun onConnectError(message: String) {
        showMessage(message)
    }

    override fun onLoadPresenter(): SearchWorkPresenter {
        return SearchWorkPresenter()
    }

    /**
     * Order matters here: the adapter is set on rvList before load-more is bound to rvList.
     * swLayout is assigned before vEmpty is inflated against it. The initial search starts last,
     * so any response finds the adapter ready.
     */
    override fun initViews(view: View, savedInstanceState: Bundle?) {
        swLayout = view.findViewById<View>(R.id.sw_user_list) as SwipeRefreshLayout
        swLayout?.setOnRefreshListener(this)
        rvList = view.findViewById<View>(R.id.rv_user_list) as HeaderRecyclerView
        userAdapter = StudioAdapter(ArrayList())
        userAdapter!!.setOnItemClickListener(this)
        rvList!!.adapter = userAdapter
        userAdapter!!.setOnLoadMoreListener(this, rvList)
        // The clicked view must carry a Work under R.id.tag_item, and that work's designer is
        // passed to StudioActivity. activity!! throws if the fragment is detached.
        userAdapter!!.setOnItemClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var work  = view.getTag(R.id.tag_item) as Work
                StudioActivity.actionStart(activity!!,work.designer)
            }
        })
        // swLayout is passed only to supply layout params. With attachToRoot false, the view is
        // not added to it.
        vEmpty = LayoutInflater.from(activity).inflate(R.layout.view_error, swLayout, false)


        val textError = vEmpty!!.findViewById<TextView>(R.id.tv_error)
        textError.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.nostudio")
        if (!TextUtils.isEmpty(key)) {
            // Page 1 starts a fresh result set, which reaches response(WorkListResponse) as a
            // first page.
            presenter.searchStudio(key!!,1)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_search, menu)

        // The non-null cast throws if the menu is null or has no action_search item.
        val searchView = menu?.findItem(R.id.action_search)?.actionView as SearchView
        val text = searchView.findViewById<EditText>(R.id.search_src_text)
        text.setTextColor(ContextCompat.getColor(activity!!,R.color.txt_dack))
        text.setHintTextColor(ContextCompat.getColor(activity!!,R.color.txt_normal))
        searchView.setIconifiedByDefault(true)
        // The hint is the two localized strings joined with no separator.
        searchView.queryHint = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.search") + ConfigurationManager.NLConfigurations.NLLocalization.getString("studio")
        if (TextUtils.isEmpty(key)) {
            searchView.isFocusable = true
            searchView.isIconified = false
            searchView.requestFocusFromTouch()
        } else {
            text.setText(key)
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Empty submissions are ignored. Returning false leaves the submit to SearchView's own
            // default handling.
            override fun onQueryTextSubmit(query: String): Boolean {
                if (!TextUtils.isEmpty(query)) {
                    presenter.searchStudio(query,1)
                }

                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                if (TextUtils.isEmpty(newText)) {
                }

                return false
            }
        })
        searchView.setOnCloseListener(object : SearchView.OnCloseListener {
            // Returning true tells SearchView the close was handled, so its default clearing and
            // collapsing is skipped. Only the title is reset.
            override fun onClose(): Boolean {
                activity?.setTitle("Haloha")
                return true
            }
        })
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!TextUtils.isEmpty(key)) {
            // Shows the search key as the title once the hosting activity exists.
            activity?.setTitle(key)
        }
    }

    override fun hideLoading() {
        super.hideLoading()
        // The !! assumes initViews has already assigned swLayout.
        swLayout!!.isRefreshing = false
    }

    override fun onRefresh() {
        // Results come back through response(WorkListResponse) like any other page.
        presenter.refresh()
    }

    /**
     * As an example, a second page of 5 rows that is not the last goes to addData and then
     * loadMoreComplete, which re-arms load-more. A non-empty last page gets loadMoreComplete
     * followed by loadMoreEnd(true), so further scrolling requests nothing.
     */
    override fun response(response: WorkListResponse) {

        // A null or empty first page clears the list and shows vEmpty. An empty follow-up page
        // keeps the loaded rows and ends load-more.
        var workList = response.data as ArrayList<Work>?
        if (workList == null || workList.size == 0) {
            if (response.isFirstPage()) {
                userAdapter!!.setNewData(null)
                userAdapter!!.emptyView = vEmpty
            } else {
                userAdapter!!.loadMoreEnd(true)
            }
        } else {
            if (response.isFirstPage()) {
                userAdapter!!.setNewData(response.data)
            } else {
                userAdapter!!.addData(response.data)
            }
            userAdapter!!.loadMoreComplete()
            if (response.isLastPage()) {
                userAdapter!!.loadMoreEnd(true)

            }
        }

    }

    override fun hideSoftInput(v: View) {
        // activity!! throws if the fragment is detached. The flag 0 requests no special hide
        // behaviour.
        val imm = activity!!
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    override fun onLoadMoreRequested() {
        // The presenter tracks the current page, and its result arrives as a non-first page in
        // response(WorkListResponse).
        presenter.nextPage()
    }

    override fun onClick(v: View) {
        // The tag is stored in userInfo before the id is checked, so any click whose tag is not a
        // UserInfo throws here.
        userInfo = v.getTag(R.id.tag_item) as UserInfo
        when (v.id) {
            R.id.rl_item_user -> {
                val intent = Intent(activity, PersonDetailActivity::class.java)
                // PersonDetailActivity receives the user under the extra key "nl.key.parcelable".
                intent.putExtra("nl.key.parcelable", userInfo as Parcelable)
                startActivity(intent)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPersonStatus(response: UserInfoResponse?) {
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration in onCreate.
        RxBus.get().unRegister(this)
        super.onDestroy()
    }

    override fun getPageName(): String {
        return "SearchFriend"
    }


    companion object {

        /**
         * The key goes under "key", the name onCreate reads. Because it travels in the arguments
         * Bundle, the framework restores it when the fragment is recreated.
         */
        fun getInstance(key: String): Fragment {
            val bundle = Bundle()
            bundle.putString("key", key)
            val fragment = StudioListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
