/*
 * Hosts a media picker: it reads a GalleryConfig from the launching intent, shows
 * PickerMediaFragment as the single root entry of a FragNavController, and pushes
 * AlbumPreviewFragment pages on top of it for previews. Back presses and the toolbar arrow pop
 * previews first and leave the activity only from the root. Callers start it for a result through
 * one of the companion helpers.
 */
package com.norvevex.haloha.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.norvevex.haloha.R
import com.norvevex.haloha.assist.FragNavController
import com.norvevex.haloha.assist.FragmentStack
import com.norvevex.haloha.ui.activity.base.HLBaseActivity
import com.norvevex.haloha.ui.fragment.AlbumPreviewFragment
import com.norvevex.haloha.ui.fragment.PickerMediaFragment
import com.velrinix.engine.application.manager.ConfigurationManager
import com.tangxiaolv.telegramgallery.Gallery
import com.tangxiaolv.telegramgallery.GalleryConfig
import com.tangxiaolv.telegramgallery.Utils.MediaController

class MediaPickActivity : HLBaseActivity() {
    /**
     * Tab index handed to switchTab; 0 selects the only entry that loadFragment adds to the stack
     * list.
     */
    private var INDEX_HOME: Int = 0
    private lateinit var mNavController: FragNavController
    /**
     * Kept so onPhotoChecked can reach the picker; it is lateinit and set in loadFragment, so
     * onPhotoChecked must not run before that.
     */
    private lateinit var fragment: PickerMediaFragment

    companion object {
        fun actionStart(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, MediaPickActivity::class.java)
            // This overload sends a default config built with GalleryConfig.Build().
            intent.putExtra("nl.key.parcelable", GalleryConfig.Build().build())
            activity.startActivityForResult(intent, requestCode)
        }

        fun actionStart(fragment: Fragment, requestCode: Int, config: GalleryConfig) {
            val intent = Intent(fragment.activity, MediaPickActivity::class.java)
            intent.putExtra("nl.key.parcelable", config)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setContentView(R.layout.activity_media_pick)

        // Runs before loadFragment, so the gallery library is initialised before the picker
        // fragment is created.
        Gallery.init(application)

        showHomeUp(true)

        title = ""

        val config = intent.getParcelableExtra<GalleryConfig>("nl.key.parcelable")

        loadFragment(config)

        // Routed through onBackPressed so the arrow pops an open preview instead of closing the
        // picker.
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * Builds a one-entry stack list tagged "ALBUM", binds the controller to view_container, then
     * switchTab(INDEX_HOME) shows the picker.
     */
    private fun loadFragment(config: GalleryConfig) {
        val fragments = ArrayList<FragmentStack>(1)

        fragment = PickerMediaFragment.getInstance(config)
        fragments.add(FragmentStack(fragment, "ALBUM"))

        mNavController = FragNavController(this.supportFragmentManager, R.id.view_container, fragments)
        mNavController.switchTab(INDEX_HOME)
    }

    /**
     * Pushes a preview holding every photo and the current selection map, titled with the
     * localized "preview" string.
     */
    fun openPreview(photos: List<MediaController.PhotoEntry>, selected: HashMap<Int, MediaController.PhotoEntry>) {
        val fragment = AlbumPreviewFragment()
        fragment.setData(photos)
        fragment.setSelectedData(selected)
        mNavController.push(fragment, "preview", ConfigurationManager.NLConfigurations.NLLocalization.getString("preview"))
    }

    /**
     * Same as the other overload, but also tells the preview which photo index to open at.
     */
    fun openPreview(photos: List<MediaController.PhotoEntry>, selected: HashMap<Int, MediaController.PhotoEntry>, index: Int) {
        val fragment = AlbumPreviewFragment()
        fragment.setData(photos)
        fragment.setIndex(index)
        fragment.setSelectedData(selected)
        mNavController.push(fragment, "preview", ConfigurationManager.NLConfigurations.NLLocalization.getString("preview"))
    }

    /**
     * Refreshes the picker list whatever values are passed.
     */
    fun onPhotoChecked(checked: Boolean, photoEntry: MediaController.PhotoEntry) {
        fragment.refreshPhotoList()
    }

    override fun onBackPressed() {
        // A size above 1 means a preview sits above the album root; popping it and invalidating
        // the menu rebuilds the options menu for the fragment now on top, while at the root the
        // default back handling runs.
        if (mNavController.currentStack.size > 1) {
            mNavController.pop()
            invalidateOptionsMenu()
        } else {
            super.onBackPressed()
        }
    }
}
