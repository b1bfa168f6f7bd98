/*
 * Shows one Work as a scrolling list: a header holds a WebView page plus like, comment, share and
 * favorite controls, and the rows below are that work's comments, loaded page by page. The Work
 * comes in through the fragment arguments in onCreate, and initViews builds the list and header.
 * When the header page finishes loading, onPageFinished requests the first comment page. User
 * actions in onClick go to the presenter, whose callbacks (onCommentSuccess, onResponse,
 * onWorkLiked, onFavoriteResponse) update the views and post RxBus events. The fragment subscribes
 * to RxBus between onCreate and onDestroy, so changes made on other screens also reach its header.
 */
package com.norvevex.haloha.ui.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.CommentsAdapter
import com.norvevex.haloha.application.manager.AuthenticationManager.HLAccess
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.bean.Comment
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.bean.WorkCollection
import com.norvevex.haloha.presenter.SpotDetailPresenter
import com.norvevex.haloha.presenter.SpotDetailView
import com.norvevex.haloha.response.CollectionResponse
import com.norvevex.haloha.response.CommentListResponse
import com.norvevex.haloha.response.CommentResponse
import com.norvevex.haloha.response.UserInfoResponse
import com.norvevex.haloha.response.WorkResponse
import com.norvevex.haloha.ui.activity.CommentsActivity
import com.norvevex.haloha.ui.activity.LoginActivity
import com.norvevex.haloha.ui.activity.PersonDetailActivity
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.activity.chat.ChatActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.utils.SimpleDialogUtils
import com.norvevex.haloha.utils.StringUtils
import com.norvevex.haloha.utils.UIUtils
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization
import com.tencent.TIMConversationType

import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe

