/*
 * Shows a full-screen dialog with a transparent window that announces coins earned, built by
 * getInstance from a CoinBonus and a flag set. onCreate reads the flags from the arguments, and
 * onViewCreated reads the bonus and fills the amount and description views. When flag 0x4 is set
 * and works_accumulated is positive, that amount is shown alone. Otherwise the random and
 * continuous-use amounts chosen by flags 0x1 and 0x2 are added into one total. Any touch on the
 * content closes the dialog.
 */
package com.norvevex.haloha.ui.fragment.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norvevex.haloha.R
import com.norvevex.haloha.bean.CoinBonus
import com.velrinix.engine.application.manager.ConfigurationManager

class CoinBonusFragment : DialogFragment() {
    /**
     * Flag set copied from the "type" argument in onCreate and read only in onViewCreated.
     */
    private var type: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        // No-title black theme; the transparent window background set in onCreateDialog lets the
        // layout show through.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar)
        super.onCreate(savedInstanceState)
        // Arguments are required here: a fragment created without them, rather than through
        // getInstance, throws at this line.
        type = arguments!!.getInt("type")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_coin_bonus, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bonus = arguments!!.getParcelable<CoinBonus>("nl.key.parcelable")

        var sb = ""
        var total = 0
        // type holds bit flags selecting which bonus kinds are shown
        if (type and 0x4 == 0x4 && bonus.works_accumulated > 0) {
            getView()!!.findViewById<TextView>(R.id.tv_bonus).setText(String.format("+%d", bonus.works_accumulated))
            getView()!!.findViewById<TextView>(R.id.tv_bonus_des)
                    .setText(String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.coin.bonus.work"), bonus?.works_accumulated))
        } else {
            // Example: type 0x3 with random 5 and continuous_use 3 gives a total of 8 and a
            // two-line description. Type 0x1 with random 0 leaves the total at 0 and the
            // description empty.
            if (type and 0x1 == 0x1 && bonus.random > 0) {
                total += bonus.random
                sb += String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.coin.random"), bonus?.random)
            }

            if (type and 0x2 == 0x2 && bonus.continuous_use > 0) {
                total += bonus.continuous_use
                // The leading newline puts this line under the random line; when the random part
                // is skipped, the description starts with an empty line.
                sb += "\n${String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.coin.bonus.continue"), bonus?.continuous_use)}"
            }

            getView()!!.findViewById<TextView>(R.id.tv_bonus).setText(String.format("+%d", total))
            getView()!!.findViewById<TextView>(R.id.tv_bonus_des).setText(String.format(sb))
        }
        // Returning true consumes the touch, so a tap anywhere on the content dismisses the
        // dialog.
        view.setOnTouchListener { _, _ ->
            dismiss()
            true
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Needs the fragment to be attached to an activity so it can resolve the color resource.
        dialog.window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity!!, R.color.common_transparent)))
        return dialog
    }


    companion object {
        /**
         * The keys written here must match those read in onCreate and onViewCreated; keeping them
         * in the arguments lets them survive fragment recreation.
         */
        fun getInstance(coinBonus: CoinBonus, type: Int): DialogFragment {
            val fragment = CoinBonusFragment()
            val bundle = Bundle()
            bundle.putParcelable("nl.key.parcelable", coinBonus)
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
