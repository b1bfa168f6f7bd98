/*
 * Sells the in-app coin currency through WeChat Pay or Alipay, either as one of two fixed packages
 * or as a typed amount priced with a tiered discount. initViews fills the views with localized
 * text, and initEvent wires the amount field and the buy buttons to showPayChannel, which asks the
 * presenter to submit an order on channel "1" or "2". The presenter answers through the
 * RechargeView callbacks: an order response starts the matching SDK payment, and an authority
 * response updates the cached coin count. The Alipay result comes back through an RxJava chain,
 * while the WeChat result arrives on RxBus. The fragment registers with RxBus in onCreate and
 * unregisters in onDestroy, and a successful payment on either path calls
 * presenter.applyForStudio.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.norvevex.haloha.R
import com.norvevex.haloha.application.manager.DeviceManager
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.bean.AuthorityInfo
import com.norvevex.haloha.bean.OrderInfo
import com.norvevex.haloha.pay.PayResult
import com.norvevex.haloha.presenter.RechargePresenter
import com.norvevex.haloha.presenter.RechargeView
import com.norvevex.haloha.response.AuthorityInfoResponse
import com.norvevex.haloha.response.HcoinDiscountResponse
import com.norvevex.haloha.response.OrderInfoResponse
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.utils.SimpleDialogUtils
import com.velrinix.engine.application.manager.ConfigurationManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat

/**
 * Implements RechargeView so that the presenter built in onLoadPresenter can hand authority, order
 * and discount responses back to this fragment.
 */
class RechargeFragment : HLBaseMVPFragment<RechargePresenter>(), View.OnClickListener, RechargeView {

    /**
     * Created in onCreate and used only by payWithWechat; while it is null, the safe call there
     * sends nothing.
     */
    private var api: IWXAPI? = null
    private var response: HcoinDiscountResponse? = null

    /**
     * Writes the returned coin count to the cached user first, then closes the host activity only
     * when hasAuthority() is true; a null response or null data changes nothing.
     */
    override fun onResponse(response: AuthorityInfoResponse?) {
        refreshHBCount(response?.data)
        if (response?.data?.hasAuthority() == true) {
            activity?.finish()
        }
    }

    /**
     * Channel "1" is the value showPayChannel sends for the positive dialog button, and every
     * other value, including "2", goes to Alipay. WeChat needs the whole OrderInfo, while Alipay
     * needs only its order_info string.
     */
    override fun onResponse(response: OrderInfoResponse?, channel: String) {
        var isWechat = TextUtils.equals("1", channel)
        if (isWechat) {
            payWithWechat(response?.data)
        } else {
            payWithAlipay(response?.data?.order_info)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("buyHB"))
    }

    override fun onResponse(response: HcoinDiscountResponse?) {
        this.response = response
    }

    override fun onConnectError(message: String?) {
        showMessage(message)
    }

