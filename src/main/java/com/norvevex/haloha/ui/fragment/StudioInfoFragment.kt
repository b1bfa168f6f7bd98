/*
 * Shows a studio's profile (logo, name, speciality, introduction, tags and four contact fields),
 * with labels taken from the ConfigurationManager localization. The StudioInfo arrives in the
 * fragment arguments during onCreate and is kept in studioInfo; onViewCreated fills labels and
 * values, then attaches edit handlers only when isSelf accepts the studio's haloha_id. Edits are
 * made in SecondActivity or AvatarActivity and come back as RxBus events to updateStudioInfo and
 * updateInfo, which merge the changed fields into studioInfo and refresh the views if they exist.
 * A logo picked from the album or camera reaches onAvatarGeted, which shows it at once and uploads
 * it through EditPresenter.
 */
package com.norvevex.haloha.ui.fragment

import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.norvevex.haloha.R
import com.norvevex.haloha.assist.isSelf
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.StudioInfo
import com.norvevex.haloha.presenter.EditInfoView
import com.norvevex.haloha.presenter.EditPresenter
import com.norvevex.haloha.ui.activity.AvatarActivity
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.ui.widget.FlowLayout
import com.norvevex.haloha.utils.BitmapUtil
import com.norvevex.haloha.utils.FileUtils
import com.norvevex.haloha.utils.SimpleDialogUtils
import com.velrinix.engine.application.manager.ConfigurationManager
import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe

class StudioInfoFragment : HLBaseMVPFragment<EditPresenter>(), EditInfoView, View.OnClickListener {

    /**
     * Shared copy handed to every edit screen. The RxBus handlers write changes back into it so
     * that later screens open with current values. It stays null if the arguments carry no
     * parcelable, and then every merge into it is skipped.
     */
    private var studioInfo: StudioInfo? = null

    /**
     * Serves only the four contact rows, because this fragment is set as their listener only in
     * the isSelf branch. Each row opens its own SecondActivity page with the current studioInfo,
     * and any other view id is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_studio_phone -> {
                SecondActivity.actionStart(activity, SecondActivity.Page.STUDIO_PHONE, studioInfo)
            }
            R.id.rl_studio_wechat -> {
                SecondActivity.actionStart(activity, SecondActivity.Page.STUDIO_WECHAT, studioInfo)
            }
            R.id.rl_studio_qq -> {
                SecondActivity.actionStart(activity, SecondActivity.Page.STUDIO_QQ, studioInfo)
            }
            R.id.rl_studio_mail -> {
                SecondActivity.actionStart(activity, SecondActivity.Page.STUDIO_EMAIL, studioInfo)
            }
        }
    }

    /**
     * Reached from the presenter after an update, for example the logo upload started in
     * onAvatarGeted, and only clears the loading indicator.
     */
    override fun OnUpdateSuccess() {
        hideLoading()
    }

    override fun OnUpdateFailed() {}

    override fun onLoadPresenter() = EditPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the whole fragment lifetime, which is longer than the view's. Both
        // subscriber methods skip view updates if an event arrives before onCreateView or after
        // onDestroyView.
        RxBus.get().register(this)
        // If the key is absent, studioInfo is null and the view keeps its default texts, with no
        // tags added.
        studioInfo = arguments?.getParcelable("nl.key.parcelable")
        activity?.title = ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.studio")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_studio_info, container, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        requireView().findViewById<TextView>(R.id.tv_avatar_label).text = "LOGO"
        requireView().findViewById<TextView>(R.id.tv_label_name).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.studio.name")
        requireView().findViewById<TextView>(R.id.tv_label_intro).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.intro")
        requireView().findViewById<TextView>(R.id.tv_label_psignature).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.speciality")
        requireView().findViewById<TextView>(R.id.tv_contact_label).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("noticeContact")
        requireView().findViewById<TextView>(R.id.tv_label_phone).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.phone")
        requireView().findViewById<TextView>(R.id.tv_label_mail).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.email")
        requireView().findViewById<TextView>(R.id.tv_label_wechat).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.weixin")
        requireView().findViewById<TextView>(R.id.tv_label_qq).text = "QQ"
        // Every contact value starts as the unbind text; updateStudioInfo replaces only those
        // whose hasBind check passes.
        requireView().findViewById<TextView>(R.id.tv_studio_phone).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unbind")
        requireView().findViewById<TextView>(R.id.tv_studio_mail).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unbind")
        requireView().findViewById<TextView>(R.id.tv_studio_qq).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unbind")
        requireView().findViewById<TextView>(R.id.tv_studio_wechat).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unbind")

