/*
 * Converts a typed amount of hcoin into a jewel amount and submits the exchange together with a
 * wallet address. The presenter delivers user info through response(), which caches it and
 * refreshes the balance and ratio labels. Each edit of et_hb divides the typed amount by the
 * cached ratio to fill tv_jewel. The button checks the inputs and passes both amounts and the
 * address to the presenter. A successful result shows a message and asks the presenter for user
 * statistics again.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.norvevex.haloha.R
import com.norvevex.haloha.presenter.ExchangePresenter
import com.norvevex.haloha.presenter.HLView
import com.norvevex.haloha.response.OrderInfoResponse
import com.norvevex.haloha.response.UserInfoResponse
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.utils.SimpleDialogUtils
import com.velrinix.engine.application.manager.ConfigurationManager
import kotlinx.android.synthetic.main.fragment_exchange.*

import java.text.DecimalFormat

class ExchangeJewelFragment : HLBaseMVPFragment<ExchangePresenter>(), HLView {

    /**
     * Null until response() runs. While it is null, or its ratio is empty, the converted amount
     * stays blank.
     */
    private var userInfoResponse: UserInfoResponse? = null

    override fun onLoadPresenter(): ExchangePresenter {
        return ExchangePresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, Android never calls onCreateOptionsMenu, so the fragment_exchange menu
        // would not appear.
        setHasOptionsMenu(true)
        setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("exchangeJewel"))
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.fragment_exchange, menu)

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exchange, container, false)
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        et_jewel_address.hint = ConfigurationManager.NLConfigurations.NLLocalization.getString("walletAddress")
        tv_exchange_des.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("createWallet")
        btn_ok.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("exchange")
        // Passing null fills the balance and ratio labels before any user info has arrived from
        // the presenter.
        updateInfo(null)
        initEvent()

    }

    private fun initEvent() {
        tv_exchange_des.setOnClickListener {
            SimpleDialogUtils.showJewelDes(activity)
        }

        btn_ok.setOnClickListener {
            // The address is checked before the amount, so when both are empty only the address
            // message is shown.
            if (TextUtils.isEmpty(et_jewel_address.text)) {
                showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("nullAddress"))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(et_hb.text)) {
                showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("nullHcoin"))
                return@setOnClickListener
            }
            // The second argument is the computed text in tv_jewel, which is empty if no ratio was
            // known when the amount was typed.
            presenter.exchangeHB(et_hb.text.toString(), tv_jewel.text.toString(), et_jewel_address.text.toString())
        }

        et_hb.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // toIntOrNull turns non-digit text, and values beyond Int range, into null, which
                // clears the result instead of throwing.
                updateNeedToPay(s?.toString()?.toIntOrNull())
            }
        })
    }

    private fun updateNeedToPay(money: Int?) {
        // Null and zero both blank the result, so clearing the field or typing 0 leaves tv_jewel
        // empty.
        if (money != null && money != 0) {
            ConfigurationManager.NLConfigurations.NLLocalization.getString("rmb_unit")
            val moneyStr = convertHBToMoney(money)
            tv_jewel.text = "$moneyStr"
        } else {
            tv_jewel.text = ""
        }
    }

    private fun convertHBToMoney(money: Int): String {
        val df = DecimalFormat("0.00")//格式化小数，不足的补0
        // Example: an amount of 150 with ratio "100" gives 150 / 100 = 1.5, which the "0.00"
        // pattern formats as "1.50".
        val ratio = userInfoResponse?.data?.ratio
        if (TextUtils.isEmpty(ratio)) {
            return ""
        }
        return df.format(money.toDouble() / ratio!!.toDouble())//返回的是String类型的
    }


    override fun onConnectError(message: String?) {
        showMessage(message)
    }

    override fun onError(volleyErrorLocaleMsg: String?) {
        showMessage(volleyErrorLocaleMsg)
    }

    override fun response(userInfoResponse: UserInfoResponse?) {
        // The response is cached before the labels update, so later edits of et_hb convert with
        // the new ratio.
        this.userInfoResponse = userInfoResponse
        updateInfo(userInfoResponse)
    }

    override fun onResponse(response: OrderInfoResponse, payChannel: String?) {
        if (response.isSuccess) {
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("exchangeSuccess"))
            presenter.getUserStatistics()
        } else {
            // On failure, the response code is used as the localization key for the message shown.
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.code))
        }
    }

    private fun updateInfo(userInfoResponse: UserInfoResponse?) {
        tv_hb.text = String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("currentHB"), userInfoResponse?.data?.hcoin)
        tv_ratio.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("currentRatio") + userInfoResponse?.data?.ratio + ":1"

    }


}
