/*
 * Toolbar-less activity that shows one fragment chosen by a SecondActivity.Page taken from the
 * intent. Only APPLY_STUIDO maps to a fragment (ApplyStudioFragment); any other page leaves just
 * the bare layout. Every intent extra, including the optional parcelable, is handed to the
 * fragment as its arguments.
 */
package com.norvevex.haloha.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import com.norvevex.haloha.R
import com.norvevex.haloha.ui.fragment.ApplyStudioFragment

class NoTitleActivity : AppCompatActivity() {

    companion object {
        fun actionStart(context: Context?, page: SecondActivity.Page, parcelable: Parcelable) {
            val intent = Intent(context, NoTitleActivity::class.java)
            intent.putExtra("hl.key.page", page)
            intent.putExtra("nl.key.parcelable", parcelable)
            // With a null context nothing is started.
            context?.startActivity(intent)
        }

        fun actionStart(context: Context?, page: SecondActivity.Page) {
            val intent = Intent(context, NoTitleActivity::class.java)
            intent.putExtra("hl.key.page", page)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_apply_studio)

        // The cast throws if the page extra is missing, so every launch must go through an
        // actionStart overload.
        val page = intent.getSerializableExtra("hl.key.page") as SecondActivity.Page

        var fragment: Fragment? = null

        when (page) {
            SecondActivity.Page.APPLY_STUIDO -> fragment = ApplyStudioFragment()
            else -> {
            }
        }

        val extras = intent.extras
        // For pages without a fragment the activity stays open showing only its empty layout.
        if (fragment == null) {
            return
        }

        if (extras != null)
            fragment.arguments = extras

        // commitNow applies the replace synchronously, before onCreate returns.
        supportFragmentManager.beginTransaction().replace(R.id.layout_container, fragment, "APPLY_STUDIO").commitNow()
    }
}
