/*
 * Lets the user apply for a studio either by spending hcoin or by inviting friends, based on an
 * AuthorityInfo snapshot. The snapshot first comes from the fragment arguments and is drawn at
 * once. It is then replaced by the server's answer each time the fragment resumes, and drawn again
 * through refreshHBAmount. Each button either asks for confirmation or sends the user to recharge
 * or share an invitation, depending on hasAuthority. Confirming posts an apply request with type
 * "1" (hcoin) or "2" (friends); on success the user record is saved and broadcast, the success
 * page opens, and the host activity finishes.
 */
package com.norvevex.haloha.ui.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.volley.VolleyError
import com.norvevex.haloha.R
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.bean.AuthorityInfo
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.request.CommonRequest
import com.norvevex.haloha.request.base.HLRequestListener
import com.norvevex.haloha.response.AuthorityInfoResponse
import com.norvevex.haloha.response.StudioInfoResponse
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.activity.WebViewActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment
import com.norvevex.haloha.utils.SimpleDialogUtils
import com.velrinix.engine.application.manager.ConfigurationManager
import gorden.rxbus2.RxBus

/**
 * 申请工作室方式选择页面
 */
class StudioApplyOptionFragment : HLBaseFragment() {
    /**
     * Shared by the click handlers and refreshHBAmount; null until arguments or a successful check
     * supply it, and while null both buttons take their non-applying branch.
     */
    private var authorityInfo: AuthorityInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Key must match the one written by getInstance.
        authorityInfo = arguments?.getParcelable("nl.key.parcelable")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_apply_studio_option, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_hcoin_apply_title).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("applyStudioOption")
        requireView().findViewById<TextView>(R.id.tv_hcoin_apply_title).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("applyStudioByHcoin")
        requireView().findViewById<TextView>(R.id.tv_friend_apply_title).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("applyStudioByFriends")
        requireView().findViewById<TextView>(R.id.tv_pay).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("Recharge")
        requireView().findViewById<TextView>(R.id.tv_get_hcoin).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("howToGetHcoin")
        // Draws the counts from the argument snapshot so the screen is filled before the request
        // made in onResume returns.
        refreshHBAmount(authorityInfo)
        requireView().findViewById<TextView>(R.id.tv_title).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("applyStudioOption")
        // Click behaviour follows hasAuthority, while the button's label (set in refreshHBAmount)
        // follows hasEnoughHB. With authority, confirming applies with type "1"; otherwise the
        // hcoin page opens with the current snapshot.
        requireView().findViewById<TextView>(R.id.tv_pay).setOnClickListener {
            if (null != authorityInfo && authorityInfo!!.hasAuthority())
                showNotice(String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("applyStudioWithHb"),
                        authorityInfo?.need_hcoin), "1")
            else
                SecondActivity.actionStart(activity, SecondActivity.Page.GET_HCION, authorityInfo)
        }
        // Same branching as the pay button: with authority, confirming applies with type "2";
        // otherwise the invitation share dialog opens.
        requireView().findViewById<TextView>(R.id.tv_invite_friend).setOnClickListener {
            if (null != authorityInfo && authorityInfo!!.hasAuthority())
                showNotice(ConfigurationManager.NLConfigurations.NLLocalization.getString("applyStudioThroughFriends"), "2")
            else
                showSharePanel()
        }
        // Opens the hcoin rule page in WebViewActivity, passing the configured URL and a localized
        // title as extras under "web_url" and "actionbar_title".
        requireView().findViewById<TextView>(R.id.tv_get_hcoin).setOnClickListener {
            val url = ConfigurationManager.NLConfigurations.getUrl("hl.app.hb.rule")
            val b = Bundle()
            b.putString("web_url", url)
            b.putString("actionbar_title", ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.hb.rule"))
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtras(b)
            startActivity(intent)
        }
    }

    /**
     * info may be null: the safe calls then pass null into each format, and both button branches
     * below fall to their "invite" and "recharge" states.
     */
    private fun refreshHBAmount(info: AuthorityInfo?) {
        requireView().findViewById<TextView>(R.id.tv_hcoin_needed_friend).text = String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("countOfFriendsNeeded"),
                info?.need_invite)
        requireView().findViewById<TextView>(R.id.tv_hcoin_owned_friend).text = String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("countOfFriendsInvited"),
                info?.your_invite)
        requireView().findViewById<TextView>(R.id.tv_hcoin_owned).text = String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("countOfHcoinOwned"),
                info?.your_hcoin)
        requireView().findViewById<TextView>(R.id.tv_hcoin_needed).text = String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("countOfHcoinNeeded"),
                info?.need_hcoin)
        if (null != info && info.hasEnoughFriends())
            requireView().findViewById<TextView>(R.id.tv_invite_friend).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("applyNow")
        else
            requireView().findViewById<TextView>(R.id.tv_invite_friend).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("InviteFriendsNow")
        // Having enough HB hides the "how to get hcoin" link and relabels the pay button as "apply
        // now"; otherwise the link shows and the button reads "Recharge".
        if (null != info && info.hasEnoughHB()) {
            requireView().findViewById<TextView>(R.id.tv_get_hcoin).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_pay).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("applyNow")
        } else {
            requireView().findViewById<TextView>(R.id.tv_get_hcoin).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_pay).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("Recharge")
        }
    }

    /**
     * Packs the invitation into a Work so the generic share dialog can send it: type
     * "invite_friends", the invite code carried in cid, and title and description read from the
     * share configuration.
     */
    private fun showSharePanel() {
        val work = Work()
        work.works_type = "invite_friends"
        work.cid = authorityInfo?.invite_code
        work.wtitle = ConfigurationManager.NLConfigurations.getParam("hl.service.invitation.share", "title")
        work.wdesc = ConfigurationManager.NLConfigurations.getParam("hl.service.invitation.share", "desc")
        SimpleDialogUtils.showShareDialog(activity, work)
    }

    /**
     * Only the OK listener acts, calling applyForStudio with the given type; the cancel listener's
     * body is empty.
     */
    private fun showNotice(msg: String, type: String) {
        showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"), msg,
                DialogInterface.OnClickListener { dialog, which -> applyForStudio(type) },
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"),
                DialogInterface.OnClickListener { dialog, which ->

                },
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel")
        )
    }

    /**
     * Returns without a request when no user is stored; otherwise posts the user's haloha_id and
     * the chosen type ("1" hcoin, "2" friends).
     */
    private fun applyForStudio(type: String) {
        val userInfo = ShareDataManager.getDefault().userInfo ?: return
        val url = ConfigurationManager.NLConfigurations.getUrl("hl.service.apply.studio")
        val params = HashMap<String, Any?>()
        params["haloha_id"] = userInfo.haloha_id
        params["type"] = type
        val commonRequest = CommonRequest(url, params, object : HLRequestListener<StudioInfoResponse>() {
            override fun onResponse(response: StudioInfoResponse) {
                // On success the new studioId is written into the stored user and persisted before
                // the STUDIO_UPGRADE broadcast, so the broadcast carries the updated record.
                // haloha_id is copied onto the studio data passed to the success page, and the
                // activity finishes so Back does not return here.
                if (response.isSuccess) {
                    userInfo.studioId = response.data.studioId
                    ShareDataManager.getDefault().saveUserInfo(userInfo)
                    RxBus.get().send(RxBusPassenger(RxBusPassenger.RxBusType.STUDIO_UPGRADE, userInfo))
                    response.data.haloha_id = userInfo.haloha_id
                    SecondActivity.actionStart(activity, SecondActivity.Page.APPLY_STUDIO_SUCCESS, response.data)
                    activity?.finish()
                } else
                    showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.code))
            }

            override fun onError(error: VolleyError, volleyErrorLocaleMsg: String) {
                showMessage(volleyErrorLocaleMsg)
            }
        })
        // Gives the request the response class that matches the listener's type parameter.
        commonRequest.setGenericType(StudioInfoResponse::class.java)
        addRequestQueue(commonRequest)
    }

    companion object {
        /**
         * Passes the snapshot through arguments, which Android restores when it recreates the
         * fragment; onCreate reads it under the same key.
         */
        fun getInstance(authorityInfo: AuthorityInfo?): StudioApplyOptionFragment {
            val bundle = Bundle()
            bundle.putParcelable("nl.key.parcelable", authorityInfo)
            val fragment = StudioApplyOptionFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Re-checks on every resume, for example after returning from the recharge page, so the counts
     * and labels reflect the latest balance.
     */
    override fun onResume() {
        super.onResume()
        checkStudioAuthority()
    }

    /**
     * Always queries with type "1". A successful reply replaces authorityInfo and redraws. An
     * unsuccessful reply is ignored and keeps the previous values, while a network error shows the
     * localized message.
     */
    private fun checkStudioAuthority() {
        val userInfo = ShareDataManager.getDefault().userInfo ?: return
        val url = ConfigurationManager.NLConfigurations.getUrl("hl.service.check.apply")
        val params = HashMap<String, Any?>()
        params["haloha_id"] = userInfo.haloha_id
        params["type"] = "1"
        val commonRequest = CommonRequest(url, params, object : HLRequestListener<AuthorityInfoResponse>() {
            override fun onResponse(response: AuthorityInfoResponse) {
                if (response.isSuccess) {
                    authorityInfo = response.data
                    refreshHBAmount(authorityInfo)
                }
            }

            override fun onError(error: VolleyError, volleyErrorLocaleMsg: String) {
                showMessage(volleyErrorLocaleMsg)
            }
        })
        commonRequest.setGenericType(AuthorityInfoResponse::class.java)
        addRequestQueue(commonRequest)
    }
}
