/*
 * A fragment for editing a studio's slide list. The adapter's `datas` list holds the slides as
 * `Work` items. The presenter loads the list, and the user adds slides through the media picker,
 * deletes them from a dialog, or pulls to refresh. On submit, any work without a `wid` first asks
 * the presenter for signs, which arrive in `onMediaSignGeted`; each such work is then uploaded and
 * the whole list saved. Saving ends in `onResponse`, which broadcasts the list over RxBus. The
 * adapter list is shared state: it is changed by presenter responses, RxBus `MEDIA_ADDED` events,
 * picker results and deletions.
 */
package com.norvevex.haloha.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import cn.jzvd.JZVideoPlayer

import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.StudioSlideAdapter
import com.norvevex.haloha.application.manager.ConfigsVersionManager
import com.norvevex.haloha.application.manager.LocalWorkManager
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.assist.RecyclerViewDragCallBack
import com.norvevex.haloha.bean.Image
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.StudioInfo
import com.norvevex.haloha.bean.SubmitWorkSign
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.presenter.DemeanourPresenter
import com.norvevex.haloha.presenter.DemeanourView
import com.norvevex.haloha.response.CollectionListResponse
import com.norvevex.haloha.response.WorkListResponse
import com.norvevex.haloha.ui.activity.MediaPickActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.ui.widget.recyclerviewSwipe.ItemTouchHelperAdapter
import com.norvevex.haloha.utils.BitmapUtil
import com.norvevex.haloha.utils.FileUtils
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization
import com.tangxiaolv.telegramgallery.GalleryConfig
import com.tangxiaolv.telegramgallery.Utils.MediaController

import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe

import kotlinx.android.synthetic.main.fragment_edit_slide.*

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

/**
 * 编辑幻灯片
 */

class EditStudioSlideFragment : HLBaseMVPFragment<DemeanourPresenter>(), DemeanourView {

    /**
     * Filled in `onCreate` from the arguments key that `getInstance` writes; it may be null.
     */
    var studioInfo: StudioInfo? = null

    override fun onResponse(response: CollectionListResponse?, action: String?) {
        TODO("not implemented")
    }

    /**
     * Signs are paired with local works by index, so `signs[i]` belongs to the i-th work without a
     * `wid`, in adapter order. Example: with 3 local works and 3 signs, each work gets its sign's
     * `wid` and is uploaded. With a null list or a count mismatch, loading is hidden and nothing
     * is saved.
     */
    override fun onMediaSignGeted(signs: ArrayList<SubmitWorkSign>?) {
        val localWork = localWork
        val size = localWork.size
        if (null != signs && size == signs.size) {
            for (i in localWork.indices) {
                val work = localWork[i]
                // The `wid` is set before the upload call, so after this loop the `localWork`
                // getter no longer returns these works.
                work.wid = signs[i].wid
                LocalWorkManager.getInstance().submitWorksToQiNiu(localWork[i], signs[i])
            }
            // Saves the full adapter list, including works that already had a `wid`.
            presenter.saveMedia(studioSlideAdapter.datas)
        } else {
            hideLoading()
        }
    }

    /**
     * An action of "list" replaces the adapter data. Any other action broadcasts the current list
     * as `STUDIO_SLIDE_UPGRADE`, and "seq" also closes the host activity after that broadcast.
     */
    override fun onResponse(response: WorkListResponse?, action: String?) {
        hideLoading()
        // Cleared on every response so a pull-to-refresh spinner stops whether the call was a
        // reload or a save.
        refresh_layout.isRefreshing = false
        if (TextUtils.equals("list", action)) {
            // The list is replaced as a whole, so slides added locally but not yet saved are
            // dropped on reload.
            studioSlideAdapter.datas = response?.data as ArrayList<Work>?
            studioSlideAdapter.notifyDataSetChanged()
        } else {
            RxBus.get().send(RxBusPassenger(RxBusPassenger.RxBusType.STUDIO_SLIDE_UPGRADE, studioSlideAdapter.datas))
        }
        if (TextUtils.equals("seq", action)) {
            activity?.finish()
        }
    }

