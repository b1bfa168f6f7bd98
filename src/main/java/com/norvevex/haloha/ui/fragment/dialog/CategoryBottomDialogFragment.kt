/*
 * Shows a bottom sheet for moving down a category tree. Each ViewPager page lists the children of
 * one level, and a RecyclerView indicator lists the levels chosen so far. The data starts as a
 * single copied root taken from ConfigsVersionManager.HLDatas.getCategoryWork(). Picking an item
 * that has children cuts the path back to the current page, appends the item and moves to the next
 * page, while picking a leaf posts it on RxBus. The dialog is pinned to the bottom, full width and
 * 301dp high, with a transparent window background.
 */
package com.norvevex.haloha.ui.fragment.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.DialogFragment
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.SimpleCategoryAdapter
import com.norvevex.haloha.adapter.SimpleCategoryIndicatorAdapter
import com.norvevex.haloha.application.manager.ConfigsVersionManager
import com.norvevex.haloha.application.manager.DisplayManager
import com.norvevex.haloha.bean.Category
import com.norvevex.haloha.ui.activity.SecondActivity
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization

import gorden.rxbus2.RxBus

import kotlinx.android.synthetic.main.fragment_bottom_category.*

class CategoryBottomDialogFragment : DialogFragment() {

    // Created in onViewCreated and shared with ImageAdapter, which pushes each new path into it so
    // the indicator stays in step with the pager.
    var indicatorAdapter: SimpleCategoryIndicatorAdapter? = null

    companion object {

        /**
         * This flag lets the add-collection row show, and the no-argument factory leaves arguments
         * null, so there the row stays hidden.
         */
        fun getInstance(collection: Boolean): CategoryBottomDialogFragment {
            val bundle = Bundle()
            bundle.putBoolean("collection", collection)
            val fragment = CategoryBottomDialogFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun getInstance() = CategoryBottomDialogFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bottom_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_cancel.setOnClickListener {
            dismiss()
        }
        tv_cancel.text = NLLocalization.getString("hl.ui.cancel")

        var datas = ArrayList<Category>()

        // When no category tree is configured, the block is skipped and neither adapter is set, so
        // the sheet is empty and only the cancel button works.
        ConfigsVersionManager.HLDatas.getCategoryWork()?.let { it ->
            var category = Category()
            category.categoryAbbr = it.categoryAbbr
            category.categoryName = it.categoryName
            // The children are copied into a new list so the dialog's root does not share its
            // subCate list with the configured one.
            var subcate = ArrayList<Category>()
            subcate.addAll(it.subCate)
            category.subCate = subcate
            datas.add(category)


            vp_category.adapter = ImageAdapter(datas)

            indicatorAdapter = SimpleCategoryIndicatorAdapter(datas)
            rv_category_check.adapter = indicatorAdapter
            // Indicator items carry their level index in tag_position, so tapping one jumps back
            // to that page without trimming the path.
            indicatorAdapter?.setOnClickListener(View.OnClickListener {
                val position = it.getTag(R.id.tag_position) as Int
                vp_category.currentItem = position
            })
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        val attributes = window.attributes
        attributes.gravity = Gravity.BOTTOM
        //在屏幕底部
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        //设置宽度为屏幕宽度
        attributes.height = DisplayManager.getInstance().dip2px(301f)
        window.attributes = attributes
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        dialog?.run {
            // The size is set again here after the dialog is shown, with the same 301dp height as
            // onCreateDialog, and the transparent background leaves only the inflated layout
            // painted.
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DisplayManager.getInstance().dip2px(301f))
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }


    // Holds the path of chosen levels with the root at index 0, and page i lists the subCate of
    // datas[i].
    inner class ImageAdapter(var datas: List<Category>?) : PagerAdapter() {

        /**
         * Assumes datas is not null.
         */
        fun getItem(position: Int) = datas!![position]

        fun setData(datas: List<Category>?) {
            this@ImageAdapter.datas = datas
            notifyDataSetChanged()
        }

        override fun getCount() = datas?.size ?: 0

        override fun isViewFromObject(view: View, `object`: Any) = view === `object`

        /**
         * Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all pages
         * after setData, so pages after a changed level never show stale children.
         */
        override fun getItemPosition(`object`: Any) = POSITION_NONE

        /**
         * Saved pager state is ignored because the pages are rebuilt from datas.
         */
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var category = datas?.get(position)?.subCate
            var itemView = LayoutInflater.from(container.context).inflate(R.layout.item_category_list, container, false)

            var rv_category_item = itemView.findViewById<RecyclerView>(R.id.rv_category_item)
            val tv_addStudioCollection_to_category = itemView.findViewById<TextView>(R.id.tv_addStudioCollection_to_category)
            tv_addStudioCollection_to_category.text = NLLocalization.getString("addStudioCollection")
            val rl_addStudioCollection_to_category = itemView.findViewById<View>(R.id.rl_addStudioCollection_to_category)
            // Opens the add-collection screen and closes the sheet.
            rl_addStudioCollection_to_category.setOnClickListener {
                SecondActivity.actionStart(context, SecondActivity.Page.ADD_STUDIO_COLLECTION)
                dismiss()
            }
            // The add-collection row shows only when the caller asked for it and this level's
            // isCollection is true. A null datas or a null flag hides it.
            if(arguments?.getBoolean("collection") == true && datas?.get(position)?.isCollection == true){
                rl_addStudioCollection_to_category.visibility = View.VISIBLE
            }else{
                rl_addStudioCollection_to_category.visibility = View.GONE
            }

            val simpleCategoryAdapter = SimpleCategoryAdapter(category)
            rv_category_item.adapter = simpleCategoryAdapter
            simpleCategoryAdapter.setOnClickListener(View.OnClickListener {
                val data = it.getTag(R.id.tag_item) as Category
                simpleCategoryAdapter.setSeletedItem(data)
                // For example, with path [root, A] and the pager on page 0, choosing C that has
                // children gives subList [root] and new path [root, C], then moves to page 1, so A
                // is dropped.
                if (data.subCate != null && data.subCate.size > 0) {
                    val subList = datas?.subList(0, vp_category.currentItem + 1)
                    // subList is a view of the old list, so it is copied before setData replaces
                    // datas.
                    val newData = ArrayList<Category>(subList)
                    newData.add(data)

                    setData(newData)
                    indicatorAdapter?.setDatas(newData)
                    vp_category.setCurrentItem(vp_category.currentItem + 1)
                } else {
                    // A leaf is posted to RxBus subscribers as the selection, and the dialog is
                    // not dismissed here.
                    RxBus.get().send(data)
                }
            })

            container.addView(itemView)
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // This works because instantiateItem returns the inflated view itself, which
            // isViewFromObject compares by identity.
            container.removeView(`object` as View)
        }
    }

}
