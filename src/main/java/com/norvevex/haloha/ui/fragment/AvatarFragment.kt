/*
 * Shows either a user's avatar or a studio logo, depending on the page value passed in the
 * arguments, and lets the owner replace it. onCreate reads the page first and uses it to fill
 * exactly one of userInfo or studioInfo. The menu, title and initial image all depend on that
 * choice. A change starts from the menu through a dialog, then an album or camera flow guarded by
 * runtime permissions. The picked image comes back through onAvatarGeted, which shows it and asks
 * the presenter to upload it. The presenter's success, failure and connection callbacks then clear
 * the loading state.
 */
package com.norvevex.haloha.ui.fragment

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.norvevex.haloha.R
import com.norvevex.haloha.application.K
import com.norvevex.haloha.assist.isSelf
import com.norvevex.haloha.bean.StudioInfo
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.presenter.EditInfoView
import com.norvevex.haloha.presenter.EditPresenter
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.utils.BitmapUtil
import com.norvevex.haloha.utils.FileUtils
import com.norvevex.haloha.utils.SimpleDialogUtils
import com.velrinix.engine.application.manager.ConfigurationManager

import java.io.Serializable

class AvatarFragment : HLBaseMVPFragment<EditPresenter>(), EditInfoView {
    private var userInfo: UserInfo? = null
    private var studioInfo: StudioInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page must be read before the branch below, because isUserAvatar compares against
        // this field.
        page = arguments?.getSerializable("hl.key.page")
        if (isUserAvatar) {
            // Any page other than CHANGE_AVATAR, including a missing one, falls through to the
            // studio branch.
            userInfo = arguments?.getParcelable("nl.key.parcelable")
        } else {
            studioInfo = arguments?.getParcelable("nl.key.parcelable")
        }
        setHasOptionsMenu(true)
    }

    private var page: Serializable? = null

    /**
     * Compares by reference identity against the page constant, not by equals.
     */
    private val isStudioAvatar: Boolean
        get() = SecondActivity.Page.CHANGE_STUDIO_AVATAR === page

    private val isUserAvatar: Boolean
        get() = SecondActivity.Page.CHANGE_AVATAR === page

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // The change menu appears only when isSelf accepts one of the two ids. Only one of
        // userInfo or studioInfo is set, so the other is passed as null.
        if (!isSelf(studioInfo?.haloha_id) && !isSelf(userInfo?.haloha_id)) {
            return
        }
        inflater?.inflate(R.menu.fragment_avatar, menu)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A page that is neither avatar type gets no title, but the toolbar colour below is still
        // set. context!! throws if the fragment is detached at this point.
        if (isUserAvatar) {
            setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.avatar"))
        } else if (isStudioAvatar) {
            setTitle("LOGO")
        }
        toolbar.setBackgroundColor(ContextCompat.getColor(context!!, R.color.black_overlay))

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.action_change_avatar) {
            // Choosing album runs the positive callback and choosing camera runs the negative one.
            // Both pass Point(1, 1), the same value onRequestPermissionsResult uses when it
            // resumes after a grant.
            SimpleDialogUtils.showLeadDialog(activity,
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.album"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.camera"),
                object : SimpleDialogUtils.OnChooseListener {
                    override fun onPositiveClick() {
                        openAblumWithPermissionsCheck(Point(1, 1))
                    }

                    override fun onNagativeClick() {
                        openCameraPermissionsCheck(Point(1, 1))
                    }
                })
        }
        // Defers to super for every item, including the change-avatar item, so the returned value
        // never marks the event as handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result, as when a permission request is interrupted, is ignored entirely and is
        // not even forwarded to super.
        if (grantResults.isNotEmpty()) {
            when (requestCode) {
                101 -> {
                    if (isPermissionGranted(grantResults)) {
                        // Storage was granted, so the album flow resumes with the same Point(1, 1)
                        // the menu used.
                        startAlbum(Point(1, 1))
                    } else if (checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        popRationale(getString(R.string.explain_storage))
                    }
                }
                K.REQUEST_PERMISSON_PHOTOGRAPH -> {
                    if (isPermissionGranted(grantResults)) {
                        startCamera(Point(1, 1))
                    } else if (checkShouldToSetting(Manifest.permission.CAMERA) && checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        popRationale(getString(R.string.explain_camera) + "," + getString(R.string.explain_storage))
                    } else if (checkShouldToSetting(Manifest.permission.CAMERA)) {
                        popRationale(getString(R.string.explain_camera))
                    } else if (checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        popRationale(getString(R.string.explain_storage))
                    }
                }
                else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onLoadPresenter(): EditPresenter {
        return EditPresenter()
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        if (isUserAvatar) {
            // Loads the URL of whichever info object onCreate filled. getView()!! requires the
            // view to exist here.
            BitmapUtil.loadAvatarImage(getView()!!.findViewById<SimpleDraweeView>(R.id.iv_avatar), userInfo?.avatar)
        } else {
            BitmapUtil.loadAvatarImage(getView()!!.findViewById<SimpleDraweeView>(R.id.iv_avatar), studioInfo?.slogoUrl)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_avatar, container, false)
    }

    override fun showLoading(title: String?) {
        super.showLoading(title)
    }

    override fun OnUpdateSuccess() {
        hideLoading()
    }

    override fun OnUpdateFailed() {
        hideLoading()
    }

    override fun onConnectError(message: String?) {
        hideLoading()
        showMessage(message)
    }

    override fun onAvatarGeted(bitmap: Bitmap, url: Uri?) {
        super.onAvatarGeted(bitmap, url)
        // A missing URI stops here, after super has already run, so nothing is shown or uploaded.
        if (url == null) return
        val path = FileUtils.getRealFilePath(activity, url)
        if (isUserAvatar) {
            // The new image is shown locally before the upload result arrives. The two branches
            // differ only in which presenter upload method receives the resolved file path.
            Glide.with(this)
                .load(url)
                .into(getView()!!.findViewById<SimpleDraweeView>(R.id.iv_avatar))
            presenter.upLoadAvatar(path)
        } else {
            Glide.with(this)
                .load(url)
                .into(getView()!!.findViewById<SimpleDraweeView>(R.id.iv_avatar))
            presenter.upLoadStudioAvatar(path)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

}
