/*
 * Shows the localized studio application screen: slogans, an apply button and a license line whose
 * tail opens the license page in a WebViewActivity. Pressing apply moves on to SecondActivity's
 * APPLY_STUDIO_OPTION page only when the license checkbox is ticked; otherwise it shows a message.
 * The fragment registers with RxBus in onCreate and unregisters in onDestroy. While registered, it
 * closes its activity when a STUDIO_UPGRADE event carries a UserInfo that has a studio.
 */
package com.norvevex.haloha.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norvevex.haloha.R
import com.norvevex.haloha.assist.SimpleClickMovementMethod
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.activity.WebViewActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization

import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe

import kotlinx.android.synthetic.main.fragment_apply_studio.view.*

class ApplyStudioFragment : HLBaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_apply_studio, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().tv_studio_des.text = NLLocalization.getString("studioSloganStudio")
        requireView().tv_slogan_slide.text = NLLocalization.getString("studioSloganSlide")
        requireView().tv_slogan_collection.text = NLLocalization.getString("studioSloganCollection")
        requireView().tv_slogan_mien.text = NLLocalization.getString("studioSloganMien")
        requireView().tv_slogan_menu.text = NLLocalization.getString("studioSloganMenu")
        requireView().tv_slogan_share.text = NLLocalization.getString("studioSloganShare")
        requireView().btn_apply.text = NLLocalization.getString("studioApply")

        // A movement method must be set for the ClickableSpan in the license text to receive taps.
        requireView().tv_studio_license.movementMethod = SimpleClickMovementMethod.getInstance()
        requireView().tv_studio_license.text = clickableSpan

        requireView().btn_apply.setOnClickListener {
            if (requireView().cb_studio_license.isChecked) {
                SecondActivity.actionStart(activity, SecondActivity.Page.APPLY_STUDIO_OPTION)
            } else {
                showMessage(NLLocalization.getString("hl.message.license"))
            }
        }
    }

    // Built anew on every read; the listener opens WebViewActivity with the configured license URL
    // under web_url and a localized title under actionbar_title.
    private val clickableSpan: SpannableString
        get() {
            val l = View.OnClickListener {
                val currentUrl = NLConfigurations.getUrl("hl.app.apply.studio")
                val bundle = Bundle()
                bundle.putString("web_url", currentUrl)
                bundle.putString("actionbar_title", NLLocalization.getString("hl.ui.license"))
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }

            val str = NLLocalization.getString("studioLicense")
            val spanableInfo = SpannableString(str)
            // Only the characters from offset 7 to the end of the localized text are clickable; a
            // translation shorter than seven characters would put start after end, which setSpan
            // rejects with an exception.
            val start = 7
            val end = spanableInfo.length
            spanableInfo.setSpan(Clickable(l), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spanableInfo
        }

    // Span that forwards taps to the wrapped listener and draws its text in the paint's link color
    // with an underline.
    inner class Clickable(private val mListener: View.OnClickListener) : ClickableSpan(), View.OnClickListener {

        override fun onClick(v: View) {
            mListener.onClick(v)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ds.linkColor
            ds.isUnderlineText = true
        }
    }

    @Subscribe
    fun onStudioCreated(rxBusPassenger: RxBusPassenger) {
        // Events of every other type are ignored, since the bus can deliver any RxBusPassenger
        // here.
        if (rxBusPassenger.type != RxBusPassenger.RxBusType.STUDIO_UPGRADE)
            return
        // A passenger of any other type becomes null, so the hasStudio check fails and the
        // activity stays open.
        val userInfo = rxBusPassenger.passenger as? UserInfo
        if (userInfo?.hasStudio() == true) {
            activity?.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the bus stops delivering events to this
        // fragment once it is destroyed.
        RxBus.get().unRegister(this)
    }


}
