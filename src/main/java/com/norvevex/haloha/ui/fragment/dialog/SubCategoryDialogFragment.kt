/*
 * Bottom sheet that shows the sub-categories of one Category passed in the arguments. On confirm,
 * it asks the parent HomeFragment to load works for that category and stores the category as the
 * home tags. The same Category object goes to SubCategoryAdapter and later to the confirm handler.
 * Like the collection sheet, it sends a STUDIO_COLLECTION_SELECT event with null on every
 * dismissal, and it sizes its window at the bottom both when created and when started.
 */
package com.norvevex.haloha.ui.fragment.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.SubCategoryAdapter
import com.norvevex.haloha.application.manager.ConfigsVersionManager
import com.norvevex.haloha.application.manager.DisplayManager
import com.norvevex.haloha.bean.Category
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.composite.HeaderRecyclerView
import com.norvevex.haloha.ui.fragment.HomeFragment
import com.velrinix.engine.application.manager.ConfigurationManager
import gorden.rxbus2.RxBus

class SubCategoryDialogFragment : DialogFragment() {
    /**
     * Stays null when the fragment was built without a parcelable argument, for example through
     * getInstance(Boolean).
     */
    var category: Category? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog)
        // With no arguments, or no entry under the key, category stays null.
        category = arguments?.getParcelable("nl.key.parcelable")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subcategory_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Gives the adapter both the sub-category list and its parent; both are null when category
        // is null.
        val adapter = SubCategoryAdapter(category?.subCate, category)
        getView()!!.findViewById<TextView>(R.id.tv_submit).setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"))
        getView()!!.findViewById<TextView>(R.id.tv_title).setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("atLeaseOne"))
        getView()!!.findViewById<HeaderRecyclerView>(R.id.rv_category).adapter = adapter
        getView()!!.findViewById<FrameLayout>(R.id.fl_add_collection).setOnClickListener(object: View.OnClickListener{
            // Works only when this sheet is shown as a child of HomeFragment; otherwise the
            // parentFragment cast throws before anything is saved.
            override fun onClick(v: View?) {
                (parentFragment as HomeFragment).getWorkList(category)
                // Runs after the parent has been asked to reload, and receives the same category
                // object that the adapter was given.
                ConfigsVersionManager.HLDatas.updateHomeTags(category)
                // Unlike dismiss, this does not throw if the host state has already been saved;
                // onDismiss still runs and sends its null event.
                dismissAllowingStateLoss()
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // Same event type and null payload as the collection sheet, sent on every close including
        // after confirm.
        RxBus.get().send(RxBusPassenger(RxBusPassenger.RxBusType.STUDIO_COLLECTION_SELECT, null))
        super.onDismiss(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A touch outside cancels the sheet without calling getWorkList or updateHomeTags.
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        val windowParams = window.attributes
        windowParams.gravity = Gravity.BOTTOM
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        windowParams.height = DisplayManager.getInstance().dip2px(301f)
        window.attributes = windowParams
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        if (dialog != null) {
            // Full width, the same 301 dp height as in onCreateDialog, and a fully transparent
            // background (color 0), applied once the dialog starts.
            dialog.getWindow()!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DisplayManager.getInstance().dip2px(301f))
            dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(0))
        }
    }

    companion object {
        /**
         * Stores only the "collection" flag, so onCreate finds no parcelable and category stays
         * null.
         */
        fun getInstance(collection: Boolean): SubCategoryDialogFragment {
            val bundle = Bundle()
            bundle.putBoolean("collection", collection)
            val categoryListFragment = SubCategoryDialogFragment()
            categoryListFragment.arguments = bundle
            return categoryListFragment
        }

        /**
         * The key must match the one onCreate reads with getParcelable.
         */
        fun getInstance(category: Category): SubCategoryDialogFragment {
            val bundle = Bundle()
            bundle.putParcelable("nl.key.parcelable", category)
            val fragment = SubCategoryDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
