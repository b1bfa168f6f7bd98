/*
 * Shows another user's profile. It binds the user passed in at once, then updates the screen from
 * the presenter's answers. onActivityCreated reads the user, binds it and asks the presenter for
 * fresh user data and statistics. Answers arrive in onPersonStatus with an action. USERINFO
 * replaces the user, STATISTICS updates only the counts, and RELATION updates the follow state,
 * reloads the counts and broadcasts a contact change. The userInfo field is the state that the
 * menu, clicks and the remark result all read or change.
 */
package com.norvevex.haloha.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.norvevex.haloha.R
import com.norvevex.haloha.application.manager.AuthenticationManager
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.presenter.PersonInfoPresenter
import com.norvevex.haloha.presenter.PersonInfoView
import com.norvevex.haloha.response.UserInfoResponse
import com.norvevex.haloha.response.WorkListResponse
import com.norvevex.haloha.ui.activity.base.HLBaseMVPActivity
import com.norvevex.haloha.ui.activity.chat.ChatActivity
import com.norvevex.haloha.ui.fragment.OtherWorksFragment
import com.norvevex.haloha.utils.BitmapUtil
import com.norvevex.haloha.utils.UIUtils
import com.tencent.TIMConversationType
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization
import gorden.rxbus2.RxBus

/**
 * Another user's profile: the header with avatar, name, haloha number, signature, fans and
 * follows, a follow button and links to chat and to the user's studio, above the user's works
 * and life lists (OtherWorksFragment). A friend can be given a remark (SetRemarkFragment) from the
 * menu. The user comes as a UserInfo extra under "nl.key.parcelable" and is refreshed from the
 * server.
 */
class PersonDetailActivity : HLBaseMVPActivity<PersonInfoPresenter>(), PersonInfoView, View.OnClickListener {

    companion object {
        fun actionStart(context: Context?, userInfo: UserInfo?) {
            // Without a context or a user there is nothing to open.
            if (context == null || userInfo == null) {
                return
            }
            val intent = Intent(context, PersonDetailActivity::class.java)
            // The cast makes putExtra store the user as a Parcelable, which getParcelableExtra in
            // onActivityCreated reads back.
            intent.putExtra("nl.key.parcelable", userInfo as Parcelable)
            context.startActivity(intent)
        }
    }

