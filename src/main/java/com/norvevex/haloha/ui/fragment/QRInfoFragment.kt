/*
 * Shows a user's nickname, ID and a QR code encoding that ID, with the avatar drawn both as a
 * circle and as the logo in the middle of the code. The user comes in as a parcelable argument.
 * Glide loads the avatar twice: once as a bitmap to build the QR code, and once straight into the
 * avatar view. If the bitmap load fails, the launcher icon serves as the logo, so a code is still
 * shown.
 */
package com.norvevex.haloha.ui.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.norvevex.haloha.R
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.presenter.QRPresenter
import com.norvevex.haloha.presenter.QRView
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.ui.glide.GlideCircleTransform
import com.norvevex.haloha.utils.BitmapUtil
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization

class QRInfoFragment : HLBaseMVPFragment<QRPresenter>(), QRView {

    /**
     * Connection errors are silently ignored here.
     */
    override fun onConnectError(message: String) {}
    override fun onLoadPresenter(): QRPresenter {
        return QRPresenter()
    }

    override fun initViews(contentView: View, savedInstanceState: Bundle?) {
        val userInfo: UserInfo? = arguments?.getParcelable("nl.key.parcelable")
        view!!.findViewById<TextView>(R.id.tv_nickname).text = userInfo?.nickname
        // The label prefix comes from localization. With no user, the template prints "null" for
        // the ID.
        view!!.findViewById<TextView>(R.id.tv_des).text = "${NLLocalization.getString("hl.ui.haloha.number")}: ${userInfo?.haloha_id}"

        view!!.findViewById<TextView>(R.id.tv_qr_des).text = NLLocalization.getString("hl.ui.qr.des")

        // The avatar is used as the QR code logo; the launcher icon stands in when it fails to load
        Glide.with(this).load(userInfo?.avatar).asBitmap().fitCenter().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                // The QR code encodes haloha_id at a side of 200dp converted to pixels for the
                // screen density, with the loaded avatar as its logo.
                val qrBitmap = BitmapUtil.createQRCodeWithLogo(userInfo?.haloha_id, BitmapUtil.dp2px(activity, 200f), resource)
                view!!.findViewById<ImageView>(R.id.iv_qr).setImageBitmap(qrBitmap)
            }


            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                // Failure path: the same QR code is built with the launcher icon decoded from
                // resources as the logo.
                super.onLoadFailed(e, errorDrawable)
                val logo = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
                val qrBitmap = BitmapUtil.createQRCodeWithLogo(userInfo?.haloha_id, BitmapUtil.dp2px(activity, 200f), logo)
                view!!.findViewById<ImageView>(R.id.iv_qr).setImageBitmap(qrBitmap)
            }
        })


        // A separate load that draws the avatar as a circle, independent of the QR bitmap request.
        Glide.with(this).load(userInfo?.avatar).transform(GlideCircleTransform(activity)).into(view!!.findViewById<ImageView>(R.id.iv_avatar))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qr_info, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The title is set here rather than in initViews because it needs the host activity.
        activity?.title = NLLocalization.getString("hl.ui.person.center")
    }
}
