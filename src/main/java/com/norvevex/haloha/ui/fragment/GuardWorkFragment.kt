/*
 * Lets the user pick an amount from five preset options or type one in, then sends it to the
 * presenter's guardWork. On success it shows a message and closes the host activity. The presets
 * act like a radio group through their isSelected flag: tapping one clears all five and then
 * selects it, and focusing the edit text clears all five. Because of this, submission falls back
 * to the typed text only when no preset is selected. Presenter errors are shown as messages,
 * connection errors are ignored, and a menu item opens the purchase page.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import com.norvevex.haloha.R
import com.norvevex.haloha.presenter.GuardPresenter
import com.norvevex.haloha.presenter.HLView
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.velrinix.engine.application.manager.ConfigurationManager

class GuardWorkFragment : HLBaseMVPFragment<GuardPresenter>(), HLView, View.OnClickListener {

    override fun onLoadPresenter() = GuardPresenter()

    override fun onError(volleyErrorLocaleMsg: String?) {
        // The message may be null and is passed through unchanged.
        showMessage(volleyErrorLocaleMsg)
    }

    override fun onConnectError(message: String) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.fragment_guard_work, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item makes the safe-call comparison false, so nothing is started.
        if (item?.itemId == R.id.action_buy) {
            SecondActivity.actionStart(activity, SecondActivity.Page.GET_HCION)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_guard_work, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The title is set here, after the host activity exists, and not in onCreate.
        setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("guardWork"))
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.rb_hb_233).text = "233HB"
        requireView().findViewById<TextView>(R.id.rb_hb_666).text = "666HB"
        requireView().findViewById<TextView>(R.id.rb_hb_520).text = "520HB"
        requireView().findViewById<TextView>(R.id.rb_hb_1314).text = "1314HB"
        requireView().findViewById<TextView>(R.id.rb_hb_999).text = "999HB"
        // Preselecting 233 means pressing the button with no other input submits "233".
        requireView().findViewById<TextView>(R.id.rb_hb_233).isSelected = true //默认选中
        requireView().findViewById<EditText>(R.id.et_hb).hint = ConfigurationManager.NLConfigurations.NLLocalization.getString("diy")
        // All five presets share onClick, which keeps at most one of them selected.
        requireView().findViewById<TextView>(R.id.rb_hb_233).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.rb_hb_666).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.rb_hb_520).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.rb_hb_1314).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.rb_hb_999).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_guard_des).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("guardDes")
        requireView().findViewById<AppCompatButton>(R.id.btn_guard).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("toGuard")
        initEvent()
    }

    override fun onClick(v: View?) {
        // Every preset is deselected before the tapped view is marked, so exactly one preset is
        // selected after a tap.
        requireView().findViewById<EditText>(R.id.et_hb).clearFocus()
        clearFocus()
        v?.isSelected = true
    }

    /**
     * Unchecks buttonNow unless it equals buttonPresent. A null buttonNow is left alone through
     * the safe call.
     */
    fun changeStatus(buttonNow: CompoundButton?, buttonPresent: CompoundButton?) {
        if (buttonNow != buttonPresent) {
            buttonNow?.isChecked = false
        }
    }

    private fun initEvent() {
        requireView().findViewById<AppCompatButton>(R.id.btn_guard).setOnClickListener {
            // The first selected preset in this order wins. Otherwise the typed text is used
            // exactly as entered, so typing "88" with no preset selected submits "88".
            val hb = when {
                requireView().findViewById<TextView>(R.id.rb_hb_233).isSelected -> "233"
                requireView().findViewById<TextView>(R.id.rb_hb_666).isSelected -> "666"
                requireView().findViewById<TextView>(R.id.rb_hb_520).isSelected -> "520"
                requireView().findViewById<TextView>(R.id.rb_hb_999).isSelected -> "999"
                requireView().findViewById<TextView>(R.id.rb_hb_1314).isSelected -> "1314"
                else -> requireView().findViewById<EditText>(R.id.et_hb).text.toString()
            }
            // An empty result, meaning no preset and no typed text, shows the chooseHB prompt
            // instead of calling the presenter.
            if (!TextUtils.isEmpty(hb)) {
                presenter.guardWork(hb)
            } else {
                showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("chooseHB"))
            }
        }
        // Focusing the edit text deselects every preset, so the next submission uses the typed
        // amount.
        requireView().findViewById<EditText>(R.id.et_hb).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                clearFocus()
            }
        }
    }

    /**
     * Resets only the isSelected flag on the five preset views. View focus is not touched.
     */
    fun clearFocus() {
        requireView().findViewById<TextView>(R.id.rb_hb_233).isSelected = false
        requireView().findViewById<TextView>(R.id.rb_hb_666).isSelected = false
        requireView().findViewById<TextView>(R.id.rb_hb_520).isSelected = false
        requireView().findViewById<TextView>(R.id.rb_hb_1314).isSelected = false
        requireView().findViewById<TextView>(R.id.rb_hb_999).isSelected = false
    }

    /**
     * Called on success. If the fragment is already detached, activity is null and finish is
     * skipped.
     */
    override fun onWorkGuard() {
        showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("guardSuccess"))
        activity?.finish()
    }
}
