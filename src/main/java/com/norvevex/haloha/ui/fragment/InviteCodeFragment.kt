/*
 * A single-field screen for entering an invite code: it labels the field and the submit menu item
 * with localized strings, and on submit passes the typed text to EditPresenter.submitInvateCode.
 * The presenter reports back through the EditInfoView callbacks. A successful update closes the
 * hosting activity, and a connection error is shown as a message.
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
import com.norvevex.haloha.presenter.EditInfoView
import com.norvevex.haloha.presenter.EditPresenter
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.ui.widget.ScrollEditText
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations

class InviteCodeFragment : HLBaseMVPFragment<EditPresenter>(), EditInfoView {

    override fun onConnectError(message: String) {
        showMessage(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called, so the submit item would not appear
        // and nothing could be sent.
        setHasOptionsMenu(true)
    }

    override fun onLoadPresenter(): EditPresenter {
        return EditPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invate_code, container, false)
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // The hint is read from localization at runtime rather than from the layout, and
        // this.view!! throws if the fragment has no view yet.
        val tilTitle = this.view!!.findViewById<TextInputLayout>(R.id.til_title)
        tilTitle.hint = NLConfigurations.NLLocalization.getString("inputInviteCode")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.setTitle(NLConfigurations.NLLocalization.getString("inviteCode"))
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first drops any items already in the menu, so only the inflated submit item is
        // shown for this screen.
        menu?.clear()
        inflater!!.inflate(R.menu.fragment_submit_works, menu)
        val menuItem = menu?.findItem(R.id.action_submit)
        menuItem?.title = NLConfigurations.NLLocalization.getString("hl.ui.ok")
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_submit) {
            val etTitle = view!!.findViewById<ScrollEditText>(R.id.et_submit_title)
            // An empty field is ignored silently, with no presenter call and no error shown. Text
            // made only of spaces counts as non-empty and is submitted as typed.
            if (!TextUtils.isEmpty(etTitle.text))
                presenter.submitInvateCode(view!!.findViewById<ScrollEditText>(R.id.et_submit_title).text.toString())
        }
        return super.onOptionsItemSelected(item)
    }


    private fun upDateInfo(title: String, des: String) {
        if (TextUtils.isEmpty(view!!.findViewById<ScrollEditText>(R.id.et_submit_title).text.toString()))
            view!!.findViewById<ScrollEditText>(R.id.et_submit_title).error = NLConfigurations.NLLocalization.getString("hl.ui.message.title")
    }

    override fun OnUpdateSuccess() {
        // Success closes the whole host activity, not just this fragment.
        activity?.finish()
    }

    override fun OnUpdateFailed() {

    }

    override fun getPageName(): String {
        return "UpdateWorkDes"
    }
}
