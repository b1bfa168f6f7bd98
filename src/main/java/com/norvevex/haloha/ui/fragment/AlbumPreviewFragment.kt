/*
 * Shows a swipeable, full-screen preview of album photos. A checkbox adds or removes the visible
 * photo from a selection map that this fragment shares with the hosting MediaPickActivity. The
 * host must call setData and setSelectedData, and may call setIndex, before the view is created,
 * because onViewCreated reads photos, selected and index directly. ImageAdapter builds one
 * zoomable page per PhotoEntry. A page change listener keeps the checkbox and the "n/total" title
 * in step with the visible page. The submit menu action returns the selected entries to the caller
 * as the activity result.
 */
package com.norvevex.haloha.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.norvevex.haloha.R
import com.norvevex.haloha.ui.activity.MediaPickActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment
import com.norvevex.haloha.utils.BitmapUtil
import com.tangxiaolv.telegramgallery.Utils.MediaController

import java.io.Serializable

import kotlinx.android.synthetic.main.fragment_album_preview.view.*

import me.relex.photodraweeview.OnPhotoTapListener
import me.relex.photodraweeview.PhotoDraweeView

class AlbumPreviewFragment : HLBaseFragment() {
    private lateinit var photos: List<MediaController.PhotoEntry>
    private var index = 0
    /**
     * True only while onPageSelected sets the checkbox from the map, so the change listener
     * ignores that programmatic update instead of treating it as a user toggle and notifying the
     * activity again.
     */
    private var syncingCheck = false

    /**
     * Keyed by PhotoEntry.imageId; the map given to setSelectedData is stored by reference, so
     * adds and removes here change the caller's map as well.
     */
    lateinit var selected: HashMap<Int, MediaController.PhotoEntry>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_album_preview, container, false)
    }

    fun setData(photos: List<MediaController.PhotoEntry>) {
        this.photos = photos
    }

    fun setIndex(index: Int) {
        this.index = index
    }

    fun updateTitle(index: Int) {
        // Shown as the one-based position over the total, e.g. index 0 with 12 photos gives
        // "1/12".
        activity?.title = String.format("%d/%d", index + 1, this.photos.size)
    }

    /**
     * Pager adapter that builds each page on demand and keeps no saved state: saveState returns
     * null and restoreState ignores its input.
     */
    private class ImageAdapter(private val context: Context, datas: List<MediaController.PhotoEntry>) : PagerAdapter() {
        private val inflater: LayoutInflater

        var datas: List<MediaController.PhotoEntry> = datas
        var onPhotoTapListener: OnPhotoTapListener? = null

        init {
            inflater = LayoutInflater.from(context)
        }

        private var smallImageView: ImageView? = null

        fun getItem(position: Int): MediaController.PhotoEntry {
            return datas[position]
        }

        override fun getCount(): Int {
            return datas.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val model = datas[position]
            val imageLayout = inflater.inflate(R.layout.item_pager_image, container, false)

            if (imageLayout != null) {
                val image = imageLayout.findViewById<View>(R.id.image) as PhotoDraweeView
                image.maximumScale = 10f
                // Each zoom view carries its entry under tag_item, so code holding the view can
                // read back which photo it shows.
                image.setTag(R.id.tag_item, datas[position])
                if (onPhotoTapListener != null) {
                    image.setOnPhotoTapListener(onPhotoTapListener)
                }
                BitmapUtil.loadAndZoomImage(image,
                    BitmapUtil.getImagePreViewUrl(datas[position].path), R.drawable.icon_avatar_empty)
            }

            // The inflated page itself is returned as the key object, which is why
            // isViewFromObject compares by equality and destroyItem casts the object back to View.
            container.addView(imageLayout, 0)
            return imageLayout
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        }

        override fun saveState(): Parcelable? {
            return null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().vp_preview.adapter = ImageAdapter(activity!!, photos)
        requireView().vp_preview.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                syncingCheck = true
                requireView().cb_album.isChecked = selected.containsKey(photos[position].imageId)
                syncingCheck = false
                updateTitle(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        updateTitle(index)
        requireView().vp_preview.currentItem = index
        // Set before the change listener is attached, so this initial sync needs no syncingCheck
        // guard.
        requireView().cb_album.isChecked = selected.containsKey(photos[index].imageId)
        requireView().cb_album.setOnCheckedChangeListener { buttonView, isChecked ->
            if (syncingCheck) return@setOnCheckedChangeListener
            // The photo acted on is the one the pager currently shows, not the starting index.
            val item = photos[requireView().vp_preview.currentItem]
            if (isChecked) {
                selected[item.imageId] = item
            } else {
                selected.remove(item.imageId)
            }
            (activity as MediaPickActivity).onPhotoChecked(isChecked, photos[requireView().vp_preview.currentItem])
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu to be called, so that the submit action appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.fragment_pick_media, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_submit) {
            val data = Intent()
            data.putExtra("mediaType", "PHOTOS")
            // All selected entries are copied into an ArrayList, in whatever order the HashMap
            // yields them, and sent under MEDIA_ENTITY with mediaType PHOTOS.
            data.putExtra("MEDIA_ENTITY", ArrayList(selected.values) as Serializable)
            if (activity != null) {
                activity!!.setResult(Activity.RESULT_OK, data)
                activity!!.finish()
            }
        }

        // The superclass result is returned even after submit is handled, so this method does not
        // itself report the item as consumed.
        return super.onOptionsItemSelected(item)
    }

    fun setSelectedData(selected: HashMap<Int, MediaController.PhotoEntry>) {
        this.selected = selected
    }
}
