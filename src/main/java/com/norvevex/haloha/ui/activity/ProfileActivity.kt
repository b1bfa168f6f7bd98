/*
 * Shows the details of a Work passed in as a parcelable: the work is read into the field, its
 * stitle becomes the toolbar title, and ProfileDetailFragment for it is placed in rl_content. It
 * also builds a profile feed URL from the work's sid and the stored user's haloha_id and sets it
 * on a BrowserOptions object.
 */
package com.norvevex.haloha.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.norvevex.haloha.R
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.bean.browser.BrowserOptions
import com.norvevex.haloha.ui.activity.base.HLBaseActivity
import com.norvevex.haloha.ui.fragment.ProfileDetailFragment
import com.norvevex.haloha.ui.fragment.ProfileFragment
import com.velrinix.engine.application.manager.ConfigurationManager

class ProfileActivity : HLBaseActivity() {
    /**
     * Set by initData; reading it before initData runs throws.
     */
    lateinit var work: Work

    companion object {
        fun actionStart(context: Context, work: Parcelable) {
            val intent = Intent(context, ProfileActivity::class.java)
            intent.putExtra("nl.key.parcelable", work)
            context.startActivity(intent)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setContentView(R.layout.activity_profile)

        // Runs first because the URL, the title and the detail fragment all read work.
        initData()

        val fragment = ProfileFragment()

        showHomeUp(true)

        val browserOptions = BrowserOptions.InternalBrowserOptions()
        // Stays empty when ShareDataManager holds no userInfo.
        var haloha_id = ""
        val userInfo = ShareDataManager.getDefault().userInfo
        if (userInfo != null) {
            haloha_id = userInfo.haloha_id
        }

        // Here the arrow finishes the activity directly rather than going through onBackPressed.
        toolbar.setNavigationOnClickListener { finish() }
        // The URL comes from the "hl.feed.profile" config entry, with sid from the work and hid
        // from the user.
        val url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.profile",
                ConfigurationManager.NLConfigurations.NLParams.put("sid", work.sid).put("hid", haloha_id))
        browserOptions.setFlags(BrowserOptions.InternalBrowserOptions.FLAG_ACCEPT_TITLE)
        browserOptions.setLink(url)

        title = work.stitle

        // commitNow makes the detail fragment present before this method returns.
        supportFragmentManager.beginTransaction().replace(R.id.rl_content, ProfileDetailFragment.newInstance(work)).commitNow()
    }

    private fun initData() {
        work = intent.getParcelableExtra("nl.key.parcelable")
    }
}