        requireView().findViewById<TextView>(R.id.tv_label).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("tags")

        // Splitting on commas turns "a,b" into ["a", "b"]. An empty string gives a one-item list
        // holding "", and null tags give null.
        val tags = studioInfo?.tags?.split(",")
        requireView().findViewById<FlowLayout>(R.id.fl_tags).setHideDelete(true)
        requireView().findViewById<FlowLayout>(R.id.fl_tags).addTags(tags)
        // Passes the field itself, so the three copy lines at the top of updateStudioInfo assign
        // each value to itself and only the view filling has an effect here.
        updateStudioInfo(studioInfo)
        // Set outside the isSelf check, so any viewer can open AvatarActivity from the logo.
        requireView().findViewById<SimpleDraweeView>(R.id.avatar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AvatarActivity.actionStart(activity, SecondActivity.Page.CHANGE_STUDIO_AVATAR, studioInfo)
            }
        })
        val haloha_id = studioInfo?.haloha_id
        // Editing is only enabled when the studio belongs to the current user
        if (isSelf(haloha_id)) {
            requireView().findViewById<RelativeLayout>(R.id.rl_studio_phone).setOnClickListener(this)
            requireView().findViewById<RelativeLayout>(R.id.rl_studio_mail).setOnClickListener(this)
            requireView().findViewById<RelativeLayout>(R.id.rl_studio_qq).setOnClickListener(this)
            requireView().findViewById<RelativeLayout>(R.id.rl_studio_wechat).setOnClickListener(this)

            requireView().findViewById<RelativeLayout>(R.id.rl_avatar).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The two strings label the dialog's choices, and each callback below opens
                    // the matching source with the same Point(1, 1) argument.
                    SimpleDialogUtils.showLeadDialog(activity, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.album"),
                            ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.camera"),
                            object : SimpleDialogUtils.OnChooseListener {
                                // onNagativeClick opens the camera and onPositiveClick opens the
                                // album.
                                override fun onNagativeClick() {
                                    openCameraPermissionsCheck(Point(1, 1))
                                }

                                override fun onPositiveClick() {
                                    openAblumWithPermissionsCheck(Point(1, 1))
                                }
                            })
                }
            })
            requireView().findViewById<RelativeLayout>(R.id.rl_studio_psignature).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    SecondActivity.actionStart(activity, SecondActivity.Page.CHANGE_STUDIO_PSIGNATURE, studioInfo)
                }
            })
            requireView().findViewById<RelativeLayout>(R.id.rl_studio_name).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    SecondActivity.actionStart(activity, SecondActivity.Page.NICKNAME_STUDIO, studioInfo)
                }
            })
            // The intro label and the intro text both open the same STUDIO_INTRO page.
            requireView().findViewById<TextView>(R.id.tv_label_intro).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    SecondActivity.actionStart(activity, SecondActivity.Page.STUDIO_INTRO, studioInfo)
                }
            })
            requireView().findViewById<TextView>(R.id.tv_intro).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    SecondActivity.actionStart(activity, SecondActivity.Page.STUDIO_INTRO, studioInfo)
                }
            })

            requireView().findViewById<LinearLayout>(R.id.ll_tags).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    SecondActivity.actionStart(activity, SecondActivity.Page.ADD_STUDIO_TAGS, studioInfo)
                }
            })
        }
    }


    /**
     * Runs both as a RxBus subscriber for StudioInfo events and as a direct call from
     * onViewCreated. Only sname, psignature and introduce are copied into the held object; contact
     * values from the event are displayed but not stored.
     */
    @Subscribe
    fun updateStudioInfo(studioInfo: StudioInfo?) {
        this.studioInfo?.sname = studioInfo?.sname
        this.studioInfo?.psignature = studioInfo?.psignature
        this.studioInfo?.introduce = studioInfo?.introduce
        // Events can arrive while no view exists, as the comment in onCreate notes. The copies
        // above still happen, and onViewCreated later shows them from studioInfo.
        if (view == null) return
        requireView().findViewById<TextView>(R.id.tv_studio_name).text = studioInfo?.sname
        requireView().findViewById<TextView>(R.id.tv_studio_psignature).text = studioInfo?.psignature
        requireView().findViewById<TextView>(R.id.tv_intro).text = studioInfo?.introduce
        BitmapUtil.loadAvatarImage(requireView().findViewById<SimpleDraweeView>(R.id.avatar), studioInfo?.slogoUrl)
        // A contact whose check fails keeps the text it already has, either the unbind default or
        // an earlier value.
        if (studioInfo?.hasBindEmail() == true) {
            requireView().findViewById<TextView>(R.id.tv_studio_mail).text = studioInfo?.email
        }
        if (studioInfo?.hasBindPhone() == true) {
            requireView().findViewById<TextView>(R.id.tv_studio_phone).text = studioInfo?.cellphone
        }
        if (studioInfo?.hasBindWX() == true) {
            requireView().findViewById<TextView>(R.id.tv_studio_wechat).text = studioInfo?.wx
        }
        if (studioInfo?.hasBindQQ() == true) {
            requireView().findViewById<TextView>(R.id.tv_studio_qq).text = studioInfo?.qq
        }
    }

    /**
     * Filters by event type, and also requires the passenger to be a StudioInfo, so other event
     * types and payloads are ignored.
     */
    @Subscribe
    fun updateInfo(rxBusPassenger: RxBusPassenger) {
        if (rxBusPassenger.type === RxBusPassenger.RxBusType.STUDIO_AVATAR_UPDATE && rxBusPassenger.passenger is StudioInfo) {
            // The image is reloaded from slogoUrl, while only slogo is kept in studioInfo.
            if (view != null) BitmapUtil.loadAvatarImage(requireView().findViewById<SimpleDraweeView>(R.id.avatar),
                    (rxBusPassenger.passenger as StudioInfo).slogoUrl)
            studioInfo?.slogo = (rxBusPassenger.passenger as StudioInfo).slogo
        } else if (rxBusPassenger.type === RxBusPassenger.RxBusType.STUDIO_TAGS_UPGRADE && rxBusPassenger.passenger is StudioInfo) {
            // setTags replaces the shown list; the raw comma string is kept so later edit screens
            // get the updated tags.
            view?.findViewById<FlowLayout>(R.id.fl_tags)?.setTags((rxBusPassenger.passenger as StudioInfo).tags?.split(","))
            studioInfo?.tags = (rxBusPassenger.passenger as StudioInfo).tags
        }
    }

    /**
     * Called after the album or camera returns an image. A null Uri ends the method without any
     * upload.
     */
    override fun onAvatarGeted(bitmap: Bitmap?, url: Uri?) {
        super.onAvatarGeted(bitmap, url)
        if (url == null) return
        // The chosen image is shown from its local Uri before the upload finishes.
        BitmapUtil.loadAvatarImage(requireView().findViewById<SimpleDraweeView>(R.id.avatar), url)
        // The presenter receives a file path rather than the Uri, so the Uri is resolved through
        // FileUtils first.
        val realFilePath = FileUtils.getRealFilePath(activity, url)
        presenter.upLoadStudioAvatar(realFilePath)
    }

    override fun onConnectError(message: String?) {}

    override fun initViews(view: View?, savedInstanceState: Bundle?) {}

    override fun onDestroy() {
        super.onDestroy()
        // Ends the registration made in onCreate, so the bus stops calling either subscriber on a
        // destroyed fragment.
        RxBus.get().unRegister(this)
    }
}
