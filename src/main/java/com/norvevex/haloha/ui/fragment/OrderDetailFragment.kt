/*
 * Shows one order's details read from the fragment arguments, with the presenter supplied by
 * onLoadPresenter. onCreate unpacks the BillInfo before any view exists, and onViewCreated then
 * copies its fields into the inflated layout. Request errors are shown as a message, while
 * connection errors are ignored.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.norvevex.haloha.R
import com.norvevex.haloha.application.manager.DisplayManager
import com.norvevex.haloha.bean.BillInfo
import com.norvevex.haloha.presenter.HLView
import com.norvevex.haloha.presenter.OrderDetailPresenter
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.utils.BitmapUtil

class OrderDetailFragment : HLBaseMVPFragment<OrderDetailPresenter>(), HLView {

    private var billInfo: BillInfo? = null

    override fun onError(volleyErrorLocaleMsg: String?) {
        showMessage(volleyErrorLocaleMsg)
    }

    override fun onLoadPresenter(): OrderDetailPresenter = OrderDetailPresenter()

    /**
     * Left empty, so a connection failure on this screen produces no message.
     */
    override fun onConnectError(message: String?) {
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order arrives as a Parcelable under this exact key, so whoever opens this fragment
        // must use the same key; if it is absent, billInfo stays null.
        billInfo = arguments?.getParcelable("nl.key.parcelable")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When no order was passed, every field keeps its layout default because this block is
        // skipped.
        billInfo?.apply {
            val imageUrl = this.imageUrl
            // The placeholder colour comes from DisplayManager's random colour, so it can differ
            // each time the screen is shown.
            BitmapUtil.loadImage(requireView().findViewById<SimpleDraweeView>(R.id.iv_good), imageUrl, DisplayManager.getInstance().getRandomColor())
            requireView().findViewById<TextView>(R.id.tv_good_name).text = this.title
            // %d needs an integral goodsPrice; a value of 120 renders as "120HB".
            requireView().findViewById<TextView>(R.id.tv_good_price).text = String.format("%dHB", this.goodsPrice)
            requireView().findViewById<TextView>(R.id.tv_good_count).text = "x" + this.num
            requireView().findViewById<TextView>(R.id.tv_name).text = "收件人：" + this.name
            requireView().findViewById<TextView>(R.id.tv_phone).text = this.mobile
            requireView().findViewById<TextView>(R.id.tv_order_number).text = this.orderId
            // Keeps only the first ten characters of createTime, so a shorter non-null string
            // would throw here; a null createTime leaves the text null.
            requireView().findViewById<TextView>(R.id.tv_time).text = this.createTime?.substring(0, 10)
            // Uses the same format as the goods price: a price of 15 shows as "15HB".
            requireView().findViewById<TextView>(R.id.tv_fee).text = String.format("%dHB", this.price)
            requireView().findViewById<TextView>(R.id.tv_mail_number).text = this.waybill
            requireView().findViewById<TextView>(R.id.tv_address).text = this.address
        }
    }
}
