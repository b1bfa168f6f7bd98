/*
 * Renders the signed-in user's profile page and keeps it current. initViews fills the views from
 * the UserInfo cached in ShareDataManager, so the page shows data before any network reply, and
 * presenter.getUserStatistics refreshes counts through the onPersonStatus callback. RxBus events
 * (avatar, login, fan, notification, collection and user-info updates) and IM new-message
 * callbacks arrive after onCreate registers this fragment; onDestroy removes both registrations.
 * Clicks open other screens, mostly SecondActivity pages, and tapping the background goes through
 * a chooser and permission checks before onAvatarGeted shows the picked image and hands its file
 * path to presenter.updateBg.
 */
package com.norvevex.haloha.ui.fragment

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.norvevex.haloha.R
import com.norvevex.haloha.application.K
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.application.manager.UpgradeManager
import com.norvevex.haloha.bean.NotificationMessage
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.bean.WorkCollection
import com.norvevex.haloha.presenter.PersonInfoPresenter
import com.norvevex.haloha.presenter.PersonInfoView
import com.norvevex.haloha.response.UserInfoResponse
import com.norvevex.haloha.response.WorkListResponse
import com.norvevex.haloha.ui.activity.MainActivity
import com.norvevex.haloha.ui.activity.PersonalInfoSettingActivity
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.activity.StudioActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.ui.widget.SVGTextView
import com.norvevex.haloha.utils.BitmapUtil
import com.norvevex.haloha.utils.FileUtils
import com.norvevex.haloha.utils.SimpleDialogUtils
import com.norvevex.haloha.zxing.activity.CaptureActivity
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization
import com.velrinix.engine.application.manager.DateManager.NLDates
import com.tencent.TIMCallBack
import com.tencent.TIMFriendshipManager
import com.tencent.TIMManager
import com.tencent.TIMMessage
import com.tencent.TIMMessageListener

import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe

import java.text.DecimalFormat

/**
 * The host activity is cast both to MainActivity and to PersonCallBack below, so it must implement
 * both for clicks and the settings menu to work.
 */
