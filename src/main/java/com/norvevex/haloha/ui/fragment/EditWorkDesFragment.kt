/*
 * Lets the user edit the title and description of a Work passed in the fragment arguments. The
 * Page value, also passed in, chooses which hints the two fields show. initViews fills the fields
 * from the Work. Tapping save in the options menu checks the title and hands page, title and
 * description to EditPresenter. When the presenter calls OnUpdateSuccess, the field text is
 * written back into the Work, sent on RxBus, and the hosting activity is closed.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.norvevex.haloha.R
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.presenter.EditInfoView
import com.norvevex.haloha.presenter.EditPresenter
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.ui.widget.ScrollEditText
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations
import gorden.rxbus2.RxBus

class EditWorkDesFragment : HLBaseMVPFragment<EditPresenter>(), EditInfoView {
    /**
     * Chooses which hint strings initViews shows and is passed to the presenter with every update.
     * It is null when the argument is missing, which leaves the default work hints.
     */
    private var page: SecondActivity.Page? = null
    /**
     * The item being edited. It supplies the starting field text and is the object changed and
     * broadcast after a successful update.
     */
    private var work: Work? = null

    override fun getPageName(): String = "UpdateWorkDes"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called, so the save action would never appear.
        setHasOptionsMenu(true)
        page = arguments?.getSerializable("hl.key.page") as SecondActivity.Page?
        work = arguments?.getParcelable("param_parcelable_1")
    }

    override fun onLoadPresenter(): EditPresenter {
        return EditPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_work, container, false)
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // The work hints are set first as a default, so any page value not matched below,
        // including null, still gets them. The branches then replace them for the menu and mien
        // pages.
        requireView().findViewById<TextInputLayout>(R.id.til_submit).hint =
            NLConfigurations.NLLocalization.getString("hl.ui.works.hint")
        requireView().findViewById<TextInputLayout>(R.id.til_title).hint =
            NLConfigurations.NLLocalization.getString("hl.ui.works.title")
        if (SecondActivity.Page.EDIT_MASTER_DES == page) {
            requireView().findViewById<TextInputLayout>(R.id.til_submit).hint =
                NLConfigurations.NLLocalization.getString("hl.ui.works.hint")
            requireView().findViewById<TextInputLayout>(R.id.til_title).hint =
                NLConfigurations.NLLocalization.getString("hl.ui.works.title")
        } else if (SecondActivity.Page.EDIT_MENU_DES == page) {
            requireView().findViewById<TextInputLayout>(R.id.til_submit).hint =
                NLConfigurations.NLLocalization.getString("hl.ui.menu.hint")
            requireView().findViewById<TextInputLayout>(R.id.til_title).hint =
                NLConfigurations.NLLocalization.getString("hl.ui.menu.title")
        } else if (SecondActivity.Page.EDIT_MIEN_DES == page) {
            requireView().findViewById<TextInputLayout>(R.id.til_submit).hint =
                NLConfigurations.NLLocalization.getString("hl.ui.mien.hint")
            requireView().findViewById<TextInputLayout>(R.id.til_title).hint =
                NLConfigurations.NLLocalization.getString("hl.ui.mien.title")
        }
        // These two fields are the only place the edited values are kept. They are read again on
        // save and on success.
        requireView().findViewById<ScrollEditText>(R.id.et_submit_title).setText(work?.wtitle)
        requireView().findViewById<ScrollEditText>(R.id.et_submit_des).setText(work?.wdesc)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.title = NLConfigurations.NLLocalization.getString("hl.ui.edit")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first removes items added by the activity or other fragments, so only the save
        // action from this menu is shown.
        menu.clear()
        inflater.inflate(R.menu.fragment_edit_save, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val itemID = item.itemId
        // Only the save action starts an update. The result of super is still returned for every
        // item.
        if (itemID == R.id.action_save) {
            upDateInfo(
                requireView().findViewById<ScrollEditText>(R.id.et_submit_title).text.toString(),
                requireView().findViewById<ScrollEditText>(R.id.et_submit_des).text.toString()
            )
        }

        return super.onOptionsItemSelected(item)
    }

    private fun upDateInfo(title: String, des: String) {
        // An empty title stops the request and shows an inline error on the title field, while an
        // empty description is allowed. For example, title "" with description "abc" never reaches
        // the presenter.
        if (TextUtils.isEmpty(requireView().findViewById<ScrollEditText>(R.id.et_submit_title).text.toString())) {
            requireView().findViewById<ScrollEditText>(R.id.et_submit_title).error =
                NLConfigurations.NLLocalization.getString("hl.ui.message.title")
            return
        }
        // The outcome comes back through the EditInfoView callbacks below.
        presenter.updateWorkDes(page, title, des)
    }

    override fun onConnectError(message: String) {
        showMessage(message)
    }

    override fun OnUpdateSuccess() {
        // The Work is updated from the current field text so subscribers get the edited values. If
        // work is null, nothing is assigned and the event carries null.
        work?.wtitle =
            requireView().findViewById<ScrollEditText>(R.id.et_submit_title).text.toString()
        work?.wdesc = requireView().findViewById<ScrollEditText>(R.id.et_submit_des).text.toString()
        // Subscribers to WORK_DES_UPGRADE receive this same Work instance. The event is sent
        // before the activity is finished.
        RxBus.get().send(RxBusPassenger(RxBusPassenger.RxBusType.WORK_DES_UPGRADE, work))
        activity?.finish()
    }

    override fun OnUpdateFailed() {
    }
}
