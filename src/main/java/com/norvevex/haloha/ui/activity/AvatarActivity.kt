/*
 * Hosts AvatarFragment in R.id.container and hands it the extras of the launching Intent as its
 * arguments. actionStart builds that Intent, putting a Parcelable and a page value under fixed
 * keys for the fragment to read.
 */
package com.norvevex.haloha.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.norvevex.haloha.R
import com.norvevex.haloha.ui.activity.base.HLBaseActivity
import com.norvevex.haloha.ui.fragment.AvatarFragment

class AvatarActivity : HLBaseActivity(){

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setContentView(R.layout.activity_avatar)
        showHomeUp(true)
        val navi = AvatarFragment()
        // The fragment gets the whole extras Bundle, so it sees the same "nl.key.parcelable" and
        // "hl.key.page" keys that actionStart wrote.
        navi.arguments = intent.extras
        // commitNow runs the replace synchronously, so the fragment tagged "AVATAR" is attached
        // before this method returns.
        supportFragmentManager.beginTransaction().replace(R.id.container, navi,"AVATAR").commitNow()
    }

    companion object {
        fun actionStart(context: Context?, page: SecondActivity.Page, parcelable: Parcelable?) {
            // A null context makes the call do nothing, with no Intent built.
            if (context == null) {
                return
            }
            val intent = Intent(context, AvatarActivity::class.java)
            intent.putExtra("nl.key.parcelable", parcelable)
            intent.putExtra("hl.key.page", page)
            context.startActivity(intent)
        }
    }
}
