/*
 * Shows one Good from the fragment arguments and collects a quantity, name, phone and address so
 * the good can be exchanged for the user's hcoin balance. A tap on the exchange button first
 * checks the three text fields in order. It then works out the total from the unit price and the
 * AmountView quantity. Next, it either sends the order through GoodDetailPresenter, reports a low
 * balance, or opens login when no user is stored. Any response closes the activity.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.norvevex.haloha.R
import com.norvevex.haloha.application.manager.DisplayManager
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.bean.Good
import com.norvevex.haloha.presenter.GoodDetailPresenter
import com.norvevex.haloha.presenter.HLView
import com.norvevex.haloha.response.BillInfoResponse
import com.norvevex.haloha.ui.activity.LoginActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.ui.widget.AmountView
import com.norvevex.haloha.utils.BitmapUtil

class ExchangeGoodFragment : HLBaseMVPFragment<GoodDetailPresenter>(), HLView {

    /**
     * Null when the argument is missing, in which case initViews leaves the image, name and price
     * unfilled.
     */
    private var good: Good? = null
    override fun onLoadPresenter(): GoodDetailPresenter {
        return GoodDetailPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        good = arguments?.getParcelable<Good>("nl.key.parcelable")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exchange_good, container, false)
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        if (null!=good){
            var fragMasterLogo = requireView().findViewById<SimpleDraweeView>(R.id.iv_good)
            BitmapUtil.loadImage(fragMasterLogo, good?.firstImage, DisplayManager.getInstance().randomColor)
            requireView().findViewById<TextView>(R.id.tv_good_name).text = good?.title
            // Shows the unit price, not the total; a price of 50 is shown as 50HB.
            requireView().findViewById<TextView>(R.id.tv_good_price).text = String.format("%dHB", good?.price)
        }
        initEvent()
    }

    private fun initEvent() {
        requireView().findViewById<TextView>(R.id.tv_exchange).setOnClickListener {
            val params = HashMap<String, String?>()

            // Fields are checked in the order name, phone, address. Only the first empty one is
            // reported before returning, so nothing is sent until all three have text.
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_name).text)) {
                showMessage("请输入姓名")
                return@setOnClickListener
            }else if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_phone).text)) {
                showMessage("请输入联系方式")
                return@setOnClickListener
            }else if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_address).text)) {
                showMessage("请输入地址")
                return@setOnClickListener
            }
            // The total is the unit price times the AmountView quantity, so a price of 50 and an
            // amount of 3 give 150. The total is sent as price, and the quantity is sent
            // separately as num.
            val totalPrice = good!!.price * requireView().findViewById<AmountView>(R.id.av_good).amount
            params["goodsId"] = good?.goodsId
            params["price"] = totalPrice.toString()
            params["num"] = requireView().findViewById<AmountView>(R.id.av_good).amount.toString()
            params["name"] = requireView().findViewById<EditText>(R.id.et_name).text.toString()
            params["mobile"] = requireView().findViewById<EditText>(R.id.et_phone).text.toString()
            params["address"] = requireView().findViewById<EditText>(R.id.et_address).text.toString()

            var userInfo = ShareDataManager.getDefault().userInfo
            // With no stored user, the order is not sent and login starts instead. Otherwise the
            // order goes out only if hcoin covers the total: a balance of 149 against 150 is
            // refused, while 150 passes.
            if (null != userInfo) {
                if (userInfo.hcoin < totalPrice) {
                    showMessage("哈币不足")
                }else{
                    presenter.submitOrder(params)
                }
            } else {
                LoginActivity.actionStart(activity)
            }
        }
    }

    /**
     * Any response, including null, is treated as a successful exchange and closes the screen.
     */
    override fun response(billInfoResponse: BillInfoResponse?) {
        showMessage("兑换成功")
        activity?.finish()
    }

    override fun onConnectError(message: String) {
    }

    override fun onError(volleyErrorLocaleMsg: String?) {
    }
}
