/*
 * Shows one studio's page: the UserInfo passed in the launching intent supplies a studio id, a
 * detail request fetches the StudioInfo, and its response fills the header, slideshow, favorite
 * and chat buttons and four tabs. A successful detail response also sends a browse request whose
 * reply replaces the visitor count. Two app bar offset listeners and the showEditBtn flag decide
 * the toolbar title, the logo zoom and which menu items show. RxBus events from other screens
 * patch the shared data object and the views. Registration happens in onActivityCreated and is
 * undone in onActivityDestroyed.
 */
package com.norvevex.haloha.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.jzvd.JZVideoPlayer

import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.norvevex.haloha.R
import com.norvevex.haloha.application.manager.AuthenticationManager
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.assist.ExpandToShow
import com.norvevex.haloha.assist.ZoomToHide
import com.norvevex.haloha.assist.isSelf
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.StudioInfo
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.bean.WorkCollection
import com.norvevex.haloha.request.CommonRequest
import com.norvevex.haloha.request.base.HLRequestListener
import com.norvevex.haloha.response.CollectionResponse
import com.norvevex.haloha.response.StudioInfoResponse
import com.norvevex.haloha.ui.activity.base.HLBaseActivity
import com.norvevex.haloha.ui.activity.chat.ChatActivity
import com.norvevex.haloha.ui.fragment.DemeanourFragment
import com.norvevex.haloha.ui.fragment.MasterWorkListFragment
import com.norvevex.haloha.ui.fragment.PortfolioFragment
import com.norvevex.haloha.ui.fragment.StudioMenuFragment
import com.norvevex.haloha.ui.widget.video.JiaoVideoView
import com.norvevex.haloha.utils.SimpleDialogUtils
import com.norvevex.haloha.utils.UIUtils
import com.velrinix.engine.application.manager.ConfigurationManager
import com.tencent.TIMConversationType

import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_studio.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Most handlers read the field data, which stays null until the detail response arrives, so
 * actions taken earlier pass null along.
 */
class StudioActivity : HLBaseActivity() {

    /**
     * Holds the StudioInfo from the detail response and is null until then. Menu items and click
     * listeners hand this same object to other pages, and bus handlers write into it.
     */
    @JvmField
    var data: StudioInfo? = null

    /**
     * Holds four localized tab titles. SectionsPagerAdapter takes its page count and titles from
     * this array, so a new tab needs an entry here and a branch in getTabFragment.
     */
    lateinit var titles: Array<String>

    /**
     * Read from the intent before any view work. Its studioId drives the detail request, and its
     * haloha_id decides the owner controls before data exists.
     */
    lateinit var userInfo: UserInfo

    /**
     * Starts with an empty list, so the header pager shows no pages until a slideshow arrives.
     */
    private lateinit var imageAdapter: ImageAdapter

