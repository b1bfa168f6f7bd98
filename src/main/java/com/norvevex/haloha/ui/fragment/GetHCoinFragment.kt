/*
 * Coin acquisition page with three entry rows. Invite opens a share web page whose URL carries the
 * user's id, the rule row opens a configured web page through intent extras, and buy opens the
 * recharge page. The title is set once the activity exists.
 */
package com.norvevex.haloha.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norvevex.haloha.R
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.activity.WebViewActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations

import kotlinx.android.synthetic.main.fragment_get_hcoin.*

class GetHCoinFragment : HLBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_get_hcoin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view, savedInstanceState)
    }

    fun initViews(view: View, savedInstanceState: Bundle?) {
        rl_invite.setOnClickListener {
            // The user info is read on each click, so the id reflects whoever is signed in at that
            // moment.
            val userInfo = ShareDataManager.getDefault().userInfo
            val param = NLConfigurations.NLParams
                    .put("halohaId", userInfo.haloha_id)
            val url = NLConfigurations.getUrl("hl.service.inviteFriend.share", param)
            WebViewActivity.start(activity, "邀请好友", url, SecondActivity.Page.INVATE_FRIEND)
        }

        ll_behavior.setOnClickListener {
            val url = NLConfigurations.getUrl("hl.app.hb.rule")
            val bundle = Bundle()
            bundle.putString("web_url", url)
            bundle.putString("actionbar_title", NLConfigurations.NLLocalization.getString("hl.ui.hb.rule"))
            // Unlike the invite row, this row builds an explicit Intent whose "web_url" and
            // "actionbar_title" extras carry the page and its title.
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
        ll_buy.setOnClickListener {
            SecondActivity.actionStart(activity, SecondActivity.Page.RECHANGE)
        }

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The non-null assertion throws if no activity is attached, and onActivityCreated runs
        // only after attachment.
        val activity = activity!!
        activity.title = "哈币获取"
    }

    override fun getPageName(): String="GetHCoin"

}