    private lateinit var studioSlideAdapter: StudioSlideAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with `unRegister` in `onDestroy`, so `onMediaAdded` receives events for the whole
        // fragment lifetime.
        RxBus.get().register(this)
        studioInfo = arguments?.getParcelable("nl.key.parcelable")
        // Without this call, `onCreateOptionsMenu` and `onOptionsItemSelected` are not invoked for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first leaves only the submit item from this fragment's menu resource.
        menu?.clear()
        inflater?.inflate(R.menu.fragment_submit_works, menu);
        val item = menu?.findItem(R.id.action_submit)
        item?.title = NLLocalization.getString("hl.ui.submit")
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Example: with two works that have a `wid` and one that does not, a list of one work is
        // sent for signs. With none missing, the list is saved directly. In both cases the
        // progress dialog stays up until a later callback hides it.
        if (null != item && R.id.action_submit == item.itemId) {
            val localWork = localWork
            showProgressDialog(NLLocalization.getString("hl.ui.dealing"))
            if (localWork.size > 0) {
                presenter.submitSlideWorks(localWork)
            } else {
                presenter.saveMedia(studioSlideAdapter.datas)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Works that have not been uploaded yet (no wid assigned)
    private val localWork: ArrayList<Work>
        get() {
            // Rebuilt from the adapter on every access, so each read returns a new list in adapter
            // order. `TextUtils.isEmpty` treats a null `wid` the same as an empty one.
            val worksList = studioSlideAdapter.datas
            val localWorkList = ArrayList<Work>()
            for (work in worksList) {
                if (TextUtils.isEmpty(work.wid)) {
                    localWorkList.add(work)
                }
            }
            return localWorkList
        }

    companion object {
        /**
         * Stores the `StudioInfo` under the key that `onCreate` reads back; null is accepted.
         */
        fun getInstance(userInfo: StudioInfo?): Fragment {
            val bundle = Bundle()
            bundle.putParcelable("nl.key.parcelable", userInfo)
            val fragment = EditStudioSlideFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_slide, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.title = NLLocalization.getString("editSlide")
    }

    override fun onLoadPresenter(): DemeanourPresenter = DemeanourPresenter()

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // Read from the config key `maxSlideShow` and passed to the adapter's constructor.
        val wmax = NLConfigurations.getParam("hl.app.settings", "maxSlideShow").toInt()
        // Starts empty; it is filled when the "list" response from `getSlideList` arrives.
        studioSlideAdapter = StudioSlideAdapter(ArrayList(), wmax)
        rv_studio_slide.adapter = studioSlideAdapter
        studioSlideAdapter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The adapter tags each clicked view with its position. A delete icon uses that
                // position to index `datas`, and position -1 opens the media picker.
                val position = v?.getTag(R.id.tag_position) as Int
                if (v.id == R.id.iv_delete) {
                    showPupwindowDelete(studioSlideAdapter.datas[position], position)
                    return
                }
                when (position) {
                    -1 -> {
                        showAulm()
                    }
                }
            }
        })
        val item = RecyclerViewDragCallBack(object : ItemTouchHelperAdapter {
            override fun onItemMove(fromPosition: Int, toPosition: Int) {
            }

            override fun onItemDismiss(position: Int) {
            }
        }, true)
        // Attaches the drag callback to the list so items respond to touch gestures.
        val itemTouchHelper = ItemTouchHelper(item)
        itemTouchHelper.attachToRecyclerView(rv_studio_slide)
        // Reloads through the same "list" path as the first load; `onResponse` stops the spinner.
        refresh_layout.setOnRefreshListener {
            presenter.getSlideList()
        }
    }

    private fun showPupwindowDelete(work: Work, position: Int) {
        // On OK, the presenter is asked to delete the slide and the item is removed locally at
        // once, without waiting for a response. Cancel does nothing.
        showAlertDialog(NLLocalization.getString("hl.ui.notice"), NLLocalization.getString("hl.ui.delete.work"), DialogInterface.OnClickListener { dialog, which ->
            presenter.deleteSlide(work)
            studioSlideAdapter.datas.removeAt(position)
            studioSlideAdapter.notifyItemRemoved(position)
        }, NLLocalization.getString("hl.ui.ok"), DialogInterface.OnClickListener { dialog, which -> }, NLLocalization.getString("hl.ui.cancel"))
    }


    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Loads here, after the view exists, because `onResponse` touches `refresh_layout` and the
        // adapter.
        presenter.getSlideList()
    }

    @Subscribe
    fun onMediaAdded(passenger: RxBusPassenger) {
        val data = passenger.passenger
        if (RxBusPassenger.RxBusType.MEDIA_ADDED === passenger.type && data is Work) {
            studioSlideAdapter.datas.add(data)
            studioSlideAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unRegister(this)
    }

    override fun onAvatarGeted(bitmap: Bitmap?, uri: Uri?) {
        super.onAvatarGeted(bitmap, uri)
        // Builds an image `Work` whose key is the local file path and which has no `wid`, so the
        // submit flow treats it as a local work to upload.
        if (null != uri) {
            val path = FileUtils.getRealFilePath(activity, uri)
            val img = Image()
            img.key = path
            val work = Work()
            work.works_type = "image"
            val imgs = ArrayList<Image>()
            imgs.add(img)
            work.imgs = imgs
            studioSlideAdapter!!.datas.add(work)
            studioSlideAdapter!!.notifyDataSetChanged()
        }
    }

    private fun showCaseView(view: View?) {
        if (null == view) {
            return
        }
        // The showcase points at the given view with the submit content layout. Because of
        // `singleUse("submit_showcase")`, the library shows it only once for that id.
        val showcaseView = MaterialShowcaseView.Builder(activity, R.layout.showcase_content_submit)
                .setTarget(view)
                .setcontentView(R.layout.showcase_content_submit)

        showcaseView.withRectangleShape()
            .setDismissText(NLLocalization.getString("hl.ui.got.it"))
            .singleUse("submit_showcase")
            .setMaskColour(ContextCompat.getColor(activity!!, R.color.bg_black_trans))
            .setContentText("This is some amazing feature you should know about")
            .setDelay(500)
            .show()
    }


    override fun onBackPressed(): Boolean {
        // The fragment reports the back press as handled only when the video player consumes it.
        return JZVideoPlayer.backPress()
    }

    private fun showAulm() {
        // When the base helper returns false, the permission result later reaches
        // `onRequestPermissionsResult` with code 101, which opens the picker.
        if (!requestPermissions(101, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            return
        }
        openAulm(1)
    }

    /**
     * Limits the picker to a single photo; request code 999 is matched in `onActivityResult`.
     */
    private fun openAulm(imgaeMaxCount: Int) {
        var gallery = GalleryConfig.Build()
                .limitPickPhoto(imgaeMaxCount)
                .singlePhoto(true)
                .filterMimeTypes(arrayOf())
                .build();
        MediaPickActivity.actionStart(this, 999, gallery);
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty results array, as returned for an interrupted request, is ignored.
        if (grantResults.size <= 0) {
            return
        }

        when(requestCode){
            101->{
                if (isPermissionGranted(grantResults)) {
                    openAulm(1)
                } else {
                    // The rationale text covers whichever permissions `checkShouldToSetting`
                    // reports. When both are reported, the camera and storage explanations are
                    // joined with a comma.
                    if (checkShouldToSetting(Manifest.permission.CAMERA) && checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        popRationale(getString(R.string.explain_camera) + "," + getString(R.string.explain_storage))
                    }else if(checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        popRationale(getString(R.string.explain_storage))
                    }else if (checkShouldToSetting(Manifest.permission.CAMERA)) {
                        popRationale(getString(R.string.explain_camera))
                    }
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
            else->{
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Handles only request 999 with `RESULT_OK`. A video becomes a watermarked thumbnail plus a
     * video `Work`. Otherwise the first picked photo is sent to `cropPhoto` at 1080 by 618.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            // The target file and watermark are prepared before branching, but only the video
            // branch uses them.
            val selectFile = ConfigsVersionManager.HLDatas.loadImageFile()
            val shareDataManager: ShareDataManager = ShareDataManager.getDefault()
            val waterMarkStatus = shareDataManager.getWaterMarkStatus()
            val waterMarkBitmap = BitmapUtil.createWaterMask(activity, R.drawable.water_mark)

            val mediaType = data?.getStringExtra("mediaType")
            if (TextUtils.equals("VIDEOS", mediaType)) {
                val parcelableExtra = data?.getParcelableExtra<MediaController.PhotoEntry>("VIDEOS")

                // The thumbnail is watermarked according to the stored watermark status and
                // written to `selectFile`.
                val videoThumbnail = ThumbnailUtils.createVideoThumbnail(parcelableExtra?.path, MediaStore.Images.Thumbnails.MINI_KIND)
                val createBitmap = BitmapUtil.addWaterMaskBitmap(videoThumbnail, waterMarkBitmap, waterMarkStatus)
                BitmapUtil.saveImage(activity, selectFile, createBitmap)
                val work = Work()
                val imgs = ArrayList<Image>()
                val image = Image()
                // The key points at the saved thumbnail, while `videoUrl` and `videoId` keep the
                // original video path.
                image.key = selectFile.absolutePath
                image.videoUrl = parcelableExtra?.path
                image.isVideo = true
                imgs.add(image)
                work.imgs = imgs
                work.works_type = "video"
                work.videoId = parcelableExtra?.path
                studioSlideAdapter!!.datas.add(work)
                studioSlideAdapter!!.notifyDataSetChanged()
            } else {
                // Returns without changes when no media list came back; only the first entry is
                // used.
                val listExtra = data?.getParcelableArrayListExtra<Parcelable>("MEDIA_ENTITY") ?: return
                cropPhoto((listExtra[0] as MediaController.PhotoEntry).path, Point(1080, 618))
            }
        }
    }

    override fun onConnectError(message: String) {
    }
}