    /**
     * Order matters here: the content view must exist before initViews touches views, and userInfo
     * must be read before initViews and the detail request use it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // From API 21 the layout extends under a transparent status bar, so the header image shows
        // behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            val decorView = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_studio)
        // actionStart stores the extra under this same key.
        userInfo = intent.getParcelableExtra("nl.key.parcelable")
        RxBus.get().register(this)
        titles = arrayOf(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.master.work"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.portfolio"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.demeanour"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.menu"))
        initViews()
        getStudioDetail(userInfo.studioId)
        showHomeUp(true)
        title = ""
        // Collapsed means the remaining scroll is at most 10 px. With totalScrollRange 500, an
        // offset of -495 leaves 5, so the studio name becomes the title and the edit item hides.
        // An offset of -251 is past half of 500, so the logo zooms out.
        app_bar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                if (app_bar.totalScrollRange + verticalOffset <= 10) {
                    toolbar_layout.title = data?.sname
                    hideEditBtn()
                } else {
                    showEditBtn()
                }
                if (Math.abs(verticalOffset).toDouble() > app_bar.totalScrollRange.toDouble() / 2) {
                    this@StudioActivity.ZoomToHide(iv_slogo!!)
                } else {
                    this@StudioActivity.ExpandToShow(iv_slogo!!)
                }
            }
        })
    }

    /**
     * Runs again after each invalidateOptionsMenu. Edit is hidden for other users' studios. Share
     * is hidden when the share URL for this studio resolves empty. For the owner, edit follows
     * showEditBtn, and sequence shows only while edit is hidden and isSelf(data?.haloha_id) holds.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_studio, menu)
        if (!UIUtils.isSelf(userInfo.haloha_id)) {
            val item = menu?.findItem(R.id.action_edit)
            item?.isVisible = false
        }
        menu?.findItem(R.id.action_sequence)?.title = ConfigurationManager.NLConfigurations.NLLocalization.getString("sequence")
        // Before the detail response arrives, data?.studioId is null when the share URL is built.
        if (TextUtils.isEmpty(ConfigurationManager.NLConfigurations.getUrl("hl.service.share.studio", ConfigurationManager.NLConfigurations.NLParams.put("studioId", data?.studioId)))) {
            val item = menu?.findItem(R.id.action_share)
            item?.isVisible = false
        }

        if (UIUtils.isSelf(userInfo.haloha_id)) {
            menu?.findItem(R.id.action_edit)?.isVisible = showEditBtn
            menu?.findItem(R.id.action_sequence)?.isVisible = if (!showEditBtn) isSelf(data?.haloha_id) else false
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Starts true. hideEditBtn clears it on collapse, and showEditBtn resets it to
     * isSelf(data.haloha_id) when the bar expands. Only an actual change triggers a menu rebuild.
     */
    private var showEditBtn = true
    fun hideEditBtn() {
        // The offset listeners run on every layout; rebuilding the menu lays out again, so only a change rebuilds it.
        if (!showEditBtn) return
        showEditBtn = false
        invalidateOptionsMenu()
    }

    /**
     * show edit button
     */
    fun showEditBtn() {
        // Does nothing while data is null and when the flag already matches. For an owner's studio
        // that is expanded, isSelf gives true, the flag is already true, and no rebuild happens.
        if (data == null || showEditBtn == isSelf(data?.haloha_id)) return
        showEditBtn = isSelf(data?.haloha_id)
        invalidateOptionsMenu()
    }

