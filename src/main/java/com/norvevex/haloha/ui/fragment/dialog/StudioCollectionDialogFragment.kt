/*
 * Bottom sheet that lists the sub-categories of the collection category held by CollectionManager,
 * so the user can pick one or open the page for adding a new collection. A pick is broadcast over
 * RxBus as a STUDIO_COLLECTION_SELECT passenger carrying the Category, and then the sheet closes.
 * Every dismissal also sends the same type with a null payload. Subscribers therefore see a
 * selection followed by null, or only null when the sheet closes without a choice. Window position
 * and size are set in onCreateDialog and set again in onStart.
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
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.SimpleCategoryAdapter
import com.norvevex.haloha.adapter.SimpleCategoryIndicatorAdapter
import com.norvevex.haloha.application.manager.CollectionManager
import com.norvevex.haloha.application.manager.DisplayManager
import com.norvevex.haloha.bean.Category
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.composite.HeaderRecyclerView
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.widget.SVGTextView
import com.velrinix.engine.application.manager.ConfigurationManager
import gorden.rxbus2.RxBus

class StudioCollectionDialogFragment : DialogFragment() {
    var indicatorAdapter: SimpleCategoryIndicatorAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No-title BottomDialog style; the window settings below pin the sheet to the bottom edge.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.item_category_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val category = CollectionManager.getInstance().collectionCategory
        // The cast needs subCate to be a mutable list at runtime, and the adapter receives the
        // manager's own list object, since a cast makes no copy.
        val categories = category.subCate as MutableList<Category>
        val adapter = SimpleCategoryAdapter(categories)
        getView()!!.findViewById<SVGTextView>(R.id.tv_add).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("addStudioCollection")
        getView()!!.findViewById<HeaderRecyclerView>(R.id.rv_category).adapter = adapter
        adapter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reads the Category stored on the clicked view under tag_item; the cast throws if
                // that tag is missing or holds another type.
                val category = v?.getTag(R.id.tag_item) as Category
                RxBus.get().send(RxBusPassenger(RxBusPassenger.RxBusType.STUDIO_COLLECTION_SELECT, category))
                // dismiss leads to onDismiss, so a null passenger follows this selection on the
                // bus.
                dismiss()
            }
        })
        getView()!!.findViewById<FrameLayout>(R.id.fl_add_collection).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Opens the add-collection page and closes the sheet; onDismiss still sends its
                // null event.
                SecondActivity.actionStart(activity, SecondActivity.Page.ADD_STUDIO_COLLECTION)
                dismiss()
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // Sent on every close, whether from a pick, the add button or a touch outside, so
        // subscribers learn that the sheet is gone even when nothing was chosen.
        RxBus.get().send(RxBusPassenger(RxBusPassenger.RxBusType.STUDIO_COLLECTION_SELECT, null))
        super.onDismiss(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A touch outside the window cancels and dismisses the sheet, which also goes through
        // onDismiss.
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        val windowParams = window.attributes
        windowParams.gravity = Gravity.BOTTOM
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        // Fixed height of 301 dp converted to pixels through DisplayManager; the same value is
        // applied again in onStart.
        windowParams.height = DisplayManager.getInstance().dip2px(301f)
        window.attributes = windowParams
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        if (dialog != null) {
            // Sets full width and the fixed height again once the dialog has started, and gives it
            // a fully transparent background (color 0), so only the layout's own background is
            // visible.
            dialog.getWindow()!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DisplayManager.getInstance().dip2px(301f))
            dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(0))
        }
    }

    companion object {
        /**
         * Stores the flag under "collection"; onViewCreated takes its list from CollectionManager
         * whatever this flag holds.
         */
        fun getInstance(collection: Boolean): StudioCollectionDialogFragment {
            val bundle = Bundle()
            bundle.putBoolean("collection", collection)
            val categoryListFragment = StudioCollectionDialogFragment()
            categoryListFragment.arguments = bundle
            return categoryListFragment
        }

        /**
         * Builds the fragment with no arguments, which works here because nothing in this class
         * reads them.
         */
        fun getInstance(): StudioCollectionDialogFragment {
            return StudioCollectionDialogFragment()
        }
    }


}