    /**
     * This is replaced as a whole by a USERINFO answer. It is changed in place for statistics,
     * relation and remark results.
     */
    private var userInfo: UserInfo? = null
    /**
     * These are set only by initViews. Reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ivAvatar: SimpleDraweeView
    private lateinit var tvNickname: TextView
    private lateinit var tvNumber: TextView
    private lateinit var tvSignature: TextView
    private lateinit var tvRelation: TextView
    private lateinit var ivFollow: ImageView
    private lateinit var tvChat: TextView
    private lateinit var tvStudio: TextView

    override fun onLoadPresenter(): PersonInfoPresenter {
        return PersonInfoPresenter()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setContentView(R.layout.activity_person_detail)
        showHomeUp(true)
        title = ""
        userInfo = intent.getParcelableExtra("nl.key.parcelable")
        val user = userInfo
        // Without the extra the screen closes before any view or presenter call is made.
        if (user == null) {
            finish()
            return
        }
        // initViews must run before bindUserInfo, which writes into the lateinit views.
        initViews()
        bindUserInfo(user)
        // getUserInfo is called with no user, after setUserInfo has given the presenter this one.
        presenter.setUserInfo(user)
        presenter.getUserInfo()
        presenter.getUserStatistics(user)

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, so adding it again would stack a second OtherWorksFragment.
        if (savedInstanceState == null) {
            val fragment = OtherWorksFragment()
            val args = Bundle()
            args.putParcelable("nl.key.parcelable", user)
            fragment.arguments = args
            supportFragmentManager.beginTransaction().replace(R.id.fl_person_works, fragment).commit()
        }
    }

    private fun initViews() {
        ivAvatar = findViewById<SimpleDraweeView>(R.id.iv_person_avatar)
        tvNickname = findViewById<TextView>(R.id.tv_person_nickname)
        tvNumber = findViewById<TextView>(R.id.tv_person_number)
        tvSignature = findViewById<TextView>(R.id.tv_person_signature)
        tvRelation = findViewById<TextView>(R.id.tv_person_relation)
        ivFollow = findViewById<ImageView>(R.id.iv_person_follow)
        tvChat = findViewById<TextView>(R.id.tv_person_chat)
        tvStudio = findViewById<TextView>(R.id.tv_person_studio)
        ivAvatar.setOnClickListener(this)
        ivFollow.setOnClickListener(this)
        tvChat.setOnClickListener(this)
        tvStudio.setOnClickListener(this)
        tvChat.text = NLLocalization.getString("connectme")
        tvStudio.text = NLLocalization.getString("studio")
    }

    private fun bindUserInfo(user: UserInfo) {
        title = user.nickname
        tvNickname.text = user.nickname
        // The localized label, a full-width colon and the id make the text, so label L and id 1024
        // show as "L：1024".
        tvNumber.text = String.format(NLLocalization.getString("hl.ui.haloha.number") + "：%s", user.haloha_id)
        // A null or empty signature hides its row.
        if (TextUtils.isEmpty(user.psignature)) {
            tvSignature.visibility = View.GONE
        } else {
            tvSignature.visibility = View.VISIBLE
            tvSignature.text = user.psignature
        }
        bindCounts(user)
        findViewById<View>(R.id.iv_person_master).visibility = if (user.isMaster) View.VISIBLE else View.GONE
        BitmapUtil.loadAvatarImage(ivAvatar, user.avatar)
        // Following, chatting and the follow button make no sense on one's own profile.
        val self = UIUtils.isSelf(user.haloha_id)
        tvChat.visibility = if (self) View.GONE else View.VISIBLE
        // This is the same call onPersonStatus makes after a relation change, so the button
        // follows the user's current relation.
        UIUtils.updateUserListRelation(user, ivFollow)
        tvStudio.visibility = if (user.hasStudio()) View.VISIBLE else View.GONE
    }

    private fun bindCounts(user: UserInfo) {
        // Fans 12 and follows 3 give the fans label, " 12", four spaces, the follow label and "
        // 3".
        tvRelation.text = NLLocalization.getString("hl.ui.fans") + " " + user.fans +
                "    " + NLLocalization.getString("hl.ui.follow") + " " + user.follows
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu is rebuilt after supportInvalidateOptionsMenu, so the remark item appears or
        // goes when an answer changes isFriend.
        if (userInfo?.isFriend == true) {
            menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, NLLocalization.getString("hl.ui.set.remark"))
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Menu.FIRST serves as both the item id and the request code that onActivityResult checks.
        if (item.itemId == Menu.FIRST) {
            // SetRemarkFragment finishes with the saved rname and rdesc, taken into the shown user.
            val intent = Intent(this, SecondActivity::class.java)
            intent.putExtra("hl.key.page", SecondActivity.Page.REMARK_PAGE)
            intent.putExtra("nl.key.parcelable", userInfo as Parcelable?)
            startActivityForResult(intent, Menu.FIRST)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val user = userInfo
        // Only an OK result carrying data, for the remark request, is applied. The remark fields
        // are stored on the held user and nothing on screen is redrawn here.
        if (requestCode == Menu.FIRST && resultCode == RESULT_OK && data != null && user != null) {
            user.rname = data.getStringExtra("rname")
            user.rdesc = data.getStringExtra("rdesc")
        }
    }

    override fun onClick(v: View) {
        // Clicks do nothing while no user is held.
        val user = userInfo ?: return
        when (v.id) {
            R.id.iv_person_avatar -> AvatarActivity.actionStart(this, SecondActivity.Page.CHANGE_AVATAR, user)
            R.id.iv_person_follow -> {
                // Following needs a login, so a user who is not logged in is sent to the login
                // screen instead.
                if (!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(this)
                    return
                }
                // Unfollowing asks first, as in the user lists.
                if (user.isFriend || user.isFollowing) {
                    showAlertDialog(NLLocalization.getString("hl.ui.notice"), NLLocalization.getString("hl.ui.unfollow"),
                            DialogInterface.OnClickListener { _, _ -> presenter.unFollow() }, NLLocalization.getString("hl.ui.ok"),
                            DialogInterface.OnClickListener { _, _ -> }, NLLocalization.getString("hl.ui.cancel"))
                } else {
                    presenter.follow()
                }
            }
            R.id.tv_person_chat -> {
                if (!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(this)
                    return
                }
                // The peer of the C2C chat is the user's haloha_id, and the nickname becomes the
                // chat title.
                ChatActivity.actionStart(this, user.haloha_id, TIMConversationType.C2C, user.nickname)
            }
            R.id.tv_person_studio -> StudioActivity.actionStart(this, user)
        }
    }

    override fun onPersonStatus(userResponse: UserInfoResponse, action: String) {
        // An answer without data, or one that comes while no user is held, is dropped.
        val data = userResponse.data ?: return
        val user = userInfo ?: return
        when (action) {
            PersonInfoPresenter.USERINFO -> {
                // The new object replaces the held one, so the presenter gets it too. The menu is
                // rebuilt because isFriend may have changed.
                userInfo = data
                presenter.setUserInfo(data)
                bindUserInfo(data)
                supportInvalidateOptionsMenu()
            }
            PersonInfoPresenter.STATISTICS -> {
                // Only the two counts are copied, and the rest of the held user stays as it was.
                user.fans = data.fans
                user.follows = data.follows
                bindCounts(user)
            }
            PersonInfoPresenter.RELATION -> {
                // After the follow state is copied and the button redrawn, the statistics are
                // fetched again so the counts match. A CONTACTCHANGE event carrying the user goes
                // out on RxBus.
                user.following = data.following
                UIUtils.updateUserListRelation(user, ivFollow)
                supportInvalidateOptionsMenu()
                presenter.getUserStatistics(user)
                RxBus.get().send(RxBusPassenger(RxBusPassenger.RxBusType.CONTACTCHANGE, user))
            }
        }
    }

    override fun onWorkListResponse(workListResponse: WorkListResponse) {
    }

    override fun onWorkLiked(liked: Boolean) {
    }

    override fun OnUpdateSuccess() {
    }

    override fun OnUpdateFailed() {
    }

    /**
     * Presenter errors are shown as a message, with text that may be null.
     */
    override fun onConnectError(text: String?) {
        showMessage(text)
    }
}
