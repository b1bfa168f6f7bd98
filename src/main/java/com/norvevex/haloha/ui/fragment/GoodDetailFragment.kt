/*
 * Shows one product received through the fragment arguments: its name, seller, description, price
 * with the number in red, a column of its images, and a button that opens the exchange page for
 * that same product. onCreate reads the product, and initViews then binds the text, adds one image
 * view per non-empty image entry and wires the button. initViews reads everything through
 * requireView(), so it must run only after the fragment's view exists. The presenter's error and
 * bill-info callbacks do nothing here.
 */
package com.norvevex.haloha.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.norvevex.haloha.R
import com.norvevex.haloha.bean.Good
import com.norvevex.haloha.presenter.GoodDetailPresenter
import com.norvevex.haloha.presenter.HLView
import com.norvevex.haloha.response.BillInfoResponse
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.utils.BitmapUtil
import com.velrinix.engine.application.manager.ConfigurationManager

class GoodDetailFragment : HLBaseMVPFragment<GoodDetailPresenter>(), HLView {
    /**
     * Null when the fragment has no arguments or nothing is stored under the key; every binding
     * below reads it through safe calls.
     */
    private var good: Good? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        good = if (arguments != null) {
            arguments!!.getParcelable("nl.key.parcelable")
        } else {
            null
        }
    }

    override fun onLoadPresenter() = GoodDetailPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_good_detail, container, false)

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // The button label comes from the localization lookup, not from a string resource.
        requireView().findViewById<TextView>(R.id.tv_exchange).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("exchangeNow")
        bindGoodDetail(good)
        // Each non-empty entry is inflated from the item layout and loaded from the URL that
        // BitmapUtil builds. The item layout's root must be a SimpleDraweeView, or the cast below
        // throws.
        good?.images?.let {
            val length = it.size
            for (index in 0 until length) {
                if (!TextUtils.isEmpty(it[index])) {
                    // The container is passed only so the item gets LinearLayout params;
                    // attachToRoot is false because addView below does the attaching.
                    val view = LayoutInflater.from(activity).inflate(R.layout.item_good_detail, requireView().findViewById<LinearLayout>(R.id.container), false)
                    view as SimpleDraweeView
                    BitmapUtil.loadImage(view, BitmapUtil.getImageUrl(it[index]))
                    // The view is inserted at the entry's own index. When no entry is empty,
                    // images sit at positions 0..n-1 in list order, ahead of any children the
                    // layout already holds.
                    requireView().findViewById<LinearLayout>(R.id.container).addView(view, index)
                }
            }
        }
        initEvent()
    }

    private fun initEvent() {
        requireView().findViewById<TextView>(R.id.tv_exchange).setOnClickListener {
            // The same product, which may be null, is forwarded to the exchange page.
            SecondActivity.actionStart(activity, SecondActivity.Page.EXCHANGE_GOOD, good)
        }
    }

    override fun onError(volleyErrorLocaleMsg: String?) {}

    override fun onConnectError(message: String) {}

    private fun bindGoodDetail(good: Good?) {
        requireView().findViewById<TextView>(R.id.tv_good_name).text = good?.title
        requireView().findViewById<TextView>(R.id.tv_good_seller).text = "商家  " + good?.seller
        requireView().findViewById<TextView>(R.id.tv_good_detail).text = "商品介绍：" + good?.describe
        // The price becomes null when the product or its price is null, and getChargeText then
        // returns an empty span.
        requireView().findViewById<TextView>(R.id.tv_good_price).text = getChargeText(good?.price?.toString())
    }

    /**
     * Appends a space and the fixed suffix to the price, and colors only the price digits red. For
     * example, "120" gives a span over characters 0..3, so the suffix keeps the default color.
     */
    private fun getChargeText(text: String?): SpannableString {
        if (TextUtils.isEmpty(text)) {
            return SpannableString("")
        }
        val spannableString = SpannableString("$text 哈币")
        val colorSpan = ForegroundColorSpan(Color.parseColor("#FF0000"))
        // text cannot be null here, because TextUtils.isEmpty returns true for null and the method
        // has already returned.
        spannableString.setSpan(colorSpan, 0, text!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    override fun response(billInfoResponse: BillInfoResponse?) {
    }
}
