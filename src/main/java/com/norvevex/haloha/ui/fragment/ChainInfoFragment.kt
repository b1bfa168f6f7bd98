/*
 * Shows chain confirmation details for an item: its DNA, block height and confirmation count, all
 * delivered by the presenter through response. Tapping the detail row opens WebViewActivity with
 * the record's URL and a fixed title. A long press on the DNA copies it to the clipboard. Both
 * error callbacks are empty, so failed loads leave the fields as the layout defines them.
 */
package com.norvevex.haloha.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.norvevex.haloha.R
import com.norvevex.haloha.bean.ChainInfo
import com.norvevex.haloha.presenter.ChainInfoPresenter
import com.norvevex.haloha.presenter.HLView
import com.norvevex.haloha.response.ChainInfoResponse
import com.norvevex.haloha.ui.activity.WebViewActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.utils.UIUtils
import com.velrinix.engine.application.manager.ConfigurationManager

class ChainInfoFragment : HLBaseMVPFragment<ChainInfoPresenter>(), HLView {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chain_info, container, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
    }

    override fun onError(volleyErrorLocaleMsg: String) {
    }

    override fun response(chainInfoResponse: ChainInfoResponse) {

        // The cast throws ClassCastException if the response carries any other data type.
        // getView()!! requires the view to still exist when the presenter answers.
        val data = chainInfoResponse.data as ChainInfo
        getView()!!.findViewById<TextView>(R.id.tv_chain_dna).text = data.halohaDna
        getView()!!.findViewById<TextView>(R.id.tv_chain_height).text = data.blockHeight
        getView()!!.findViewById<TextView>(R.id.tv_chain_num).text = data.blockConfirmation
        // Each response installs a new listener that replaces the previous one, so a tap always
        // opens the URL of the latest response.
        getView()!!.findViewById<LinearLayout>(R.id.ll_chain_detail).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("web_url", data.url)
            bundle.putString("actionbar_title", "区块详情")
            val intent = Intent(activity as Context, WebViewActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }

    }

    override fun onLoadPresenter(): ChainInfoPresenter {
        return ChainInfoPresenter()
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // The copied text is read when the long press happens, so it reflects the DNA set by the
        // most recent response.
        getView()!!.findViewById<TextView>(R.id.tv_chain_dna).setOnLongClickListener {
            UIUtils.copyText(context, getView()!!.findViewById<TextView>(R.id.tv_chain_dna).text)
            Toast.makeText(context, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.copyed"), Toast.LENGTH_SHORT).show()
            // Returning false leaves the long press unconsumed, so other long-click handling on
            // the view can still run.
            false
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity!!.setTitle("确权信息")
    }

    override fun onConnectError(message: String) {
    }

    override fun getPageName(): String {
        return "ChainInfo"
    }
}