    /**
     * Each branch passes data, so it may be null if the menu is used before the detail arrives.
     * Calling super afterwards leaves home-up handling to the base activity.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val itemId = item?.itemId
        when (itemId) {
            R.id.action_edit -> SecondActivity.actionStart(this, SecondActivity.Page.EDIT_STUDIO_HEADER, data)
            R.id.action_share -> {
                SimpleDialogUtils.showShareDialog(this, data?.work)
            }
            R.id.action_sequence -> {
                // The sequence page gets the selected tab index and the studio under the same key
                // this activity reads from its intent.
                var bundle = Bundle()
                bundle.putInt("position",vp_studio.currentItem)
                bundle.putParcelable("nl.key.parcelable",data)
                SecondActivity.actionStart(this, SecondActivity.Page.STUDIO_SEQUENCE,bundle)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Labels and click handlers are bound once here, from userInfo, before data exists. The
     * owner-only edit taps are attached only when isSelf holds for the launching user.
     */
    private fun initViews() {
        tv_favorite.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.favorite")
        tv_chat.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("connectme")
        app_bar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // Clears the title whenever the bar is not fully collapsed. The listener added in
                // onActivityCreated sets the name again near collapse.
                if (app_bar.totalScrollRange + verticalOffset != 0) {
                    toolbar_layout.title = ""
                }
            }
        })
        updateCollection(userInfo.haloha_id)

        // Chat needs a login. Without one, the login screen opens instead.
        tv_chat.setOnClickListener {
            if (AuthenticationManager.HLAccess.hasLogined()) {
                ChatActivity.actionStart(this@StudioActivity, userInfo.haloha_id, TIMConversationType.C2C, data?.sname)
            }else{
                LoginActivity.actionStart(this@StudioActivity)
            }
        }
        vp_header.bindPagerDotsView(dot_gallery)
        ll_des.setOnClickListener { SecondActivity.actionStart(this@StudioActivity, SecondActivity.Page.STUDIO_INFO, data) }
        iv_slogo.setOnClickListener { AvatarActivity.actionStart(this@StudioActivity, SecondActivity.Page.CHANGE_STUDIO_AVATAR, data) }
        if (isSelf(userInfo.haloha_id)) {
            tv_name.setOnClickListener { SecondActivity.actionStart(this@StudioActivity, SecondActivity.Page.NICKNAME_STUDIO, data) }
            tv_psignature.setOnClickListener { SecondActivity.actionStart(this@StudioActivity, SecondActivity.Page.CHANGE_STUDIO_PSIGNATURE, data) }
            tv_des.setOnClickListener { SecondActivity.actionStart(this@StudioActivity, SecondActivity.Page.STUDIO_INTRO, data) }
            tv_edit_bg.setOnClickListener { SecondActivity.actionStart(this@StudioActivity, SecondActivity.Page.STUDIO_INFO,data) }
        }

        // Uses the isSelf overload that takes the whole UserInfo.
        if (isSelf(userInfo)) tv_edit_bg.visibility = View.VISIBLE else tv_edit_bg.visibility = View.GONE

        // The stored isFavorite decides the action: true asks for confirmation before deleting,
        // anything else adds right away.
        tv_favorite.setOnClickListener {
            if (!AuthenticationManager.HLAccess.hasLogined()) {
                LoginActivity.actionStart(this@StudioActivity)
                return@setOnClickListener
            }

            if (data != null && data!!.isFavorite) {
                showFavoriteDelete(data)
            } else {
                addToCollection(data?.studioId)
            }
        }
        imageAdapter = ImageAdapter(this, ArrayList())
        vp_header.adapter = imageAdapter
        tv_edit_bg.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.edit")
    }

    /**
     * Only the OK button deletes. Cancel just closes the dialog.
     */
    private fun showFavoriteDelete(studioInfo: StudioInfo?) {
        val toastMsg = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.delete.favorite")
        showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"), toastMsg, DialogInterface.OnClickListener { _, _ -> deleteCollection(studioInfo?.studioId) }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), DialogInterface.OnClickListener { _, _ -> }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"))
    }

    fun deleteCollection(rid: String?) {
        manageCollection("del", rid, null)
    }

    fun addToCollection(rid: String?) {
        manageCollection("add", rid, null)
    }

    /**
     * Sends nothing when ShareDataManager has no user. The form holds haloha_id, action and a JSON
     * string content with rid and type. org.json drops a key whose value is null, so a null cid
     * leaves rid out. The local data map hides the field of the same name.
     */
    fun manageCollection(action: String, cid: String?, cname: String?) {
        val defaultInstance = ShareDataManager.getDefault()
        val userInfo = defaultInstance.userInfo
        if (userInfo != null) {
            val data = HashMap<String, String>()
            data.put("haloha_id", userInfo.haloha_id)
            data.put("action", action)
            val content = JSONObject()
            try {
                content.put("rid", cid)
                content.put("type", 8.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            data.put("content", content.toString())
            val url = ConfigurationManager.NLConfigurations.getUrl(
                    "hl.service.profile.favorites")
            val request = CommonRequest(url, data,
                    object : HLRequestListener<CollectionResponse>() {
                        override fun onResponse(response: CollectionResponse) {
                            // A successful reply carries the new favorite state, which updates the
                            // button text and flag.
                            if (response.isSuccess) {
                                updateFavoriteStatus(response.data)

                            } else {

                                // The response code doubles as a localization key for the message.
                                showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.code))
                            }

                        }

                        override fun onError(error: VolleyError, volleyErrorLocaleMsg: String) {

                        }
                    })
            request.setGenericType(CollectionResponse::class.java)
            addRequestQueue(request)
        }
    }

    /**
     * A successful response stores data first, then queues the browse request, then binds the
     * views. A failure code of 2320, 2310 or 2300 opens a dialog that cannot be cancelled and
     * whose message is keyed by that code. For 2320 both buttons finish the activity. For 2310 OK
     * finishes and cancel opens GET_HCION. For 2300 both buttons only dismiss. Any other code is
     * ignored.
     */
    private fun getStudioDetail(sid: String) {
        val url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.studio.show")
        val params = HashMap<String, String>()
        params.put("sid", sid)

        val request = CommonRequest(url, params, object : HLRequestListener<StudioInfoResponse>() {

            override fun onResponse(response: StudioInfoResponse) {
                if (response.isSuccess) {
                    // Assigned before binding so that showEditBtn, the menu and the tab fragments
                    // see a non-null studio.
                    data = response.data
                    addBrowser(data)
                    bindStudioInfo(response.data)
                } else if (TextUtils.equals("2320", response.code)) {
                    showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"), ConfigurationManager.NLConfigurations.NLLocalization.getString(response.code), false, DialogInterface.OnClickListener { _, _ -> finish() }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), DialogInterface.OnClickListener { _, _ -> finish() }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"))
                } else if (TextUtils.equals("2310", response.code)) {
                    showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"), ConfigurationManager.NLConfigurations.NLLocalization.getString(response.code), false, DialogInterface.OnClickListener { _, _ -> finish() }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), DialogInterface.OnClickListener { _, _ -> SecondActivity.actionStart(this@StudioActivity, SecondActivity.Page.GET_HCION) }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"))
                } else if (TextUtils.equals("2300", response.code)) {
                    showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"), ConfigurationManager.NLConfigurations.NLLocalization.getString(response.code), false, DialogInterface.OnClickListener { _, _ -> }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), DialogInterface.OnClickListener { _, _ -> }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"))
                }
            }

            // A network error is shown; the page stays unfilled.
            override fun onError(error: VolleyError, volleyErrorLocaleMsg: String) {
                showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.connect.error"))
            }
        })
        request.setGenericType(StudioInfoResponse::class.java)
        addRequestQueue(request)
    }

    /**
     * Ignores a null studio. Otherwise it posts the studio id as rid with type "8". On success the
     * browser count from the reply is copied into the same StudioInfo and overwrites the label
     * that bindStudioInfo set from the detail response.
     */
    fun addBrowser(studioInfo: StudioInfo?) {
        if (studioInfo == null) {
            return
        }

        val url = ConfigurationManager.NLConfigurations.getUrl("hl.service.profile.browser")
        val params = HashMap<String, String>()
        params.put("rid", studioInfo.studioId)
        params.put("type", "8")

        val request = CommonRequest(url, params, object : HLRequestListener<StudioInfoResponse>() {

            override fun onResponse(response: StudioInfoResponse) {
                val data = response.data
                if (response.isSuccess && data != null) {
                    studioInfo.broswers = data.broswers
                    tv_browser.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.broswer") + data.broswers
                } else {
                    showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.code))
                }
            }

            override fun onError(error: VolleyError, volleyErrorLocaleMsg: String) {
                showMessage(volleyErrorLocaleMsg)

            }
        })
        request.setGenericType(StudioInfoResponse::class.java)
        addRequestQueue(request)
    }

    /**
     * The slideshow is set only when the list is non-empty. The interval parameter is multiplied
     * by 1000, so "5" becomes 5000. Favorite and chat visibility are decided again from the
     * studio's own haloha_id.
     */
    fun bindStudioInfo(data: StudioInfo?) {
        updateStudioInfo(data)
        tv_browser.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.broswer") + data?.broswers
        if (data?.slideshow != null && data.slideshow!!.size > 0) {
            imageAdapter.setData(data.slideshow)
            vp_header.notifyDataSetChanged()
            startScroll()
            val interval = ConfigurationManager.NLConfigurations.getParam("hl.app.settings", "slideshow_interval")
            if (!TextUtils.isEmpty(interval)) {
                vp_header.setIntervalTime(Integer.parseInt(interval) * 1000)
            }
        }
        updateCollection(data?.haloha_id)
        if (data != null && data.isFavorite) {
            tv_favorite.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("stored")
        } else {
            tv_favorite.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.favorite")
        }
        // The tab adapter is built here rather than in initViews, so getTabFragment receives the
        // loaded data.
        val sectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

        vp_studio.adapter = sectionsPagerAdapter
        tabLayout.setupWithViewPager(vp_studio)
    }

    /**
     * Receives StudioInfo bus events and is also called directly from bindStudioInfo, where the
     * argument is the field itself. It copies the name, signature and intro into data. An empty
     * signature or intro leaves only the label and colon. The Glide load is skipped once the
     * activity is destroyed, because bus events can arrive late.
     */
    @Subscribe
    fun updateStudioInfo(data: StudioInfo?) {
        tv_name?.text = data?.sname
        this.data?.psignature = data?.psignature
        this.data?.introduce = data?.introduce
        this.data?.sname = data?.sname
        if (TextUtils.isEmpty(data?.psignature)) {
            tv_psignature.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.speciality") + ":"
        } else {
            tv_psignature.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.speciality") + ":" + data?.psignature
        }

        if (TextUtils.isEmpty(data?.introduce)) {
            tv_des.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.intro") + ":"
        } else {
            tv_des.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.intro") + ":" + data?.introduce

        }
        if (!isActivityDestroyed()) {
            Glide.with(this).load(data?.slogoUrl).placeholder(R.drawable.logo_gray).into(iv_slogo)
        }
    }

    /**
     * Auto-scroll starts only when the setting is exactly "true". On resume before data arrives,
     * the adapter is still empty.
     */
    private fun startScroll() {
        val autoScroll = ConfigurationManager.NLConfigurations.getParam("hl.app.settings", "slideshow_autoplay")
        if (TextUtils.equals("true", autoScroll)) {
            vp_header.startAutoScroll()
        }
    }


    /**
     * The owner sees neither favorite nor chat. This runs first with the launching user's id and
     * again with the loaded studio's id.
     */
    private fun updateCollection(haloha_id: String?) {
        if (isSelf(haloha_id)) {
            tv_favorite.visibility = View.GONE
            tv_chat.visibility = View.GONE
        } else {
            tv_favorite.visibility = View.VISIBLE
            tv_chat.visibility = View.VISIBLE
        }
    }

    /**
     * Dispatches on the passenger type and class. An avatar update stores the new URL in
     * data.slogo and reloads the logo. A collection update refreshes the favorite button. A slide
     * update replaces the header pages. A tags update copies the tags into data.
     */
    @Subscribe
    fun updateStudioInfo(rxBusPassenger: RxBusPassenger) {
        val passenger = rxBusPassenger.passenger
        if (rxBusPassenger.type === RxBusPassenger.RxBusType.STUDIO_AVATAR_UPDATE && passenger is StudioInfo) {
            data?.slogo = passenger.slogoUrl
            Glide.with(this).load(passenger.slogoUrl).placeholder(R.drawable.ic_logo_square).into(iv_slogo!!)
        } else if (rxBusPassenger.type === RxBusPassenger.RxBusType.COLLECTION_UPDATE && passenger is WorkCollection) {
            updateFavoriteStatus(passenger)
        } else if (rxBusPassenger.type === RxBusPassenger.RxBusType.STUDIO_SLIDE_UPGRADE) {
            // The passenger is cast to List<Work>? unchecked, with no type test.
            imageAdapter.setData(passenger as List<Work>?)
            vp_header.notifyDataSetChanged()
        } else if (rxBusPassenger.type === RxBusPassenger.RxBusType.STUDIO_TAGS_UPGRADE && passenger is StudioInfo) {
            data?.tags = passenger.tags
        }
    }

    /**
     * @param passenger update workCollection status
     */
    private fun updateFavoriteStatus(passenger: WorkCollection?) {
        if (passenger != null && passenger.isFavorite) {
            data?.favorites_flag = 1
            tv_favorite.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("stored")
        } else {
            data?.favorites_flag = 0
            tv_favorite.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.favorite")
        }
    }

    /**
     * Stops the header auto-scroll and releases every JZVideoPlayer video, so slideshow playback
     * ends when the page leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        vp_header.stop()
        JZVideoPlayer.releaseAllVideos()
    }

    override fun onResume() {
        super.onResume()
        startScroll()
    }

    /**
     * The pager stops before the base teardown, and the bus subscription is removed after it.
     */
    override fun onActivityDestroyed() {
        vp_header.stop()
        super.onActivityDestroyed()
        RxBus.get().unRegister(this)
    }

    /**
     * Position 1 gets userInfo, while the other tabs get data. Any index above 2 yields the menu
     * fragment.
     */
    private fun getTabFragment(position: Int): Fragment {
        return when (position) {
            0 -> MasterWorkListFragment.getInstance(data)
            1 -> PortfolioFragment.getInstance(userInfo)
            2 -> DemeanourFragment.getInstance(data)
            else -> StudioMenuFragment.getInstance(data)
        }
    }

    /**
     * Caches each fragment by position in a SparseArray, so repeated getItem calls return the same
     * instance. The cache lives in this adapter, and bindStudioInfo creates a new adapter on each
     * bind.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        private val arrPages = SparseArray<Fragment>()

        override fun getItem(position: Int): Fragment {

            var page: Fragment? = arrPages.get(position)
            if (page == null) {
                page = getTabFragment(position)
                arrPages.put(position, page)
            }
            return page
        }

        override fun getCount(): Int {

            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    /**
     * Builds one page per Work, as a video player when isVideo is true and an image otherwise.
     * getItemPosition returns POSITION_NONE, so after setData and notifyDataSetChanged every page
     * is rebuilt. The empty restoreState ignores saved pager state.
     */
    private class ImageAdapter(val context: Context, var datas: List<Work>?) : PagerAdapter() {

        private val inflater: LayoutInflater

        init {
            this.inflater = LayoutInflater.from(context)
        }

        fun getItem(position: Int): Work {
            return datas!![position]
        }

        fun setData(data: List<Work>?) {
            this.datas = data
        }

        override fun getCount(): Int {

            return datas?.size ?: 0
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The first entry of imgs supplies the preview for both videos and images.
            val image = datas?.get(position)?.imgs?.get(0)
            val view: View

            if (datas?.get(position)?.isVideo == true) {
                view = inflater.inflate(R.layout.item_video_view, container, false) as JiaoVideoView
                // The delete icon in the shared video layout is hidden in the slideshow.
                view.findViewById<View>(R.id.iv_delete).visibility = View.GONE

                Glide.with(view.context).load(image?.previewUrl).fitCenter().into(view.thumbImageView)
                view.setUp(datas?.get(position)?.videoUrl, 0, "")
            } else {
                view = inflater.inflate(R.layout.item_image_edit, container, false) as ImageView

                Glide.with(view.context).load(image?.previewUrl).placeholder(R.color.gray_comment).fitCenter().into(view as ImageView)
            }
            // The view itself is the page key, which isViewFromObject compares by equality and
            // destroyItem removes.
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {

            return view == obj
        }

        override fun getItemPosition(obj: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

        }
    }

    companion object {
        /**
         * A null context is ignored. The parcelable goes under the key that onActivityCreated
         * reads.
         */
        fun actionStart(context: Context?, userInfo: Parcelable) {
            if (context == null) return
            val intent = Intent(context, StudioActivity::class.java)
            intent.putExtra("nl.key.parcelable", userInfo)
            context?.startActivity(intent)
        }
    }
}