class PersonFragment : HLBaseMVPFragment<PersonInfoPresenter>(), View.OnClickListener,
    PersonInfoView, TIMMessageListener {
    private var avatar: SimpleDraweeView? = null
    private var ivBgPerson: SimpleDraweeView? = null
    /**
     * Set from the server response in onPersonStatus.
     */
    private var inviteCode: String? = null
    private var tvMoney: TextView? = null
    private var tvFans: TextView? = null
    private var tvFansBadge: TextView? = null
    private var tvFollows: TextView? = null
    private var tvNickName: TextView? = null
    private var tvNumber: TextView? = null
    private var tvStudio: TextView? = null
    private var tvDes: TextView? = null
    private var tvFavorite: TextView? = null
    private var txtViewCount: TextView? = null
    private var tvAge: TextView? = null
    /**
     * Last value passed to updateHotCount, read on the UI thread inside that method.
     */
    private var count: Long = 0

    override fun getPageName(): String {
        return "Mine"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu is called and the settings action with its badge
        // appears.
        setHasOptionsMenu(true)
        // Registration happens before any view exists, so handlers that touch views rely on events
        // arriving after initViews.
        RxBus.get().register(this)
        presenter.getUserStatistics()
        initIMListener()
    }

    private fun initIMListener() {
        TIMManager.getInstance().addMessageListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_person, container, false)
    }


    /**
     * Every view field used by bindUserInfo (avatar, tvNickName, tvStudio, tvDes, tvAge,
     * ivBgPerson, tvNumber) is assigned before the bindUserInfo call, so that call must stay below
     * the tvNumber lookup.
     */
    override fun initViews(view: View, savedInstanceState: Bundle?) {

        avatar = view.findViewById(R.id.avatar) as SimpleDraweeView
        view.findViewById<View>(R.id.ll_person_info).setOnClickListener(this)

        // Initial values come from the locally cached user, not from the server, so the page can
        // render immediately.
        val dataManager = ShareDataManager.getDefault()
        val userInfo: UserInfo = dataManager.userInfo
        avatar!!.setOnClickListener(this)
        tvFans = view.findViewById(R.id.tv_number_fans) as TextView
        tvFollows = view.findViewById(R.id.tv_number_follows) as TextView
        (view.findViewById(R.id.tv_fans) as TextView).text = NLLocalization.getString("hl.ui.fans")
        (view.findViewById(R.id.tv_follows) as TextView).text =
            NLLocalization.getString("hl.ui.follow")
        tvNickName = view.findViewById(R.id.tv_nickname) as TextView
        tvStudio = view.findViewById(R.id.tv_studio) as TextView?
        view.findViewById<View>(R.id.rl_studio).setOnClickListener(this)
        (view.findViewById(R.id.tv_favorite) as TextView).text =
            NLLocalization.getString("hl.ui.favorite")
        tvFavorite = view.findViewById(R.id.tv_number_favorite) as TextView
        tvFansBadge = view.findViewById(R.id.tv_fans_badge) as TextView
        tvMoney = view.findViewById(R.id.tv_money) as TextView
        tvDes = view.findViewById(R.id.tv_person_info) as TextView?
        if (TextUtils.isEmpty(userInfo.psignature)) {
            tvDes!!.visibility = View.GONE
        } else {
            tvDes!!.visibility = View.VISIBLE
            tvDes!!.text = userInfo.psignature
        }
        val hcoin = userInfo.hcoin
        // Coins go through formatHB so large balances are shortened, for example 25000 shows as
        // "2.50W".
        tvMoney!!.text = formatHB(hcoin)
        val tvCoinLable = view.findViewById(R.id.tv_hcoin_label) as TextView
        tvCoinLable.text = NLLocalization.getString("hl.ui.hcoin")
        tvAge = view.findViewById(R.id.tv_age) as TextView

        // The fan badge starts from MainActivity's data: null data or an fcount of 0 hides it;
        // otherwise only its text is set and its visibility stays as the layout defines it.
        val message = (activity as MainActivity).data
        if (message == null || message.fcount == 0) {
            tvFansBadge!!.visibility = View.GONE
        } else {
            tvFansBadge!!.text = message.fcount.toString()
        }
        ivBgPerson = view.findViewById(R.id.iv_bg_person) as SimpleDraweeView
        ivBgPerson!!.setOnClickListener(this)
        BitmapUtil.loadImage(ivBgPerson!!, userInfo.cover)
        val editView = view.findViewById(R.id.tv_edit_info) as TextView
        editView.text = NLLocalization.getString("hl.ui.edit")
        editView.setOnClickListener(this)
        tvNumber = view.findViewById(R.id.tv_number) as TextView
        bindUserInfo(userInfo)
        view.findViewById<View>(R.id.rl_fans).setOnClickListener(this)
        view.findViewById<View>(R.id.rl_fans2).setOnClickListener(this)
        view.findViewById<View>(R.id.rl_favorite).setOnClickListener(this)
        // These four rows share onClick below, which branches on the view id.
        view.findViewById<View>(R.id.rl_hcoin).setOnClickListener(this)
        (this.view!!.findViewById(R.id.tv_my_works) as SVGTextView).text =
            NLLocalization.getString("myWorkList")
        (this.view!!.findViewById(R.id.tv_my_friends) as SVGTextView).text =
            NLLocalization.getString("myFriends")
        (this.view!!.findViewById(R.id.tv_exchange_hz) as SVGTextView).text =
            NLLocalization.getString("exchangeHZ")
        (this.view!!.findViewById(R.id.tv_my_guard) as SVGTextView).text =
            NLLocalization.getString("myGuard")
        (this.view!!.findViewById(R.id.tv_my_works) as SVGTextView).setOnClickListener {
            // Each of these entries opens one SecondActivity page directly; tv_get_hcoin and
            // tv_my_work_guarded get listeners here but no localized text.
            SecondActivity.actionStart(
                activity,
                SecondActivity.Page.PAGE_MY_WORK_LIST
            )
        }
        (this.view!!.findViewById(R.id.tv_exchange_hz) as SVGTextView).setOnClickListener {
            SecondActivity.actionStart(
                activity,
                SecondActivity.Page.EXCHANGE_PRESENT
            )
        }
        (this.view!!.findViewById(R.id.tv_get_hcoin) as SVGTextView).setOnClickListener {
            SecondActivity.actionStart(
                activity,
                SecondActivity.Page.GET_HCION
            )
        }
        (this.view!!.findViewById(R.id.tv_my_guard) as SVGTextView).setOnClickListener {
            SecondActivity.actionStart(
                activity,
                SecondActivity.Page.GUARD_WORK_LIST
            )
        }
        (this.view!!.findViewById(R.id.tv_my_friends) as SVGTextView).setOnClickListener {
            SecondActivity.actionStart(
                activity,
                SecondActivity.Page.FRIEDN_LIST_PAGE
            )
        }
        (this.view!!.findViewById(R.id.tv_my_work_guarded) as SVGTextView).setOnClickListener {
            SecondActivity.actionStart(
                activity,
                SecondActivity.Page.WORK_GUARDED
            )
        }
    }

    /**
     * Called both with cached data and with UserInfo delivered by RxBus; a null argument leaves
     * every view unchanged.
     */
    private fun bindUserInfo(userInfo: UserInfo?) {
        if (userInfo == null) {
            return
        }
        tvNickName!!.text = userInfo.nickname
        // The label is joined with a full-width colon, so an id of 1001 shows as the label
        // followed by "：1001".
        tvNumber!!.text = String.format(
            NLLocalization.getString("hl.ui.haloha.number") + "：%s",
            userInfo.haloha_id
        )
        val age = NLDates.getHalohaAge(userInfo.hage)
        // When no age can be computed the previous text in tvAge is kept rather than cleared.
        if (!TextUtils.isEmpty(age)) {
            tvAge!!.text = NLLocalization.getString("hl.ui.hage") + age
        }
        if (TextUtils.isEmpty(userInfo.psignature)) {
            tvDes!!.visibility = View.GONE
        } else {
            tvDes!!.visibility = View.VISIBLE
            tvDes!!.text = userInfo.psignature
        }
        tvStudio!!.text = NLLocalization.getString("myStudio")
        BitmapUtil.loadAvatarImage(avatar!!, userInfo.avatar)
        BitmapUtil.loadImage(ivBgPerson!!, userInfo.cover)
        // Uses the fragment's root view, so this must only run while the view exists.
        val ivMaster = view!!.findViewById(R.id.iv_master) as ImageView
        ivMaster.visibility = if (userInfo.isMaster) View.VISIBLE else View.GONE
    }

    //更新作品热度
    fun updateHotCount(newHotNumber: Long) {
        // The new value is stored first and the view is updated on the UI thread; a count below 1
        // (zero or negative) hides the label, and the safe calls mean nothing happens while
        // txtViewCount is null.
        count = newHotNumber
        activity!!.runOnUiThread {
            if (count < 1) {
                txtViewCount?.visibility = View.GONE
            } else {
                txtViewCount?.visibility = View.VISIBLE
                txtViewCount?.text = count.toString()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first keeps repeated invalidations, such as the one in onNewMessages, from
        // stacking duplicate items.
        menu!!.clear()
        inflater!!.inflate(R.menu.fragment_person, menu)
        val item = menu.findItem(R.id.action_setting)
        val view = item.actionView
        // The action view receives the tap, so the handler both forwards it to the host and marks
        // the settings as clicked for UpgradeManager.
        view.setOnClickListener {
            (activity as PersonCallBack?)!!.onSettingClick()
            UpgradeManager.getDefault().setSettingClicked(true)
        }
        val dotView = view.findViewById<View>(R.id.tv_new_message)
        // The badge state is read only when the menu is built, so it changes on screen only after
        // the menu is invalidated again.
        if (UpgradeManager.getDefault().showSettingBadge()) {
            dotView.visibility = View.VISIBLE
        } else {
            dotView.visibility = View.GONE
        }
        activity!!.title = ""
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only action_setting is handled here; the super result is returned in every case.
        when (item!!.itemId) {
            R.id.action_setting -> (activity as PersonCallBack?)!!.onSettingClick()
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun openAblumWithPermissionsCheck() {
        val permissions: MutableList<String> = ArrayList()
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Request code 101 must match the branch in onRequestPermissionsResult that opens the
        // album once the grant arrives.
        val result = requestPermissions(101, *permissions.toTypedArray())
        if (!result) return
        // Reached only when requestPermissions returns true; otherwise the album opens from the
        // permission callback.
        startAlbum()
    }

    private fun toScanPage() {
        startActivity(Intent(activity, CaptureActivity::class.java))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Edit, avatar and the info block all open the same settings screen.
            R.id.tv_edit_info, R.id.avatar -> {
                PersonalInfoSettingActivity.actionStart(activity)
            }
            R.id.ll_person_info -> {
                PersonalInfoSettingActivity.actionStart(activity)
            }
            R.id.rl_studio -> {
                val shareDataManager = ShareDataManager.getDefault()
                val userInfo = shareDataManager.userInfo
                // Users with a studio go to it; others are sent to the studio application page.
                if (userInfo.hasStudio()) {
                    StudioActivity.actionStart(activity, userInfo)
                } else {
                    SecondActivity.actionStart(activity, SecondActivity.Page.APPLY_STUIDO)
                }
            }
            R.id.iv_bg_person -> {
                // Positive opens the album and negative opens the camera, both with 36 and 22, the
                // same values used in the Point passed after a permission grant.
                SimpleDialogUtils.showLeadDialog(
                    activity,
                    NLLocalization.getString("pleaseCheck"),
                    NLLocalization.getString("hl.ui.album"),
                    NLLocalization.getString("hl.ui.camera"),
                    object : SimpleDialogUtils.OnChooseListener {
                        override fun onPositiveClick() {
                            openAblumWithPermissionsCheck(
                                36,
                                22
                            )
                        }

                        override fun onNagativeClick() {
                            openCameraPermissionsCheck(
                                36,
                                22
                            )
                        }
                    })
            }
            R.id.rl_fans -> {
                val bundle = Bundle()
                bundle.putString("type", "fans")
                SecondActivity.actionStart(activity, SecondActivity.Page.FANS_PAGE, bundle)
                // The badge is hidden at once and MainActivity is told the fans were read, so it
                // can update its own count.
                tvFansBadge!!.visibility = View.GONE
                (activity as MainActivity?)!!.readFans()
            }
            R.id.rl_favorite -> {
                SecondActivity.actionStart(activity, SecondActivity.Page.COLLECTION_WORK_LIST_PAGE)
            }
            R.id.rl_fans2 -> {
                val bundle2 = Bundle()
                bundle2.putString("type", "follows")
                SecondActivity.actionStart(activity, SecondActivity.Page.FANS_PAGE, bundle2)
            }
            // Passes the cached user along with the page.
            R.id.rl_hcoin -> SecondActivity.actionStart(
                activity,
                SecondActivity.Page.COINS_RANK_PAGE,
                ShareDataManager.getDefault().userInfo
            )
            else -> {
            }
        }
    }

    /**
     * Despite the callback's name this replaces the background: the new image shows from the Uri
     * right away, and the resolved file path is sent to the presenter for upload, with failure
     * reported in OnUpdateFailed.
     */
    override fun onAvatarGeted(bitmap: Bitmap, url: Uri) {
        ivBgPerson!!.setImageURI(url)
        val path = FileUtils.getRealFilePath(activity, url)
        presenter.updateBg(path)
    }

    /**
     * Handles all RxBus passengers by type; the NOTIFICATION, COLLECTION_DELETE and
     * USERINFO_UPDATE branches also require the payload to be of the expected class, otherwise the
     * event is ignored.
     */
    @Subscribe
    fun AvatarUpdate(passenger: RxBusPassenger) {
        val data = passenger.passenger
        if (passenger.type == RxBusPassenger.RxBusType.AVATAR_UPDATE) {
            val shareDataManager = ShareDataManager.getDefault()
            val userInfo = shareDataManager.userInfo
            // The avatar is read from the cache rather than the event payload, so the cache must
            // be updated before this event is posted.
            val url = userInfo.avatar

            //头像更新了就更新一下IM头像
            TIMFriendshipManager.getInstance()
                .setFaceUrl(BitmapUtil.getImageUrl(url), object : TIMCallBack {
                    override fun onError(code: Int, desc: String) {
                    }

                    override fun onSuccess() {}
                })
            // The IM call and the local image load both use the URL from BitmapUtil.getImageUrl;
            // the IM result is not checked.
            BitmapUtil.loadAvatarImage(
                avatar!!,
                BitmapUtil.getImageUrl(url)
            )
        } else if (passenger.type == RxBusPassenger.RxBusType.LOGIN) {
            // After login the presenter receives the new user, statistics and the work list are
            // requested with argument 1, and the views are rebound from the cache.
            presenter.setUserInfo(ShareDataManager.getDefault().userInfo)
            presenter.getUserStatistics()
            presenter.getWorkList(1)
            bindUserInfo(ShareDataManager.getDefault().userInfo)
        } else if (passenger.type == RxBusPassenger.RxBusType.FANS_UPDATE) {
            presenter.getUserStatistics()
        } else if (passenger.type == RxBusPassenger.RxBusType.NOTIFICATION && data is NotificationMessage) {
            val fcount = data.fcount //新粉丝数
            val hcoin = data.hcoin //拥有 HB
            tvFans!!.text = data.fans.toString()
            val dataManager = ShareDataManager.getDefault()
            val userInfo = dataManager.userInfo
            val studioId = data.studioId
            // The studio id is saved even when hcoin is 0, so it does not depend on the coin
            // branch below.
            userInfo.studioId = studioId
            ShareDataManager.getDefault().saveUserInfo(userInfo)
            //设置 HB
            if (hcoin != 0) {
                // A coin value of 0 leaves both the label and the stored value untouched, and
                // nothing is saved when tvMoney is null.
                if (tvMoney != null) {
                    tvMoney!!.text = formatHB(hcoin)
                    userInfo.hcoin = hcoin
                    ShareDataManager.getDefault().saveUserInfo(userInfo)
                }
            }
            // Unlike the initial check in initViews, this branch also sets the badge visible again
            // when new fans appear.
            if (fcount == 0) {
                tvFansBadge!!.visibility = View.GONE
            } else {
                tvFansBadge!!.visibility = View.VISIBLE
                tvFansBadge!!.text = fcount.toString()
            }
        } else if (passenger.type == RxBusPassenger.RxBusType.COLLECTION_DELETE && passenger.passenger is WorkCollection) {
            // The favourites total comes from the WorkCollection payload, replacing whatever
            // onPersonStatus showed.
            val favorites = (passenger.passenger as WorkCollection).favorites
            tvFavorite!!.text = favorites.toString()
        } else if (passenger.type == RxBusPassenger.RxBusType.USERINFO_UPDATE && data is UserInfo) {
            bindUserInfo(
                data
            )
        }
    }

    override fun onConnectError(message: String) {
        showMessage(message)
    }

    /**
     * Server totals overwrite the values shown from the cache; coins pass through formatHB like
     * the initial value.
     */
    override fun onPersonStatus(personStatus: UserInfoResponse, key: String) {
        val info: UserInfo
        info = personStatus.getData()
        inviteCode = info.getInvite_code()
        tvFans!!.text = info.getFans().toString()
        tvFollows!!.text = info.getFollows().toString()
        tvMoney!!.text = formatHB(info.getHcoin())
        tvFavorite!!.text = info.getFavorites().toString()
    }

    override fun onWorkListResponse(response: WorkListResponse) {
    }

    override fun onWorkLiked(result: Boolean) {
    }

    override fun OnUpdateSuccess() {}
    override fun OnUpdateFailed() {
        showMessage(NLLocalization.getString("hl.notice.upload.failed"))
    }

    /**
     * Any non-empty batch invalidates the options menu, which runs onCreateOptionsMenu again and
     * re-reads the settings badge.
     */
    override fun onNewMessages(list: List<TIMMessage>?): Boolean {
        if (list != null && list.isNotEmpty()) {
            //有新消息，刷新菜单
            activity!!.supportInvalidateOptionsMenu()
        }
        // False is returned for every batch.
        return false
    }

    fun clearMessageCount() {
    }

    override fun onDestroy() {
        // Unregistering from both RxBus and TIMManager pairs with onCreate, so neither keeps
        // delivering to a destroyed fragment.
        super.onDestroy()
        RxBus.get().unRegister(this)
        TIMManager.getInstance().removeMessageListener(this)
    }

    override fun onLoadPresenter(): PersonInfoPresenter {
        return PersonInfoPresenter()
    }

    /**
     * Only onSettingClick is called from this fragment; the host activity is cast to this type.
     */
    interface PersonCallBack {
        fun onContactClick()
        fun onConversationClick()
        fun onSettingClick()
    }

    companion object {
        private const val TAB1 = "TAB1"
        private const val TAB2 = "TAB2"
        private const val TAB3 = "TAB3"
        private const val TAB4 = "TAB4"
    }

    private fun openScanPagePermissionsCheck() {
        val permissions: MutableList<String> = ArrayList()
        permissions.add(Manifest.permission.CAMERA)
        // If requestPermissions returns false, the scan page opens later from the
        // K.REQUEST_PERMISSON_CAMERA_SCAN branch of onRequestPermissionsResult.
        val result = requestPermissions(K.REQUEST_PERMISSON_CAMERA_SCAN, *permissions.toTypedArray())
        if (!result) return
        toScanPage()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // An empty result array ends handling before any branch, so no rationale is shown for it.
        if (grantResults.isEmpty()) return
        when (requestCode) {
            // Matches the code used by openAblumWithPermissionsCheck; a denial shows a rationale
            // only when checkShouldToSetting holds for storage.
            101 -> {
                if (isPermissionGranted(grantResults)) {
                    startAlbum(Point(36, 22))
                } else if (checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    popRationale(getString(R.string.explain_storage))
                }
            }
            // When checkShouldToSetting holds for both camera and storage, one rationale joins
            // both explanations with a comma; otherwise the first permission it holds for gets its
            // own message.
            K.REQUEST_PERMISSON_PHOTOGRAPH -> {
                if (isPermissionGranted(grantResults)) {
                    startCamera(Point(36, 22))
                } else if (checkShouldToSetting(Manifest.permission.CAMERA) && checkShouldToSetting(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    popRationale(getString(R.string.explain_camera) + "," + getString(R.string.explain_storage))
                } else if (checkShouldToSetting(Manifest.permission.CAMERA)) {
                    popRationale(getString(R.string.explain_camera))
                } else if (checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    popRationale(getString(R.string.explain_storage))
                }
            }
            // Camera granted opens the scanner; the other request codes fall through to the base
            // class.
            K.REQUEST_PERMISSON_CAMERA_SCAN -> {
                if (isPermissionGranted(grantResults)) {
                    toScanPage()
                } else if (checkShouldToSetting(Manifest.permission.CAMERA)) {
                    popRationale(getString(R.string.explain_camera))
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Looks up setOptionalIconsVisible by reflection on the menu's runtime class and calls it with
     * enable; any failure, including the method not being declared on that class, is printed and
     * ignored.
     */
    private fun setIconEnable(menu: Menu, enable: Boolean) {
        try {
            val clazz = menu.javaClass
            val m = clazz.getDeclaredMethod(
                "setOptionalIconsVisible", java.lang.Boolean.TYPE
            )
            m.isAccessible = true
            m.invoke(menu, enable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun formatHB(hb: Int): String {
        // Only values strictly above 10000 are shortened: 10000 stays "10000", while 25000 becomes
        // 2.5 and prints as "2.50W".
        if (hb > 10000) {
            val decimalFormat = DecimalFormat("0.00")
            return decimalFormat.format(hb / 10000.toDouble()) + "W"
        }
        return "" + hb
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Statistics are reloaded each time the fragment is shown again after being hidden, but
        // not when it becomes hidden.
        if (!hidden) {
            presenter.getUserStatistics()
        }
        super.onHiddenChanged(hidden)
    }
}