    override fun onLoadPresenter(): RechargePresenter {
        return RechargePresenter()
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_charge_1).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("Recharge")
        requireView().findViewById<TextView>(R.id.tv_charge_2).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("Recharge")
        val hlHcoin = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.hcoin")
        val rmbUnit = ConfigurationManager.NLConfigurations.NLLocalization.getString("rmb_unit")
        val rmbUnitCN = ConfigurationManager.NLConfigurations.NLLocalization.getString("rmb_unit_CN")
        // The amounts 1000 and 10000 match the coin counts that the two fixed-package buttons send
        // in initEvent.
        requireView().findViewById<TextView>(R.id.tv_label_hb_99).text = String.format("%d" + hlHcoin, 1000)
        requireView().findViewById<TextView>(R.id.tv_label_hb_999).text = String.format("%d" + hlHcoin, 10000)
        String.format("$rmbUnit%s$rmbUnitCN", "99.9")
        // The prices "9.9" and "98.0" match the money strings that those same buttons pass to
        // showPayChannel.
        requireView().findViewById<TextView>(R.id.tv_label_99).text = getChargeText(String.format("$rmbUnit%s$rmbUnitCN", "9.9"))
        requireView().findViewById<TextView>(R.id.tv_label_999).text = getChargeText(String.format("$rmbUnit%s$rmbUnitCN", "98.0"))
        requireView().findViewById<TextView>(R.id.tv_buy_hb_99).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("buyNow")
        requireView().findViewById<TextView>(R.id.tv_buy_hb_999).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("buyNow")
        requireView().findViewById<TextView>(R.id.tv_buy).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("buyNow")
        requireView().findViewById<EditText>(R.id.et_amount_charge).hint = ConfigurationManager.NLConfigurations.NLLocalization.getString("inputAmountToBuy")
        requireView().findViewById<TextView>(R.id.tv_charge_des).hint = ConfigurationManager.NLConfigurations.NLLocalization.getString("desOfCharge")
        // Sets the price label to the zero-amount price, "0.00" between the unit strings, before
        // any listener is attached.
        updateNeedToPay(0)
        initEvent()
    }

    private fun initEvent() {

        requireView().findViewById<EditText>(R.id.et_amount_charge).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // toIntOrNull yields null for empty, non-numeric or out-of-range text, which
                // updateNeedToPay treats as 0, so the label shows 0.00 instead of throwing.
                updateNeedToPay(s?.toString()?.toIntOrNull())
            }

        })

        requireView().findViewById<TextView>(R.id.tv_buy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val et : EditText = requireView().findViewById(R.id.et_amount_charge)
                val amountCharge = et.text.toString()
                // An empty field does nothing, but toInt below throws NumberFormatException for
                // text that doesn't fit in an Int.
                if (TextUtils.isEmpty(amountCharge)) {
                    return
                }
                // The order price uses the same tiered conversion as the live label, so typing
                // 5000 sends "5000" with "49.50".
                val money = convertHBToMoney(amountCharge.toInt())
                showPayChannel(amountCharge, money)
            }
        })

        requireView().findViewById<TextView>(R.id.tv_buy_hb_99).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The fixed packages pass a hard-coded price and never go through
                // convertHBToMoney.
                val amountCharge = "1000"
                showPayChannel(amountCharge, "9.9")
            }
        })

        requireView().findViewById<TextView>(R.id.tv_buy_hb_999).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val amountCharge = "10000"
                showPayChannel(amountCharge, "98.0")
            }
        })
    }

    /**
     * 唤醒支付
     */
    private fun showPayChannel(amountCharge: String, money: String) {
        // The channel code chosen here is the one onResponse(OrderInfoResponse, channel) later
        // reads to pick the payment SDK.
        SimpleDialogUtils.showPayDialog(activity, object : SimpleDialogUtils.OnChooseListener {
            override fun onPositiveClick() {
                //微信支付
                presenter.submitOrder(amountCharge, money, "1")
            }

            override fun onNagativeClick() {
                //支付宝付款
                presenter.submitOrder(amountCharge, money, "2")
            }
        })
    }

    private fun getChargeText(charge: String): String {
        val spannableString = SpannableString(charge)
        val textSize = DeviceManager.getDefault().dip2px(14f)
        val absoluteSizeSpan = AbsoluteSizeSpan(textSize)
        spannableString.setSpan(absoluteSizeSpan, charge.length - 1, charge.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString.toString()
    }

    /**
     * Applies a 14dp size, converted to pixels, to the first two characters and returns the
     * SpannableString itself so the span reaches the TextView; setSpan throws if the text is
     * shorter than two characters.
     */
    private fun getPriceText(price: String): SpannableString {
        val spannableString = SpannableString(price)
        val textSize = DeviceManager.getDefault().dip2px(14f)
        val absoluteSizeSpan = AbsoluteSizeSpan(textSize)
        spannableString.setSpan(absoluteSizeSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This registration pairs with unRegister in onDestroy, so onWeixinPayResult only receives
        // results while the fragment exists.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
        setHasOptionsMenu(false)
        RxBus.get().register(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.fragment_recharge, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The jewel action opens the exchange page, but the method still returns the superclass
        // result, so this handler does not report the event as consumed.
        if (item?.itemId == R.id.action_jewel) {
            SecondActivity.actionStart(activity, SecondActivity.Page.EXCHANGE)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recharge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    //更新本地用户的哈比币数量
    private fun refreshHBCount(authority: AuthorityInfo?) {
        // Leaves the cached user untouched when authority is null or when no user is cached.
        if (authority == null) return
        authority.let {
            if (ShareDataManager.getDefault().userInfo != null) {
                ShareDataManager.getDefault().userInfo.hcoin = it.your_hcoin
            }
        }
    }

    private fun updateNeedToPay(money: Int?) {
        val rmbUnit = ConfigurationManager.NLConfigurations.NLLocalization.getString("rmb_unit")
        val needToPay = convertHBToMoney(money ?: 0)
        val rmbUnitCN = ConfigurationManager.NLConfigurations.NLLocalization.getString("rmb_unit_CN")
        // The argument is a coin count, not money; for example, 1500 coins become "14.85" between
        // the unit strings.
        val pay = String.format("$rmbUnit %s$rmbUnitCN", needToPay)
        requireView().findViewById<TextView>(R.id.tv_label_price).text = getPriceText(pay)
    }

    /**
     * Divides the coin count by 100 and multiplies by the tier from getDiscount, then formats with
     * two decimals. For example, 5000 gives 50 × 0.99 = "49.50", 200000 gives 2000 × 0.95 =
     * "1900.00", and 500 gives "5.00". DecimalFormat uses the default locale's symbols, so the
     * decimal separator may not be a dot.
     */
    private fun convertHBToMoney(money: Int = 0): String {
        var discount = getDiscount(money)
        val df = DecimalFormat("0.00")
        return df.format((money.toDouble() / 100) * discount)
    }

    /**
     * wechat pay
     */
    private fun payWithWechat(payData: OrderInfo?) {
        // Copies each signed field of the server order into a PayReq. sendReq only hands it to
        // WeChat, and the outcome arrives later in onWeixinPayResult.
        val req = PayReq()
        req.appId = payData?.appid
        req.partnerId = payData?.partnerid
        req.prepayId = payData?.prepayid
        req.packageValue = payData?.packageX
        req.nonceStr = payData?.noncestr
        req.timeStamp = payData?.timestamp
        req.sign = payData?.sign
        api?.sendReq(req)
    }

    /**
     * alipay
     */
    private fun payWithAlipay(orderInfo: String?) {
        // payV2 blocks until the Alipay flow ends, so it runs on the io scheduler, and the result
        // map is observed on the main thread, where showMessage and the presenter are used.
        Observable.create(ObservableOnSubscribe<Map<String, String>> { emitter ->
            val alipay = PayTask(activity)
            val result = alipay.payV2(orderInfo, true)
            emitter.onNext(result)
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Map<String, String>?> {
                    override fun accept(t: Map<String, String>?) {
                        val payResult = PayResult(t)
                        val resultInfo = payResult.result
                        val resultStatus = payResult.resultStatus
                        // Only resultStatus "9000" counts as paid and triggers applyForStudio; any
                        // other status, including a missing one, shows the failure text.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            presenter.applyForStudio()
                            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("payedSuccess"))
                        } else {
                            // 判断resultStatus 为非"9000"则代表可能支付失败
                            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("payedFailed"))
                        }
                    }
                })
    }

    /**
     * Receives the WeChat BaseResp posted on RxBus. errCode 0 is the SDK's success code and is the
     * only case that calls applyForStudio, and other codes show no message here.
     */
    @Subscribe
    fun onWeixinPayResult(resp: BaseResp) {
        if (resp.errCode == 0) {
            presenter.applyForStudio()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unRegister(this)
    }

    override fun onClick(v: View?) {

    }

    /**
     * Each tier uses a strict greater-than test, so every boundary falls into the lower tier:
     * 100000 gets 0.98, 10000 gets 0.99, and 1000, zero or negative amounts get 1.0.
     */
    private fun getDiscount(money: Int): Double {
        return if (money > 100000) {
            0.95
        } else if (money > 10000) {
            0.98
        } else if (money > 1000) {
            0.99
        } else {
            1.0
        }
    }

    private fun getPayChannel(): String {
        return "1"
    }

}
