/*
 * Builds a shareable card for one work, shows it, and on the share action saves a screenshot of it
 * to a file and opens a share dialog. onCreate reads the work from the arguments and gets the
 * target file. onViewCreated then runs initData, which fills in the user's name and avatar, the
 * work description and today's date. initData then calls addImage, which adds one inflated row per
 * image to the image container in list order. Tapping an image opens a pager at that image's
 * index; long-pressing a PNG can open the festival crop page when the "hl.app.holidaysign"
 * configuration is enabled.
 */
package com.norvevex.haloha.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.facebook.drawee.view.SimpleDraweeView
import com.norvevex.haloha.R
import com.norvevex.haloha.application.manager.ConfigsVersionManager
import com.norvevex.haloha.application.manager.DisplayManager
import com.norvevex.haloha.application.manager.LocalWorkManager
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.ui.activity.ImagePagerActivity
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment
import com.norvevex.haloha.ui.widget.BigImageView
import com.norvevex.haloha.utils.BitmapUtil
import com.norvevex.haloha.utils.SimpleDialogUtils
import com.velrinix.engine.application.manager.ConfigurationManager
import com.velrinix.engine.application.manager.DateManager
import android.support.v4.widget.NestedScrollView
import java.io.File
import java.util.Date

class ShareImageFragment : HLBaseFragment() {

    /**
     * Set once in onCreate, and the same File is used for every share action.
     */
    private lateinit var file: File

    private var work: Work? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment has no arguments. If the key is absent, work stays null and the
        // later work!! calls in initData and addImage throw.
        work = arguments!!.getParcelable("nl.key.parcelable")
        // Without this call onCreateOptionsMenu is never invoked, so the share action would not
        // appear.
        setHasOptionsMenu(true)
        file = ConfigsVersionManager.HLDatas.loadImageFile()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_share_image, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.fragment_share_image, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == R.id.action_share) {
            // The order matters: the screenshot of sv_content is saved into file before the dialog
            // is given that file's path.
            val bitmap = BitmapUtil.shotScrollView(view!!.findViewById<NestedScrollView>(R.id.sv_content))
            BitmapUtil.saveImage(activity, file, bitmap)
            SimpleDialogUtils.showShareImageDialog(activity, file.absolutePath)

        }
        // The result comes from super even when the share item was handled.
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    private fun initData() {
        val user = ShareDataManager.getDefault().userInfo
        view!!.findViewById<TextView>(R.id.tv_name).text = user.nickname
        view!!.findViewById<TextView>(R.id.tv_work_des).text = work!!.wdesc
        BitmapUtil.loadAvatarImage(view!!.findViewById<SimpleDraweeView>(R.id.iv_avatar), user.avatar)
        view!!.findViewById<TextView>(R.id.tv_time).text = DateManager.NLDates.format(Date(), "yyyy.MM.dd")

        // The description text is still set above; an empty description only hides the view.
        if (TextUtils.isEmpty(work!!.wdesc)) {
            view!!.findViewById<TextView>(R.id.tv_work_des).visibility = View.GONE
        }

        addImage()
    }

    private fun addImage() {
        // These are the images from the work passed in. They are replaced below when
        // LocalWorkManager holds a work with the same wid.
        var imgs = work!!.imgs

        // Prefer the images of the locally stored copy of the work
        val cacheWork = LocalWorkManager.getInstance().getWorkById(work!!.wid)
        if (cacheWork != null) {
            imgs = cacheWork.imgs
        }

        // A null or empty list adds no rows, so the container stays empty.
        if (imgs != null && imgs.size > 0) {
            for (i in 0 until imgs.size) {
                val image = imgs[i]
                val view: View

                // Big images use BigImageView, which loads from a File rather than a URI.
                if (image.isBigImage) {
                    view = LayoutInflater.from(activity).inflate(
                            R.layout.item_work_big_image, this.view!!.findViewById<LinearLayout>(R.id.ll_image_container), false)

                    val imageView = view.findViewById<BigImageView>(R.id.iv_work)

                    // i is captured per loop pass, so each image opens the pager at its own index,
                    // passing the view's current width and height.
                    imageView.setOnClickListener {
                        ImagePagerActivity.startImagePagerActivity(activity, work, i, ImagePagerActivity.ImageSize(imageView.width, imageView.height))
                    }

                    // Returns false in every case, so the long press is left unconsumed.
                    imageView.setOnLongClickListener {
                        if (image.isPng
                                && ConfigurationManager.NLConfigurations.isEnabled("hl.app.holidaysign")) {
                            SecondActivity.actionStart(activity, SecondActivity.Page.CROP_FESTIVAL, image.url)
                        }
                        false
                    }

                    val progressbar = view.findViewById<View>(R.id.mImgProgress)
                    // For local images, key is used as a file path, and the ratio is read from
                    // that file. The progress bar is hidden at once.
                    if (image.isLocal) {
                        progressbar.visibility = View.GONE
                        imageView.setRatio(BitmapUtil.getImageRatioStr(image.key))
                        imageView.setImageFile(File(image.key))
                    } else {
                        imageView.setRatio(image.ratio)
                        // downloadOnly fetches the preview into a file. The progress bar stays
                        // visible until onResourceReady runs, and there is no failure callback, so
                        // on failure it stays visible.
                        Glide.with(this).load(image.previewUrl).downloadOnly(object : SimpleTarget<File>() {
                            override fun onResourceReady(resource: File, glideAnimation: GlideAnimation<in File>) {
                                imageView.setImageFile(resource)
                                progressbar.visibility = View.GONE
                            }
                        })
                    }

                } else {
                    view = LayoutInflater.from(activity).inflate(
                            R.layout.item_work_image, this.view!!.findViewById<LinearLayout>(R.id.ll_image_container), false)

                    val imageView = view.findViewById<SimpleDraweeView>(R.id.iv_work)
                    val progressbar = view.findViewById<View>(R.id.mImgProgress)

                    if (image.isLocal) {
                        progressbar.visibility = View.GONE
                        imageView.aspectRatio = BitmapUtil.getImageRatio(image.key)
                        BitmapUtil.loadImage(imageView, Uri.fromFile(File(image.key)))

                    } else {
                        imageView.aspectRatio = imgs[i].ratioFloat
                        // The first remote image loads without a placeholder and later ones with
                        // one; both get a random colour and the progress bar.
                        if (i == 0) {
                            BitmapUtil.loadImage(imageView, imgs[i], DisplayManager.getInstance().randomColor, progressbar)
                        } else {
                            BitmapUtil.loadImageWithPlaceHolder(imageView, image, DisplayManager.getInstance().randomColor, progressbar)
                        }
                    }

                    imageView.setOnClickListener {
                        ImagePagerActivity.startImagePagerActivity(activity, work, i, ImagePagerActivity.ImageSize(imageView.width, imageView.height))
                    }

                    imageView.setOnLongClickListener {
                        if (image.isPng
                                && ConfigurationManager.NLConfigurations.isEnabled("hl.app.holidaysign")) {

                            SecondActivity.actionStart(activity, SecondActivity.Page.CROP_FESTIVAL, image.url)
                        }
                        false
                    }
                }

                // Rows are inflated with attachToRoot false so that each one is added here exactly
                // once, in list order.
                this.view!!.findViewById<LinearLayout>(R.id.ll_image_container).addView(view)
            }
        }
    }

    /**
     * Only delegates to super; no state is released here.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