class ProfileDetailFragment : HLBaseMVPFragment<SpotDetailPresenter>(), SpotDetailView,
        BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {


    /**
     * The work being shown, read from the arguments in onCreate; later code dereferences it with
     * !!, so it must be present.
     */
    private var work: Work? = null
    private var rvComments: RecyclerView? = null
    private lateinit var wbHeader: WebView
    private var commentsAdapter: CommentsAdapter? = null
    private var etComment: EditText? = null
    private var llComment: View? = null
    private var tvLike: TextView? = null
    private var llLike: View? = null
    private var tvComment: TextView? = null
    private var ivStory: View? = null
    private var swLayout: SwipeRefreshLayout? = null

    private var headerView: View? = null

    /**
     * Comment being replied to; null means the next submit is a top-level comment on the work.
     */
    private var commentItem: Comment? = null
    /**
     * Comment awaiting delete confirmation, kept so onCommentSuccess can find and remove it once
     * the presenter answers.
     */
    private var deleteItem: Comment? = null

    private var selectedWork: Comment? = null

    /**
     * Header container, shown only once the header page has finished loading.
     */
    private var containerComment: View? = null

    companion object {

        /**
         * Both factories store the Work under the same key that onCreate reads back.
         */
        fun newInstance(work: Work): android.support.v4.app.Fragment {
            val args = Bundle()
            args.putParcelable("nl.key.parcelable", work)
            val fragment = ProfileDetailFragment()
            fragment.arguments = args
            return fragment
        }


        fun getInstance(mediaItem: Work): ProfileDetailFragment {
            val args = Bundle()
            args.putParcelable("nl.key.parcelable", mediaItem)
            val fragment = ProfileDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // If the argument is missing, work stays null and the title line below throws, so callers
        // must use one of the factories.
        work = bundle?.getParcelable("nl.key.parcelable")
        setHasOptionsMenu(true)
        activity?.title = work!!.stitle
        // Registration is paired with unRegister in onDestroy; CommentUpdate receives events only
        // in between.
        RxBus.get().register(this)
    }


    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first keeps menu items from other fragments in the same activity from showing
        // beside share.
        menu!!.clear()
        inflater!!.inflate(R.menu.menu_share, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.action_share -> {
                SimpleDialogUtils.showShareDialog(activity, work)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getPageName(): String {
        return "WorkDetail"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_profile_detail, container, false)


    override fun onLoadPresenter(): SpotDetailPresenter = SpotDetailPresenter()


    override fun initViews(view: View, savedInstanceState: Bundle?) {

        // Without a work no views are wired, and later callbacks that use the !! fields would
        // fail, so this assumes work was set in onCreate.
        val work = work ?: return

        rvComments = view.findViewById(R.id.rv_layout)

        val orientation = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        (rvComments!!.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        rvComments!!.layoutManager = orientation

        swLayout = view.findViewById(R.id.sw_layout)
        swLayout!!.setOnRefreshListener(this)

        // Starts empty; rows come from onResponse after the header page loads.
        commentsAdapter = CommentsAdapter(null)
        commentsAdapter!!.setOnClickListener(this)
        // Load-more requests call onLoadMoreRequested, which asks the presenter for the next page.
        commentsAdapter!!.setOnLoadMoreListener(this, rvComments)

        headerView = createHeaderView()

        val imgs = work.imgs
        // Full details are fetched only when the passed-in work has no images, which suggests it
        // came from a summary list.
        if (imgs == null || imgs.size == 0) {
            presenter.getWorkDetail(work.wid)
        }

        rvComments!!.adapter = commentsAdapter
        // With a header attached, comment at data index i sits at adapter position i + 1.
        commentsAdapter!!.headerView = headerView

        val btnSend = view.findViewById<Button>(R.id.tv_submit_comments)
        btnSend.setOnClickListener(this)
        // Button labels and hints come from localized string keys, not layout text.
        btnSend.text = NLLocalization.getString("hl.ui.send")

        etComment = view.findViewById<EditText>(R.id.et_comment)
        etComment!!.hint = NLLocalization.getString("hl.ui.add.comment")

        llComment = view.findViewById(R.id.ll_comment)
    }

    /**
     * Created when the fragment is constructed, so it already exists when initWebView attaches it.
     */
    private val mWebViewClient = object : WebViewClient() {
        override fun onPageCommitVisible(view: WebView, url: String) {
            super.onPageCommitVisible(view, url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Runs the page's resize with the body height; the page calls back into resize below
            // through the "webview" bridge.
            view.loadUrl("javascript:resize(document.body.scrollHeight)")
            containerComment?.visibility = View.VISIBLE
            // Comments load only after the header page is done, so the list does not fill above a
            // header of unknown height.
            presenter.getCommentList(1)
            presenter.addBrowser(work);
            super.onPageFinished(view, url)
        }

        override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent): Boolean {
            return super.shouldOverrideKeyEvent(view, event)
        }
    }

    private fun createHeaderView(): View {
        val inflater = LayoutInflater.from(activity)
        // Inflated with rvComments as parent but not attached, so list layout params apply while
        // the adapter still decides placement.
        val header = inflater.inflate(R.layout.header_profile_detail, rvComments, false)
        val manager = ShareDataManager.getDefault()
        val userInfo = manager.userInfo

        containerComment = header.findViewById(R.id.ll_container_header)

        // hid is blank when no user info is stored, so the profile page can still load for guests.
        val hid = userInfo?.haloha_id ?: ""

        // The page URL is built from configuration with the work's sid and the user's hid as
        // parameters.
        val url = NLConfigurations.getUrl("hl.feed.profile", NLConfigurations.NLParams.put("sid", work!!.sid).put("hid", hid))

        wbHeader = header.findViewById(R.id.wb_profile_detail)

        wbHeader.isFocusable = false
        wbHeader.loadUrl(url)

        initWebView(wbHeader)

        tvLike = header.findViewById(R.id.tv_like)
        llLike = header.findViewById(R.id.ll_like)
        llLike!!.setOnClickListener(this)
        // Selected state mirrors whether the user already likes or favorites the work; onClick
        // reads it back to choose the action.
        llLike!!.isSelected = work!!.isLiked

        tvLike!!.text = work!!.likes.toString()

        tvComment = header.findViewById(R.id.tv_comment)

        val llComment = header.findViewById<View>(R.id.ll_comment)

        tvComment!!.text = work!!.comments.toString()
        llComment.setOnClickListener(this)
        header.findViewById<View>(R.id.iv_share).setOnClickListener(this)

        ivStory = header.findViewById(R.id.iv_story)

        ivStory!!.setOnClickListener(this)
        ivStory!!.isSelected = work!!.isFavoriets

        return header
    }

    private fun initWebView(webView: WebView) {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.webViewClient = mWebViewClient
        webView.setHorizontalScrollbarOverlay(true)
        // Exposes this fragment to page script as window.webview, letting the page call resize.
        webView.addJavascriptInterface(this, "webview")
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY

        webSettings.domStorageEnabled = true
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        webSettings.useWideViewPort = false
        webSettings.loadWithOverviewMode = false
    }

    // Called from the page's script to fit the WebView height to its content.
    @JavascriptInterface
    fun resize(height: Float) {

        // JavaScript bridge calls arrive off the UI thread, so layout changes are posted to it;
        // the isAdded check skips them after the fragment detaches.
        activity?.runOnUiThread {
            if (isAdded) {
                val webViewLayoutParams = wbHeader.layoutParams
                // Converts CSS pixels to device pixels: a page height of 600 on a density-2.0
                // screen gives 1200 px.
                webViewLayoutParams.height = (height * resources.displayMetrics.density).toInt()
                wbHeader.layoutParams = webViewLayoutParams
            }
        }
    }

    override fun hideLoading() {
        super.hideLoading()
        // Also stops the pull-to-refresh spinner, which the base class does not know about.
        swLayout!!.isRefreshing = false
    }

    override fun onCommentSuccess(action: String, response: CommentResponse) {
        if (TextUtils.equals("del", action)) {
            // Index is taken before removal so the matching adapter row can be notified.
            val index = commentsAdapter!!.data.indexOf(deleteItem)
            commentsAdapter!!.data.remove(deleteItem)
            // the adapter position is shifted by one for the header view
            commentsAdapter!!.notifyItemRemoved(index + 1)

            val comment = response.data
            // The server response carries the new total comment count for the work.
            tvComment!!.text = comment.count.toString()

            // Other screens listening for this event update their comment counts.
            val passenger = RxBusPassenger(RxBusPassenger.RxBusType.WORK_COMMNET, response.data)
            RxBus.get().send(passenger)
        } else if (TextUtils.equals("add", action)) {
            val manager = ShareDataManager.getDefault()
            val userInfo = manager.userInfo

            val comment = response.data
            tvComment!!.text = comment.count.toString()

            // The returned comment lacks author fields, so they are filled from the stored user
            // before it is shown.
            comment.nickname = userInfo.nickname
            comment.avatar = userInfo.avatar
            comment.haloha_id = userInfo.haloha_id

            val passenger = RxBusPassenger(RxBusPassenger.RxBusType.WORK_COMMNET, response.data)
            RxBus.get().send(passenger)

            commentsAdapter!!.data.add(0, comment)
            // New comments go first; headerLayoutCount is the adapter position of data index 0.
            commentsAdapter!!.notifyItemInserted(commentsAdapter!!.headerLayoutCount)

            etComment!!.setText("")

            // Position 1 is the first comment row just below the header, so the new comment comes
            // into view.
            rvComments!!.scrollToPosition(1)
            hideComments()
        }
    }


    override fun onBackPressed(): Boolean {
        // Closes the comment bar and keyboard first, then lets the base class decide whether back
        // is consumed.
        hideComments()
        return super.onBackPressed()
    }

    override fun onResponse(response: CommentListResponse) {

        swLayout!!.isRefreshing = false

        val list = response.data
        // An empty page, first or later, ends loading more and leaves the current rows unchanged.
        if (list == null || list.size == 0) {
            commentsAdapter!!.loadMoreEnd(true)
            return
        }

        // The first page replaces the rows, which is how a pull-to-refresh resets the list; later
        // pages append.
        if (response.isFirstPage) {
            commentsAdapter!!.setNewData(response.data)
        } else {
            commentsAdapter!!.addData(response.data)
        }

        commentsAdapter!!.loadMoreComplete()

        // Load-more ends after the last page, so scrolling to the bottom stops requesting.
        if (response.isLastPage) {
            commentsAdapter!!.loadMoreEnd(true)
        }
    }

    override fun onWorkLiked(work: Work) {
        tvLike!!.text = StringUtils.getCount(work.likes)
        llLike!!.isSelected = work.isLiked
        // The local work keeps the new counts, so the shared event and later share dialogs see
        // current values.
        this.work!!.likes = work.likes
        this.work!!.likes_flag = work.likes_flag

        val passenger = RxBusPassenger(RxBusPassenger.RxBusType.WORK_LIKE, this.work)
        RxBus.get().send(passenger)
    }

    override fun onFavoriteResponse(response: CollectionResponse, work: Work) {
        if (response.isSuccess) {
            // Selection comes from the server state; a null payload counts as not favorite.
            ivStory!!.isSelected = response.data != null && response.data.isFavorite

            val passenger = RxBusPassenger(RxBusPassenger.RxBusType.COLLECTION_REMOVE, null)
            RxBus.get().send(passenger)
        } else {
            // On failure the response code is used as a localization key for the message shown.
            showMessage(NLLocalization.getString(response.code))
        }
    }

    override fun response(response: WorkResponse) {
        swLayout!!.isRefreshing = false
        val work = response.data
    }

    override fun onLoadMoreRequested() {
        presenter.getNextPage()
    }

    override fun onRefresh() {
        presenter.refresh()
    }

    /**
     * Actions that change server state first check login and open the login screen when signed
     * out.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_share -> {
                sendEvent("share")
                SimpleDialogUtils.showShareDialog(activity, work)
            }

            R.id.rl_item_comment -> {
                // Comment rows carry their Comment in the tag_item view tag, set by
                // CommentsAdapter.
                val comment = v.getTag(R.id.tag_item) as Comment

                commentItem = comment
                if (!HLAccess.hasLogined()) {
                    LoginActivity.actionStart(activity)
                    return
                }
                // Tapping your own comment does nothing, since you cannot reply to yourself.
                if (isSelf(comment)) {
                    return
                }

                // The hint shows who is being replied to, and commentItem stays set until the
                // header comment button clears it.
                etComment!!.hint = NLLocalization.getString("hl.ui.replay") + comment.nickname + ":"

                showComments()

            }

            R.id.tv_submit_comments -> {
                val content = etComment!!.text.toString()
                // Blank input is ignored, so no request goes out with empty content.
                if (TextUtils.isEmpty(content)) {
                    return
                }
                if (commentItem != null) {
                    sendEvent("comment_replay")
                } else {
                    sendEvent("comment")
                }

                // The presenter gets the reply target; null means a comment on the work itself.
                presenter.submitComment(content, commentItem)
            }

            R.id.ll_comment -> {
                // The header button may have no tag, so the cast allows null.
                selectedWork = v.getTag(R.id.tag_item) as Comment?
                commentItem = null
                etComment!!.hint = NLLocalization.getString("hl.ui.add.comment")
                if (!HLAccess.hasLogined()) {
                    LoginActivity.actionStart(activity)
                    return
                }
                sendEvent("work_detail_comment")
                showComments()
            }

            R.id.tv_delete -> {
                val delComment = v.getTag(R.id.tag_item) as Comment
                deleteItem = delComment
                // Deletion runs only on OK; cancel does nothing and deleteItem just waits for the
                // next delete.
                showAlertDialog(NLLocalization.getString("hl.ui.delete.comment"), DialogInterface.OnClickListener { dialog, which ->
                    sendEvent("comment_delete")
                    presenter.deleteComment(deleteItem)

                }, NLLocalization.getString("hl.ui.ok"), DialogInterface.OnClickListener { dialog, which -> }, NLLocalization.getString("hl.ui.cancel"))
            }

            R.id.tv_follow -> {
                if (!HLAccess.hasLogined()) {
                    LoginActivity.actionStart(activity)
                    return
                }
                val userInfo = work!!.designer
                // Unfollowing asks for confirmation first; following happens at once.
                if (userInfo.isFriend || userInfo.isFollowing) {
                    showAlertDialog(NLLocalization.getString("hl.ui.notice"), NLLocalization.getString("hl.ui.unfollow"), DialogInterface.OnClickListener { dialog, which ->
                        presenter.unFollow(userInfo)
                    }, NLLocalization.getString("hl.ui.ok"), DialogInterface.OnClickListener { dialog, which -> }, NLLocalization.getString("hl.ui.cancel"))

                } else {
                    presenter.follow(userInfo)
                }
            }
            R.id.ll_like -> {
                if (!HLAccess.hasLogined()) {
                    LoginActivity.actionStart(activity)
                    return
                }
                // The current selected state tells the presenter whether this tap likes or
                // unlikes.
                presenter.likeWork(work, v.isSelected)
            }

            R.id.ll_item -> {
                if (HLAccess.hasLogined()) {
                    SecondActivity.actionStart(activity, SecondActivity.Page.GUARD_WORK, work)
                } else {
                    LoginActivity.actionStart(activity)
                }
            }

            R.id.iv_story -> {
                if (!HLAccess.hasLogined()) {
                    LoginActivity.actionStart(activity)
                    return
                }
                // A selected star means the work is already a favorite, so the tap removes it.
                if (ivStory!!.isSelected) {
                    sendEvent("work_detail_remove_favorite")
                    presenter.removeFromFavorite(work)
                } else {
                    sendEvent("work_detail_add_favorite")
                    presenter.addToFavorite(work)
                }
            }
            R.id.tv_comment_more -> {
                if (!HLAccess.hasLogined()) {
                    LoginActivity.actionStart(activity)
                    return
                }
                CommentsActivity.actionStart(activity, work)
            }

            R.id.iv_avatar -> {
                val item = v.getTag(R.id.tag_item) as Comment
                val intent = Intent(activity, PersonDetailActivity::class.java)
                // The commenter's user info is passed to the profile screen under the same parcel
                // key.
                val userInfo = item.userInfo as Parcelable
                intent.putExtra("nl.key.parcelable", userInfo)
                startActivity(intent)
            }

            R.id.tv_user_name -> {
                if (HLAccess.hasLogined()) {
                    ChatActivity.actionStart(activity, work!!.haloha_id, TIMConversationType.C2C, work!!.nickname)
                } else {
                    LoginActivity.actionStart(activity)
                }
            }
        }


    }

    fun isSelf(comment: Comment?): Boolean {
        val manager = ShareDataManager.getDefault()
        val userInfo = manager.userInfo
        // False when no user is stored or no comment is given, so such taps go on to the reply
        // flow.
        return userInfo != null && comment != null && TextUtils.equals(comment.haloha_id, userInfo.haloha_id)

    }

    override fun onPersonStatus(response: UserInfoResponse, userInfo: UserInfo) {
    }

    private fun showComments() {
        // Shows the input bar, opens the keyboard and focuses the field; hideComments undoes both.
        llComment!!.visibility = View.VISIBLE
        UIUtils.showSoftInput(activity)
        etComment!!.requestFocus()
    }

    private fun hideComments() {
        llComment!!.visibility = View.GONE
        hideSoftInput(etComment)
    }

    @Subscribe
    fun CommentUpdate(bus: RxBusPassenger) {
        // The comment-count check runs separately from the when below, so a WORK_COMMNET event
        // only updates the count.
        val `object` = bus.passenger
        if (bus.type == RxBusPassenger.RxBusType.WORK_COMMNET && `object` is Comment) {
            tvComment!!.text = `object`.count.toString()
        }

        when {
            bus.type == RxBusPassenger.RxBusType.COLLECTION_UPDATE && `object` is WorkCollection -> {
                // Favorite changes for other works are ignored by matching the work id.
                if (TextUtils.equals(work!!.wid, `object`.work_id)) {
                    ivStory!!.isSelected = `object`.isFavorite
                }
            }

            bus.type == RxBusPassenger.RxBusType.WORK_BROWSER && `object` != null && `object` is Work -> {
                // The browse count comes from this fragment's own work, not the event payload, and
                // is passed to the page's setBrowsers function.
                val url = "javascript:setBrowsers(' " + work!!.broswers + "')"
                wbHeader.loadUrl(url)
            }

        }


    }

    override fun onWorkDelete(work: Work) {
    }

    override fun onConnectError(message: String) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops RxBus from delivering events to a destroyed fragment.
        RxBus.get().unRegister(this)
    }
}
