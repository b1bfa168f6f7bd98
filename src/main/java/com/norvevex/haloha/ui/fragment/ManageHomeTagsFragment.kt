/*
 * Lets the user split home categories into a liked list and a disliked list, each shown as a
 * three-column grid with its own ManageCategoryAdapter. The liked list comes from the fragment
 * arguments and the disliked list from ConfigsVersionManager.HLDatas. Clicks move a category
 * between the two adapters' data lists, and dragging reorders the liked list. On submit, the liked
 * list is stored in its current order, a HOME_TAGS_UPDATE event is posted on RxBus, and the
 * activity finishes. Both adapters are lateinit and are only built in initViews, so the click and
 * submit paths depend on initViews having run.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.ManageCategoryAdapter
import com.norvevex.haloha.application.manager.ConfigsVersionManager
import com.norvevex.haloha.assist.FullyGridLayoutManager
import com.norvevex.haloha.assist.RecyclerViewDragCallBack
import com.norvevex.haloha.bean.Category
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.presenter.EditInfoView
import com.norvevex.haloha.presenter.EditPresenter
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations

import gorden.rxbus2.RxBus

import java.util.ArrayList

class ManageHomeTagsFragment : HLBaseMVPFragment<EditPresenter>(), EditInfoView {
    /**
     * Backs the liked grid, and its datas list is the one reordered by drag and saved on submit.
     */
    private lateinit var manageCategoryAdapter: ManageCategoryAdapter
    /**
     * Backs the disliked grid and is built with the extra flag set to true, unlike the liked
     * adapter.
     */
    private lateinit var dislikeCategoryAdapter: ManageCategoryAdapter
    /**
     * Liked categories passed in under the key "nl.key.parcelable.array", or null when the
     * arguments or the key are missing.
     */
    private var parcelableArrayList: ArrayList<Category>? = null
    override fun onConnectError(message: String?) {
        hideLoading()
        showMessage(message)
    }

    override fun onLoadPresenter(): EditPresenter {
        return EditPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // The list is read in onCreate so it is ready before initViews builds the liked adapter
        // from it.
        parcelableArrayList = arguments?.getParcelableArrayList("nl.key.parcelable.array")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_manage_home_tags, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.fragment_submit_works, menu)
        val menuItem: MenuItem? = menu?.findItem(R.id.action_submit)
        menuItem?.title = NLConfigurations.NLLocalization.getString("hl.ui.ok")
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_submit) {
            // The adapter's live list is stored as it stands, so drag reordering and any moves
            // made on this screen are what gets saved.
            ConfigsVersionManager.HLDatas.setLikeTagList(manageCategoryAdapter.datas as ArrayList<Category>)
            // The event carries the adapter object itself, so receivers see the same list instance
            // that was just saved.
            RxBus.get().send(RxBusPassenger(RxBusPassenger.RxBusType.HOME_TAGS_UPDATE, manageCategoryAdapter))
            activity?.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        this.view!!.findViewById<TextView>(R.id.tv_category_liked).text = NLConfigurations.NLLocalization.getString("categoryLiked")
        this.view!!.findViewById<TextView>(R.id.tv_category_sub).text = NLConfigurations.NLLocalization.getString("rankByDrag")
        this.view!!.findViewById<TextView>(R.id.tv_category_dislike).text = NLConfigurations.NLLocalization.getString("categoryDisliked")
        this.view!!.findViewById<TextView>(R.id.tv_category_dislike_sub).text = NLConfigurations.NLLocalization.getString("clickToCancelHide")

        this.view!!.findViewById<RecyclerView>(R.id.rv_dislike).layoutManager = FullyGridLayoutManager(activity, 3)
        this.view!!.findViewById<RecyclerView>(R.id.rv_liked).layoutManager = FullyGridLayoutManager(activity, 3)

        // When nothing is stored, an empty list is used, so the disliked adapter always has a list
        // to append to.
        val parcelableArrayList2: ArrayList<Category> = ConfigsVersionManager.HLDatas.getDisLikeTagList() ?: ArrayList()


        manageCategoryAdapter = ManageCategoryAdapter(parcelableArrayList)
        dislikeCategoryAdapter = ManageCategoryAdapter(parcelableArrayList2, true)

        this.view!!.findViewById<RecyclerView>(R.id.rv_dislike).adapter = dislikeCategoryAdapter
        this.view!!.findViewById<RecyclerView>(R.id.rv_liked).adapter = manageCategoryAdapter
        // Deleting a liked category moves it to the disliked list; at least one must remain liked
        manageCategoryAdapter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (v.id == R.id.iv_delete) {
                    val category = v.getTag(R.id.tag_item) as Category

                    // With only one liked category left, deleting it shows the "atLeaseOne"
                    // message and nothing moves, so the liked list never becomes empty here.
                    if (manageCategoryAdapter.datas.size <= 1) {
                        showMessage(NLConfigurations.NLLocalization.getString("atLeaseOne"))
                        return
                    }
                    // The index is taken before removal so notifyItemRemoved gets the right
                    // position. If the tagged category is not found (-1), nothing changes.
                    val indexOf = manageCategoryAdapter.datas.indexOf(category)
                    if (indexOf >= 0) {
                        manageCategoryAdapter.datas.remove(category)
                        manageCategoryAdapter.notifyItemRemoved(indexOf)

                        dislikeCategoryAdapter.datas.add(category)
                        // The category is appended at the end. For example, with 4 disliked items,
                        // the new one lands at index 4, which is size - 1 after the add.
                        dislikeCategoryAdapter.notifyItemInserted(dislikeCategoryAdapter.datas.size - 1)
                    }
                }
            }
        })
        // Drag and reorder is attached only to the liked grid, and the adapter is given the helper
        // so its items can start drags.
        val helper = ItemTouchHelper(RecyclerViewDragCallBack())
        helper.attachToRecyclerView(this.view!!.findViewById(R.id.rv_liked))
        manageCategoryAdapter.bindItemTouchHelper(helper)

        // Tapping a disliked category moves it back to the liked list
        dislikeCategoryAdapter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Unlike the liked listener, this one does not check the clicked view's id, so any
                // click carrying the item tag moves the category.
                val category = v.getTag(R.id.tag_item) as Category

                val indexOf = dislikeCategoryAdapter.datas.indexOf(category)
                if (indexOf >= 0) {
                    dislikeCategoryAdapter.datas.removeAt(indexOf)
                    dislikeCategoryAdapter.notifyItemRemoved(indexOf)

                    manageCategoryAdapter.datas.add(category)
                    // A restored category goes to the end of the liked list, not back to its
                    // earlier position.
                    manageCategoryAdapter.notifyItemInserted(manageCategoryAdapter.datas.size - 1)
                }
            }
        })
    }


    override fun OnUpdateSuccess() {

    }

    override fun OnUpdateFailed() {

    }
}
