/*
 * Shows the works of one collection either as a list or as a grid, by swapping one fragment inside
 * R.id.container. onActivityCreated reads the collection and user from the intent extras and
 * titles the screen with the collection's cname. It then picks the first mode from the stored
 * preference for the user's isSelf() result. changeToList and changeToGrid each record the mode,
 * store it, rebuild the options menu and replace the fragment. Menu taps either switch the mode or
 * open a SecondActivity page with the collection, and actionStart builds the intent that carries
 * both extras.
 */
package com.norvevex.haloha.ui.activity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.Menu
import android.view.MenuItem

import com.norvevex.haloha.R
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.assist.isSelf
import com.norvevex.haloha.bean.StudioInfo
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.bean.WorkCollection
import com.norvevex.haloha.ui.activity.base.HLBaseActivity
import com.norvevex.haloha.ui.fragment.PersonInfoFragment
import com.norvevex.haloha.ui.fragment.WorkListFragment
import com.velrinix.engine.application.manager.ConfigurationManager

class StudioCollectionListActivity : HLBaseActivity() {

    /**
     * Read from the intent extras; its cname becomes the title, and it is passed to the
     * SecondActivity pages opened from the menu.
     */
    private var workColleciton: WorkCollection? = null
    private var userInfo: UserInfo? = null

    // 是否列表模式
    private var isList: Boolean? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setContentView(R.layout.activity_studio_collection_list)

        // These keys must match the ones actionStart writes.
        workColleciton = intent.getParcelableExtra("param_parcelable_1")
        userInfo = intent.getParcelableExtra("nl.key.parcelable")

        showHomeUp(true)

        title = workColleciton?.cname

        // The stored style decides which fragment is shown first, and that call also sets isList.
        if (ShareDataManager.getDefault().isGridWorkList(userInfo.isSelf())) {
            changeToGrid()
        } else {
            changeToList()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_studio_collection, menu)

        // Menu titles come from the localization lookup rather than from the menu resource.
        menu?.findItem(R.id.action_list)?.title = ConfigurationManager.NLConfigurations.NLLocalization.getString("list")
        menu?.findItem(R.id.action_grid)?.title = ConfigurationManager.NLConfigurations.NLLocalization.getString("grid")

        // The extra action uses R.id.action_submit, so tapping it opens the submit-work page in
        // onOptionsItemSelected.
        if (userInfo.isSelf()) {
            val menuItem = menu?.add(0, R.id.action_submit, 0, "edit")
            // mutate() lets this icon, and the tinted ones below, change without touching other
            // users of the same drawable resource.
            val drawable = ContextCompat.getDrawable(this, R.drawable.ic_add_menu)?.mutate()
            menuItem?.icon = drawable
            menuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        // init icon
        val listItem = menu?.findItem(R.id.action_list)

        // list
        val shpListBtn = ContextCompat.getDrawable(this, R.drawable.ic_list_menu)!!.mutate()
        DrawableCompat.setTintList(shpListBtn, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.gray_icon)))

        listItem?.icon = shpListBtn

        // grid
        val gridShpListBtn = ContextCompat.getDrawable(this, R.drawable.ic_grid_menu)!!.mutate()
        DrawableCompat.setTintList(gridShpListBtn, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.gray_icon)))

        val gridListItem = menu?.findItem(R.id.action_grid)
        gridListItem?.icon = gridShpListBtn

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_list -> {
                changeToList()
            }
            R.id.action_grid -> {
                changeToGrid()
            }
            R.id.action_sequence -> {

                // Passes a newly built StudioInfo along with the current collection.
                SecondActivity.actionStart(this, SecondActivity.Page.STUDIO_SEQUENCE, StudioInfo(), workColleciton)
            }
            R.id.action_submit -> {
                SecondActivity.actionStart(this, SecondActivity.Page.SUBMIT_WORK_OPTION, workColleciton)
            }
        }
        // Every selection still goes to super, whether or not it was handled here.
        return super.onOptionsItemSelected(item)
    }

    fun changeToList() {
        // Returning early avoids storing the style again and rebuilding the fragment when list
        // mode is already shown.
        if (isList == true) {
            return
        }

        isList = true

        // The stored value is !isList, so list mode stores false and grid mode stores true, which
        // matches the isGridWorkList check in onActivityCreated.
        ShareDataManager.getDefault().setWorkListStyle(!isList!!, userInfo.isSelf())

        // The menu is rebuilt after each mode change.
        invalidateOptionsMenu()

        val listFragment = PersonInfoFragment()
        // The fragment receives the activity's extras plus a page key.
        val bundle = intent.extras
        bundle.putSerializable("hl.key.page", SecondActivity.Page.STUDIO_COLLECTION_WORK_LIST_PAGE)
        listFragment.arguments = bundle

        // commitNow applies the replace at once, under the tag "LIST".
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, listFragment, "LIST")
                .commitNow()
    }

    fun changeToGrid() {
        if (isList == false) {
            return
        }

        // mean change View
        isList = false

        // Here isList is false, so true is stored, meaning grid.
        ShareDataManager.getDefault().setWorkListStyle(!isList!!, userInfo.isSelf())

        invalidateOptionsMenu()

        val workFragment = WorkListFragment()
        val bundle = intent.extras
        bundle.putSerializable("hl.key.page", SecondActivity.Page.STUDIO_COLLECTION_WORK_LIST_PAGE)
        workFragment.arguments = bundle

        supportFragmentManager.beginTransaction()
                .replace(R.id.container, workFragment, "GRID")
                .commitNow()
    }

    companion object {

        /**
         * A null context returns without starting anything.
         */
        fun actionStart(context: Context?, userInfo: Parcelable?, workCollation: Parcelable?) {

            if (context == null) {
                return
            }

            val intent = Intent(context, StudioCollectionListActivity::class.java)
            intent.putExtra("nl.key.parcelable", userInfo)
            intent.putExtra("param_parcelable_1", workCollation)
            context.startActivity(intent)
        }
    }
}
