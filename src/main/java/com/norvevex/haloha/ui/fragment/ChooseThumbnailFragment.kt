/*
 * Presents two tabs, video and album, in a NoScrollViewPager linked to a TabLayout, for choosing a
 * thumbnail for one Image. The Image comes from the arguments in onCreate and is handed unchanged
 * to each tab fragment. Titles are also built in onCreate, so they exist before the adapter is
 * created in onViewCreated. Tab order is fixed: position 0 is the video tab and position 1 is the
 * album tab.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norvevex.haloha.R
import com.norvevex.haloha.bean.Image
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment
import com.norvevex.haloha.ui.widget.NoScrollViewPager
import com.velrinix.engine.application.manager.ConfigurationManager

class ChooseThumbnailFragment : HLBaseFragment() {
    lateinit var parcelable: Image
    private lateinit var titles: Array<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_choose_thumbnail, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.choose.thumbnail"))
        titles = arrayOf(
            ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.video"),
            ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.album")
        )
        // Both !! operators make a missing arguments bundle or a missing parcelable throw here,
        // before any view is created.
        parcelable = arguments!!.getParcelable("nl.key.parcelable")!!
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Uses childFragmentManager so the tab fragments are nested under this fragment rather
        // than added to the activity's manager.
        val sectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager)
        getView()!!.findViewById<NoScrollViewPager>(R.id.vp_choose_thumbnail).adapter = sectionsPagerAdapter
        getView()!!.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(getView()!!.findViewById<NoScrollViewPager>(R.id.vp_choose_thumbnail))

    }

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Keeps one fragment per position for the life of this adapter, so a repeated getItem call
         * for a position returns the same instance instead of rebuilding it.
         */
        private val arrPages = SparseArray<Fragment>()

        override fun getItem(position: Int): Fragment {
            var fragment = arrPages.get(position)
            if (fragment == null) {
                fragment = getTabFragment(position)
                arrPages.put(position, fragment)
            }
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Titles are indexed by position, so index 0 (video) and index 1 (album) must stay in
            // the same order as getTabFragment.
            return titles[position]
        }

        override fun getCount(): Int {
            // Must match the size of titles. A larger count would make getPageTitle index past the
            // end of the array.
            return 2
        }
    }

    private fun getTabFragment(position: Int): Fragment {
        // Only position 1 gives the album fragment. Every other position, including 0, gives the
        // video thumbnail fragment. Each new fragment gets its own bundle holding the same Image.
        if (position == 1) {
            val chooseAlbumFragment = ChooseAlbumFragment()
            val bundle = Bundle()
            bundle.putParcelable("nl.key.parcelable", parcelable)
            chooseAlbumFragment.arguments = bundle
            return chooseAlbumFragment
        } else {
            val bundle = Bundle()
            bundle.putParcelable("nl.key.parcelable", parcelable)
            val videoThumbnailFragment = VideoThumbnailFragment()
            videoThumbnailFragment.arguments = bundle
            return videoThumbnailFragment
        }
    }
}
