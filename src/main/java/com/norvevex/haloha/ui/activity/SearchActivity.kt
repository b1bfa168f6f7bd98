/*
 * Search screen with three tabs (works, users, studios) in a ViewPager fed by
 * SectionsPagerAdapter. The page from the intent is stored and exposed through the isSearch*
 * flags. The adapter holds a search key: setKey stores a new key and notifies the pager, and
 * because item ids mix in the key and getItemPosition always returns POSITION_NONE, all three
 * fragments are recreated for the new query. The first key is the empty string.
 */
package com.norvevex.haloha.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.MenuItem
import com.norvevex.haloha.R
import com.norvevex.haloha.ui.activity.base.HLBaseActivity
import com.norvevex.haloha.ui.fragment.SearchWorkFragment
import com.norvevex.haloha.ui.fragment.StudioListFragment
import com.norvevex.haloha.ui.fragment.UserListFragment
import com.velrinix.engine.application.manager.ConfigurationManager

class SearchActivity : HLBaseActivity() {

    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null

    private lateinit var page: SecondActivity.Page

    companion object {
        fun actionStart(context: Context?, page: SecondActivity.Page) {
            // Returns without starting anything when there is no context.
            if (context == null) return

            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("hl.key.page", page)
            context.startActivity(intent)
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setContentView(R.layout.activity_search)

        showHomeUp(true)

        // The cast throws if the page extra is absent, so launches must go through actionStart.
        page = intent.getSerializableExtra("hl.key.page") as SecondActivity.Page

        // Keep all three pages in memory.
        val mViewPager = findViewById(R.id.container) as ViewPager
        mViewPager.offscreenPageLimit = 3
        // Starts with an empty key, so the first three fragments are created for an empty query.
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager, "")
        mViewPager.adapter = mSectionsPagerAdapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // action_settings is consumed with no action; any other item goes to the default handling.
        return if (id == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)

    }

    /**
     * Enum constants are singletons, so identity comparison here gives the same result as ==.
     */
    val isSearchUser: Boolean
        get() = SecondActivity.Page.SEARCH_USER === page

    val isSearchWork: Boolean
        get() = SecondActivity.Page.SEARCH_WORK === page

    val isSearchStudio: Boolean
        get() = SecondActivity.Page.SEARCH_STUDIO === page


    inner class SectionsPagerAdapter(fm: FragmentManager, private var key: String) : FragmentPagerAdapter(fm) {

        /**
         * Order matches getFragment: position 0 works, 1 users, 2 studio.
         */
        private val titles = arrayOf(ConfigurationManager.NLConfigurations.NLLocalization.getString("works"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("users"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("studio"))


        override fun getItem(position: Int): Fragment {
            return getFragment(position)
        }

        override fun getItemId(position: Int): Long {
            // FragmentPagerAdapter tags the fragments it adds by this id, so putting the key's
            // hash in the upper 32 bits gives each key its own ids and stops a fragment from an
            // older query being reused; for a key hash of 5 at position 1 the id is (5 shl 32) or
            // 1 = 21474836481.
            return (key.hashCode().toLong() shl 32) or position.toLong()
        }

        /**
         * notifyDataSetChanged makes the pager call getItemPosition, whose POSITION_NONE drops
         * every page and fetches it again under the new key's ids.
         */
        fun setKey(key: String) {
            this.key = key
            notifyDataSetChanged()
        }

        /**
         * Any position other than 0 or 1 falls through to the studio list; with getCount at 3 that
         * is only position 2.
         */
        private fun getFragment(position: Int): Fragment {
            if (position == 0)
                return SearchWorkFragment.getInstance(key)
            else if (position == 1)
                return UserListFragment.getInstance(key, SecondActivity.Page.SEARCH_USER)

            return StudioListFragment.getInstance(key)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        /**
         * Fixed at 3, which keeps titles[position] inside the array.
         */
        override fun getCount(): Int {
            return 3
        }

        // Forces pages to be rebuilt after the search key changes.
        override fun getItemPosition(`object`: Any): Int {
            // Returned for every page, whether or not the key changed, so any notifyDataSetChanged
            // call rebuilds all three fragments.
            return PagerAdapter.POSITION_NONE
        }
    }
}
