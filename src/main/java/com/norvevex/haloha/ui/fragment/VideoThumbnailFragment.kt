/*
 * Lets the user pick a cover image for a local video. The cover view first shows the image at the
 * argument's key. getVideoThumbnail then opens the video with a MediaMetadataRetriever and sizes
 * the cover to the video's aspect ratio. On an IO thread it saves one frame per second as a temp
 * image, and each saved path is appended to the thumbnail strip on the main thread. Tapping a
 * thumbnail makes it both the cover and currentPath; the menu action sends currentPath over RxBus
 * and finishes the activity, and destroying the view stops the extraction.
 */
package com.norvevex.haloha.ui.fragment

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import cn.jzvd.JZVideoPlayer

import com.bumptech.glide.Glide
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.ThumbnailAdapter
import com.norvevex.haloha.bean.Image
import com.norvevex.haloha.composite.HeaderRecyclerView
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment
import com.norvevex.haloha.ui.widget.FixedImageView
import com.norvevex.haloha.utils.BitmapUtil
import com.velrinix.engine.application.manager.ConfigurationManager

import gorden.rxbus2.RxBus

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

class VideoThumbnailFragment : HLBaseFragment() {

    /**
     * Set from arguments in onCreate; its key is the first cover path and its videoUrl is the file
     * read for frames.
     */
    lateinit var parcelable: Image

    /**
     * Paths of saved thumbnails, shared with ThumbnailAdapter; it is only created in
     * getVideoThumbnail, so it must not be read before onViewCreated has run.
     */
    lateinit var images: ArrayList<String>
    /**
     * Path sent as the result; it starts as the argument's key and changes on each thumbnail tap.
     */
    var currentPath: String? = null
    /**
     * Kept so onDestroyView can stop frame extraction.
     */
    private var thumbnailDisposable: Disposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Throws if the fragment was created without arguments.
        parcelable = arguments!!.getParcelable("nl.key.parcelable")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_video_thumbnail, container, false)

        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.currentPath = parcelable.key
        Glide.with(this).load(parcelable.key).into(this.view!!.findViewById<FixedImageView>(R.id.iv_cover))

        // Must run after the view exists, since it looks up the cover and thumbnail list views.
        getVideoThumbnail()
    }


    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Added with id Menu.NONE, which is the id onOptionsItemSelected matches.
        val menuItem =
            menu?.add(Menu.NONE, Menu.NONE, 0, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"))
        menuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            when (it.itemId) {
                Menu.NONE -> {
                    // Falls back to the first thumbnail only when no path is set and at least one
                    // thumbnail has been saved; otherwise currentPath is sent unchanged.
                    if (TextUtils.isEmpty(this.currentPath)&&images.size>0){
                        this.currentPath = images.get(0)
                    }
                    RxBus.get().send(this.currentPath)
                    activity?.finish()
                    return super.onOptionsItemSelected(item)
                }
                else -> {
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }


    private fun getVideoThumbnail() {
        val mMetadataRetriever = MediaMetadataRetriever()
        val videoUrl = parcelable.videoUrl
        val mFile = File(videoUrl)
        mMetadataRetriever.setDataSource(mFile.absolutePath)
        // A fresh list on each call; the adapter below holds this same list, so adds made in the
        // subscriber show up in it.
        images = ArrayList<String>()

        val thumbnailAdapter = ThumbnailAdapter(images)
        thumbnailAdapter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The adapter's tags hold each item's path and position.
                val path = v.getTag(R.id.tag_item) as String?
                val position = v.getTag(R.id.tag_position) as Int
                thumbnailAdapter.setSelectItem(position)
                currentPath = path
                Glide.with(this@VideoThumbnailFragment).load(path).into(view!!.findViewById<FixedImageView>(R.id.iv_cover))
            }
        })

        view!!.findViewById<HeaderRecyclerView>(R.id.rv_thumbnail).setAdapter(thumbnailAdapter)


        val duration = mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        val videoWidth = mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
        val videoHeight = mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
        val rotation = mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)

        // Any rotation other than "0" or "180", including a missing value, swaps the sides. For
        // example, 1920x1080 at 90 becomes "1080:1920".
        if (TextUtils.equals("0", rotation) || TextUtils.equals("180", rotation)) {
            view!!.findViewById<FixedImageView>(R.id.iv_cover).setRatio("$videoWidth:$videoHeight")
        } else {
            view!!.findViewById<FixedImageView>(R.id.iv_cover).setRatio("$videoHeight:$videoWidth")
        }
        thumbnailDisposable = Observable.create(ObservableOnSubscribe<String> { emitter ->
            var i: Long = 0
            // The isDisposed check runs once per second of video, so disposing in onDestroyView
            // ends the loop.
            while (!emitter.isDisposed && i < java.lang.Long.valueOf(duration)) {
                //（单位：ms）
                // TODO: 拿帧可能会比较慢

                i += 1000
                val bitmap = extractFrame(i, mMetadataRetriever)
                val path = BitmapUtil.saveTempImage(activity, bitmap)
                // Only frames that were saved reach the list.
                if (path != null){
                    emitter.onNext(path)
                }
            }
            // Reached when the loop ends, either by running past the duration or by disposal.
            mMetadataRetriever.release()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<String> {
                @Throws(Exception::class)
                override fun accept(bitmap: String) {

                    // Runs on the main thread, so the list and adapter are only changed there.
                    images.add(bitmap)
                    thumbnailAdapter.notifyItemInserted(images.size - 1)

                }
            }, Consumer<Throwable> { it.printStackTrace() })

    }

    /**
     * Returns the first non-null frame at or after timeMs, stepping forward one second at a time
     * until the duration. It returns null if no frame is found or if timeMs is already at or past
     * the duration.
     */
    fun extractFrame(timeMs: Long, mMetadataRetriever: MediaMetadataRetriever): Bitmap? {
        val duration = mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        var bitmap: Bitmap? = null

        var i: Long = timeMs
        while (i < Integer.valueOf(duration)) {
            //（单位：ms）
            // TODO: 拿帧可能会比较慢
            bitmap = mMetadataRetriever.getFrameAtTime(i * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)

            if (bitmap != null) {
                break
            }
            i += 1000
        }
        return bitmap
    }

    override fun onBackPressed(): Boolean {
        // Lets the video player handle back first.
        if (JZVideoPlayer.backPress()) {
            return true
        }
        return super.onBackPressed()
    }

    override fun onDestroyView() {
        // Disposal is seen by the extraction loop's isDisposed check.
        thumbnailDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        JZVideoPlayer.releaseAllVideos()
    }
}
