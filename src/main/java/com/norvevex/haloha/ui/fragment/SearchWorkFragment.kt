/*
 * Shows a paged list of works matching a search key, and lets the user like works, open a work's
 * detail page or open its designer's profile. Queries come from the fragment arguments, the
 * toolbar SearchView and SEARCH bus events, and all go to SearchWorkPresenter. The presenter
 * reports back through response(WorkListResponse), onWorkLiked and the loading and error
 * callbacks. Row touches store the touched work in likeItem so that like results and later bus
 * events can update that one row in place. The RxBus registration made in onCreate is undone in
 * onDestroy.
 */
package com.norvevex.haloha.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.SearchView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.WorkDetailAdapter
import com.norvevex.haloha.application.manager.AuthenticationManager
import com.norvevex.haloha.assist.ItemClickCallback
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.composite.HeaderRecyclerView
import com.norvevex.haloha.presenter.SearchWorkPresenter
import com.norvevex.haloha.presenter.SearchWorkView
import com.norvevex.haloha.response.SearchResponse
import com.norvevex.haloha.response.UserInfoResponse
import com.norvevex.haloha.response.WorkListResponse
import com.norvevex.haloha.ui.activity.LoginActivity
import com.norvevex.haloha.ui.activity.PersonDetailActivity
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.velrinix.engine.application.manager.ConfigurationManager

import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe

class SearchWorkFragment : HLBaseMVPFragment<SearchWorkPresenter>(), SearchWorkView, View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, WorkDetailAdapter.OnImageClickListener, ItemClickCallback {
    override fun getPageName(): String {
        return "SearchWork"
    }

