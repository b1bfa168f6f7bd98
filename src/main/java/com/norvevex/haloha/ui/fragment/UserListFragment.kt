/*
 * Shows a paged, refreshable list of users fetched through SearchPresenter, with row clicks that
 * open a user's detail screen or follow or unfollow them. initViews wires the swipe refresh, the
 * adapter and load-more, and runs a first search when a key was passed in. The presenter answers
 * through response(), which replaces or appends a page, and through onPersonStatus(), which
 * updates the row whose follow state was requested. RxBus events, subscribed from onCreate until
 * onDestroy, update a clicked user's following flag, reload the list or start a new search.
 */
package com.norvevex.haloha.ui.fragment

import android.content.Context
import android.content.DialogInterface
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
import com.norvevex.haloha.adapter.UserAdapter
import com.norvevex.haloha.application.manager.AuthenticationManager
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.composite.HeaderRecyclerView
import com.norvevex.haloha.presenter.SearchFriendView
import com.norvevex.haloha.presenter.SearchPresenter
import com.norvevex.haloha.response.FriendListResponse
import com.norvevex.haloha.response.UserInfoResponse
import com.norvevex.haloha.ui.activity.LoginActivity
import com.norvevex.haloha.ui.activity.PersonDetailActivity
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.velrinix.engine.application.manager.ConfigurationManager

import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe

class UserListFragment : HLBaseMVPFragment<SearchPresenter>(),
    SearchFriendView,
    SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener,
    View.OnClickListener {

    /**
     * Search text from the arguments; when non-empty it becomes the activity title, starts the
     * first search and is put into the SearchView.
     */
    private var key: String? = null
    /**
     * Only SEARCH_USER turns on the options menu and lets bus SEARCH events run a query.
     */
    private var page: SecondActivity.Page? = null
    /**
     * Row most recently clicked; updateRelation writes bus follow changes into it.
     */
    private var userInfo: UserInfo? = null
    /**
     * Row of the last follow or unfollow request sent; onPersonStatus looks it up to update its
     * flag.
     */
    private var followInfo: UserInfo? = null

    /**
     * Inflated once in initViews and set as the adapter's empty view when a first page comes back
     * empty.
     */
    private var vEmpty: View? = null
    private var rvList: HeaderRecyclerView? = null
    private var swLayout: SwipeRefreshLayout? = null
    private var userAdapter: UserAdapter? = null

    companion object {

        /**
         * With a key, initViews searches page 1 at once.
         */
        fun getInstance(key: String, page: SecondActivity.Page): Fragment {
            val args = Bundle()
            args.putString("key", key)
            args.putSerializable("hl.key.page", page)
            val fragment = UserListFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Without a key no search runs until one is typed; on the search page the SearchView opens
         * expanded and focused.
         */
        fun getInstance(page: SecondActivity.Page): Fragment {
            val args = Bundle()
            args.putSerializable("hl.key.page", page)
            val fragment = UserListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
        if (arguments != null) {
            // The cast needs the page entry whenever arguments exist; both factories put it.
            page = arguments!!.getSerializable("hl.key.page") as SecondActivity.Page
            key = arguments!!.getString("key")
        }
        // Runs after page is read, since isSearchUser depends on it.
        setHasOptionsMenu(isSearchUser)
    }

    private val isSearchUser: Boolean
        get() = SecondActivity.Page.SEARCH_USER == page

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Done here because the activity is needed for the title.
        if (!TextUtils.isEmpty(key) && activity != null) {
            activity!!.title = key
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_friend, container, false)
    }

    override fun onConnectError(e: String) {
        showMessage(e)
    }

    override fun onLoadPresenter(): SearchPresenter {
        return SearchPresenter()
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        swLayout = view.findViewById(R.id.sw_layout)
        swLayout!!.setOnRefreshListener(this)

        rvList = view.findViewById(R.id.rv_list)
        // Starts empty; the rows come only from response().
        userAdapter = UserAdapter(null)
        userAdapter!!.setOnItemClickListener(this)
        rvList!!.adapter = userAdapter
        // Reaching the end of rvList calls onLoadMoreRequested, which asks the presenter for the
        // next page.
        userAdapter!!.setOnLoadMoreListener(this, rvList)

        // Parented to swLayout only for layout parameters; it is not attached there.
        vEmpty = LayoutInflater.from(activity).inflate(R.layout.view_error, swLayout, false)
        val tvEmpty = vEmpty!!.findViewById<TextView>(R.id.tv_error)
        tvEmpty.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.nouser")

        if (!TextUtils.isEmpty(key)) {
            // Page 1 starts a new query; refresh and nextPage are left to the presenter.
            presenter.search(key!!, 1)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_search, menu)
        // The action view comes from menu_search.
        val search = menu?.findItem(R.id.action_search)?.actionView as SearchView
        val searchEditText = search.findViewById<EditText>(R.id.search_src_text) as EditText
        searchEditText.setTextColor(ContextCompat.getColor(activity!!, R.color.txt_dack))
        searchEditText.setHintTextColor(ContextCompat.getColor(activity!!, R.color.txt_normal))
        search.setIconifiedByDefault(true)
        // With no key the user must type one, so the view is expanded and takes focus.
        if (TextUtils.isEmpty(key)) {
            search.isFocusable = true
            search.isIconified = false
            search.requestFocusFromTouch()
        } else {
            searchEditText.setText(key)
        }
        search.queryHint = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.search") + ConfigurationManager.NLConfigurations.NLLocalization.getString("users")
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Empty submissions are ignored; returning false leaves the default handling to
            // SearchView.
            override fun onQueryTextSubmit(query: String): Boolean {
                if (!TextUtils.isEmpty(query)) {
                    presenter.search(query, 1)
                }
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                if (TextUtils.isEmpty(newText)) {
                }
                return false
            }
        })
        // Returning true replaces SearchView's default close handling of clearing and collapsing;
        // only the title is reset to a fixed string.
        search.setOnCloseListener { if (activity != null) activity!!.title = "Haloha"; true }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun hideLoading() {
        super.hideLoading()
        // The refresh spinner stops whenever the presenter ends loading, whatever the result.
        swLayout!!.isRefreshing = false
    }

    override fun onRefresh() {
        presenter.refresh()
    }

    /**
     * Example: a first page of 20 that is also the last replaces the data, completes load-more,
     * then ends it with the footer hidden; a later page of 20 that is not last is appended and
     * loading stays open.
     */
    override fun response(entity: FriendListResponse) {
        // A null or empty first page clears the list and shows vEmpty; an empty later page ends
        // load-more.
        if (entity.data == null || entity.data.size == 0) {
            if (entity.isFirstPage) {
                userAdapter!!.setNewData(null)
                userAdapter!!.setEmptyView(vEmpty)
            } else {
                userAdapter!!.loadMoreEnd(true)
            }
        } else {
            if (entity.isFirstPage) {
                userAdapter!!.setNewData(entity.data)
            } else {
                userAdapter!!.addData(entity.data)
            }
            userAdapter!!.loadMoreComplete()
            if (entity.isLastPage) {
                userAdapter!!.loadMoreEnd(true)
            }
        }
    }

    /**
     * indexOf relies on UserInfo equality; if a refresh replaced the list and the item is no
     * longer found, nothing is updated.
     */
    override fun onPersonStatus(response: UserInfoResponse) {
        // followInfo is the item the last follow request was sent for; its following flag is
        // updated in place and its row redrawn.
        if (followInfo != null && userAdapter!!.data.indexOf(followInfo) >= 0) {
            val i = userAdapter!!.data.indexOf(followInfo)
            followInfo!!.following = response.data.following
            userAdapter!!.notifyItemChanged(i)
        }
    }

    override fun hideSoftInput(view: View) {
        val manager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onLoadMoreRequested() {
        presenter.nextPage()
    }

    override fun onClick(view: View) {
        // Every clickable view is expected to carry its UserInfo under tag_item.
        userInfo = view.getTag(R.id.tag_item) as UserInfo
        when (view.id) {
            R.id.rl_item_user -> {
                val intent = Intent(activity, PersonDetailActivity::class.java)
                intent.putExtra("nl.key.parcelable", userInfo as Parcelable?)
                startActivity(intent)
            }
            R.id.tv_follow -> {
                sendEvent("search_friend_follow")
                // Logged-out users are sent to login and no request is sent.
                if (!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(activity)
                    return
                }
                // Friends and followed users get a confirmation first; followInfo is set only when
                // OK is pressed, so cancelling sends nothing.
                if (userInfo!!.isFriend || userInfo!!.isFollowing) {
                    showAlertDialog(
                        ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"),
                        ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unfollow"),
                        DialogInterface.OnClickListener { dialogInterface, i -> followInfo = userInfo; presenter.unFollow(followInfo) },
                        ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"),
                        DialogInterface.OnClickListener { dialogInterface, i -> },
                        ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel")
                    )
                } else {
                    // Not followed yet, so the follow request goes out without asking.
                    followInfo = userInfo
                    presenter.follow(followInfo)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Receives RxBus events while registered.
     */
    @Subscribe
    fun updateRelation(passenger: RxBusPassenger) {
        val data = passenger.passenger
        if (passenger.type == RxBusPassenger.RxBusType.CONTACTCHANGE && data is UserInfo) {
            // CONTACTCHANGE carries a UserInfo whose following flag is copied onto the last
            // clicked row, which is then redrawn if it is still in the list.
            if (userInfo == null || userAdapter == null) return
            userInfo!!.following = (data as UserInfo).following
            val i = userAdapter!!.data.indexOf(userInfo)
            if (i >= 0) {
                userAdapter!!.notifyItemChanged(i)
            }
        } else if (passenger.type == RxBusPassenger.RxBusType.LOGIN) {
            // A login event reloads the current list through the presenter.
            presenter.refresh()
        } else if (passenger.type == RxBusPassenger.RxBusType.SEARCH) {
            // A SEARCH event needs a string payload and is ignored on pages other than
            // SEARCH_USER.
            if (data is String && isSearchUser) {
                presenter.search(data, 1)
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the register call in onCreate, so bus events stop reaching this fragment once
        // it is destroyed.
        RxBus.get().unRegister(this)
        super.onDestroy()
    }

    override fun getPageName(): String {
        return "SearchFriend"
    }


}