    private var mediaAdapter: WorkDetailAdapter? = null
    private var rvList: HeaderRecyclerView? = null
    private var swLayout: SwipeRefreshLayout? = null
    private var vEmpty: View? = null
    /**
     * Last work the user touched. Like results and WORK_LIKE, WORK_BROWSER and CONTACTCHANGE
     * events change this object, then find its row with indexOf to redraw it.
     */
    private var likeItem: Work? = null
    /**
     * Search text from the arguments, which can be null or empty. In that case the title is
     * "Haloha" and the SearchView opens expanded and focused.
     */
    private var key: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
        // Throws if the fragment was created without arguments; getInstance always supplies a
        // bundle.
        key = arguments!!.getString("key")
        // Without this call onCreateOptionsMenu would never run, so the SearchView would not be
        // set up.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (TextUtils.isEmpty(key)) {
            activity?.setTitle("Haloha")
        } else {
            activity?.setTitle(key)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_search, menu)
        val menuItem = menu?.findItem(R.id.action_search)
        // The unsafe cast throws if the menu item is missing or has no SearchView action view.
        val searchView = menuItem?.actionView as SearchView
        val search_edit = searchView.findViewById<EditText>(R.id.search_src_text)
        search_edit.setTextColor(ContextCompat.getColor(activity!!, R.color.txt_dack))
        search_edit.setHintTextColor(ContextCompat.getColor(activity!!, R.color.txt_normal))
        searchView.setIconifiedByDefault(true)
        searchView.queryHint = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.search") + ConfigurationManager.NLConfigurations.NLLocalization.getString("works")
        // With no key, the field is expanded and focused so the user can type at once; otherwise
        // the key is prefilled so the text matches the results shown.
        if (TextUtils.isEmpty(key)) {
            searchView.isFocusable = true
            searchView.isIconified = false
            searchView.requestFocusFromTouch()
        } else {
            search_edit.setText(key)
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                if (!TextUtils.isEmpty(query)) {
                    // Page 1 restarts paging for the new query. Returning false lets the
                    // SearchView also run its default submit handling.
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
        searchView.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                // Returning true tells the SearchView the close was handled, so its default
                // clear-and-collapse does not run; only the title is reset.
                activity?.setTitle("Haloha")
                return true
            }
        })
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onLoadPresenter(): SearchWorkPresenter {
        return SearchWorkPresenter()
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        rvList = view.findViewById(R.id.rvList) as HeaderRecyclerView
        // The adapter starts empty and is filled by response(); the load-more listener is bound to
        // rvList before the adapter is attached.
        mediaAdapter = WorkDetailAdapter(ArrayList<Work>())
        mediaAdapter?.setOnLoadMoreListener(this, rvList)
        mediaAdapter?.onItemChildClickListener = this
        mediaAdapter?.setItemClickCallback(this)
        mediaAdapter?.setOnImageClickListener(this)
        (rvList?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvList?.adapter = mediaAdapter
        swLayout = view.findViewById(R.id.swLayout) as SwipeRefreshLayout
        swLayout?.setOnRefreshListener(this)
        // The error view is inflated against rvList for its layout params but not attached;
        // response() installs it as the adapter's empty view.
        vEmpty = LayoutInflater.from(activity).inflate(R.layout.view_error, rvList, false)
        LayoutInflater.from(activity).inflate(R.layout.view_loading, rvList, false)
        val errorView = vEmpty!!.findViewById<TextView>(R.id.tv_error)
        errorView.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty.search")
        // The first search runs with the key from the arguments, which may be empty.
        presenter.search(key, 1)
    }

    override fun onClick(view: View) {
        when (view.id) {

        }
    }

    override fun onPersonStatus(response: UserInfoResponse?) {

    }

    override fun hideLoading() {
        super.hideLoading()
        // Stops the pull-to-refresh spinner once a request finishes; it needs initViews to have
        // set swLayout.
        swLayout!!.isRefreshing = false
    }

    override fun onConnectError(message: String) {
        // On a connection error only the spinner stops; rows already shown stay.
        swLayout!!.isRefreshing = false
    }

    @Subscribe
    fun onBusEvent(rxPassenger: RxBusPassenger) {
        val passenger = rxPassenger.passenger
        if (rxPassenger.type == RxBusPassenger.RxBusType.LOGIN || rxPassenger.type == RxBusPassenger.RxBusType.LOGOUT) {
            presenter.refresh()
        } else if (rxPassenger.type == RxBusPassenger.RxBusType.WORK_LIKE && passenger is Work) {
            if (likeItem != null && TextUtils.equals(likeItem?.wid, passenger.wid)) {
                likeItem?.setLikes(passenger.getLikes())
                likeItem?.setLikes_flag(passenger.getLikes_flag())
                // indexOf gives -1 when the work is no longer in the list, for example after a
                // refresh replaced the data, and then nothing is redrawn.
                val position: Int = mediaAdapter!!.data.indexOf(likeItem)
                if (position >= 0) {
                    mediaAdapter!!.notifyItemChanged(position)
                }
            }
        } else if (rxPassenger.type == RxBusPassenger.RxBusType.WORK_BROWSER) {
            if (passenger == null || passenger !is Work) {
                return
            }
            if (likeItem == null) {
                return
            }
            likeItem?.setBroswers(passenger.broswers)
            val position: Int = mediaAdapter!!.data.indexOf(likeItem)
            if (position >= 0) {
                mediaAdapter!!.notifyItemChanged(position)
            }
        } else if (rxPassenger.type == RxBusPassenger.RxBusType.CONTACTCHANGE) {
            if (passenger == null || passenger !is UserInfo) {
                return
            }
            if (likeItem == null) {
                return
            }
            likeItem!!.setFollowing(passenger.following)
            val position: Int = mediaAdapter!!.data.indexOf(likeItem)
            if (position >= 0) {
                mediaAdapter!!.notifyItemChanged(position)
            }
        } else if (rxPassenger.type == RxBusPassenger.RxBusType.SEARCH && passenger is String) {
            presenter.search(passenger, 1)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
        // The adapter must have tagged the child view with its Work, or this cast throws. It is
        // stored first so the later like result or bus event updates this row.
        likeItem = v.getTag(R.id.tag_item) as Work
        when (v.id) {
            R.id.ll_like -> {
                sendEvent("search_like")
                if (AuthenticationManager.HLAccess.hasLogined()) {
                    // Likes need a login; the view's selected state goes to the presenter with the
                    // work. Logged-out users are sent to LoginActivity instead.
                    presenter.likeWork(likeItem, v.isSelected)
                } else {
                    LoginActivity.actionStart(activity)
                }

            }
            R.id.image_image_circle -> {
                val intent = Intent(activity, PersonDetailActivity::class.java)
                // The designer is passed as a Parcelable extra; the cast throws if getDesigner()
                // returns something that is not Parcelable.
                intent.putExtra("nl.key.parcelable", likeItem!!.getDesigner() as Parcelable)
                startActivity(intent)
            }
            else -> SecondActivity.actionStart(activity, SecondActivity.Page.WORK_DETAIL, likeItem)
        }
    }

    override fun response(response: WorkListResponse) {
        // A null or empty first page clears the list and shows the error view as the empty state.
        // A null or empty later page ends load-more and keeps the rows already shown.
        if (response.data == null || response.data!!.size == 0) {
            if (response.isFirstPage) {
                mediaAdapter!!.setNewData(null)
                mediaAdapter!!.setEmptyView(vEmpty)
            } else {
                mediaAdapter!!.loadMoreEnd(true)
            }
        } else {
            if (response.isFirstPage) {
                mediaAdapter!!.setNewData(response.data)
            } else {
                mediaAdapter!!.addData(response.data)
            }
            // Load-more is marked complete before any end check, so a page that is also the last
            // one both unlocks and ends paging. Example: a first page of 10 works with isLastPage
            // true replaces the data, completes, then ends load-more.
            mediaAdapter!!.loadMoreComplete()
            if (response.isLastPage) {
                mediaAdapter!!.loadMoreEnd(true)
            }
        }
    }

    override fun onWorkLiked(liked: Boolean) {
        if (likeItem == null) {
            return
        }
        // Applies the result locally instead of reloading. Example: 10 likes and liked=true give
        // flag 1 and 11 likes; liked=false gives flag 0 and 9 likes.
        likeItem?.likes_flag = if (liked) 1 else 0
        likeItem?.likes = likeItem!!.likes + if (liked) 1 else -1
        val position: Int = mediaAdapter!!.data.indexOf(likeItem)
        if (position >= 0) {
            mediaAdapter!!.notifyItemChanged(position)
        }
    }

    override fun onRefresh() {
        // Pull-to-refresh and load-more hand paging to the presenter, which tracks the current
        // query and page.
        presenter.refresh()
    }

    override fun onLoadMoreRequested() {
        presenter.getNextPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unRegister(this)
    }

    override fun onSingleClick(view: View, work: Work) {
        // A single tap opens the detail page and records the work so browse-count events can
        // update its row.
        likeItem = work
        SecondActivity.actionStart(activity, SecondActivity.Page.WORK_DETAIL, likeItem)
    }

    override fun onDoubleClick(view: View, work: Work) {
        // A double tap can only like, never unlike. It checks no login before calling the
        // presenter, unlike the like button paths.
        if (work.isLiked) {
            return
        }
        this.likeItem = work
        presenter.likeWork(work, false)
    }

    override fun onItemClick(view: View, work: Work) {
        likeItem = work
        sendEvent("home_like")
        if (AuthenticationManager.HLAccess.hasLogined()) {
            // Same login-gated like flow as the ll_like child click, with a different analytics
            // event name.
            presenter.likeWork(likeItem, view.isSelected)
        } else {
            LoginActivity.actionStart(activity)
        }
    }

    /**
     * Left empty: this fragment shows only the WorkListResponse pages.
     */
    override fun response(workListResponse: SearchResponse) {

    }

    companion object {

        /**
         * The only place the "key" argument is set; onCreate reads it back and the first search
         * uses it.
         */
        fun getInstance(key: String): Fragment {
            val bundle = Bundle()
            bundle.putString("key", key)
            val fragment = SearchWorkFragment()
            fragment.arguments = bundle
            return fragment
        }

    }
}
