/*
 * Shows recharge choices as a list where fixed-amount rows and one typed-amount row share a single
 * selection, and reports each chosen or typed coin amount to an OnCoinChangeListener. The selected
 * DiscountInfo lives in selectItem, and every change goes through setSelectItem, which rebinds all
 * rows so the highlight follows it. Tapping a text row selects it and reports its amount, while
 * the EditText row reports its number on focus and on each edit.
 */
package com.norvevex.haloha.adapter

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvevex.haloha.R
import com.norvevex.haloha.assist.listener.OnCoinChangeListener
import com.norvevex.haloha.bean.DiscountInfo

class CoinRechargeAdapter(data: List<DiscountInfo>?) :
    BaseMultiItemQuickAdapter<DiscountInfo, BaseViewHolder>(data) {

    /**
     * Item type 0 binds the editable layout and type 1 the fixed layout; both expose et_coin,
     * which convert then checks to see whether it is an EditText.
     */
    init {
        addItemType(0, R.layout.item_coins_discharge_et)
        addItemType(1, R.layout.item_coins_discharge)
    }

    private var clickListener: View.OnClickListener? = null
    private var onCoinChangeListener: OnCoinChangeListener? = null

    private var selectItem: DiscountInfo? = null

    override fun convert(helper: BaseViewHolder, item: DiscountInfo) {
        helper.itemView.setTag(R.id.tag_item, item)
        val etCoin = helper.getView<View>(R.id.et_coin)
        // The first item is selected by default
        if (selectItem == null && helper.layoutPosition == 0) {
            selectItem = item
        }
        etCoin.isSelected = item == selectItem
        if (item.isText) {
            helper.setText(R.id.et_coin, item.name)
            helper.itemView.setOnClickListener {
                setSelectItem(item)
                onCoinChangeListener?.onCoinChange(item.amount)
            }
        } else if (etCoin is EditText) {
            etCoin.clearFocus()
            etCoin.isCursorVisible = etCoin.isSelected
            etCoin.hint = item.name
            etCoin.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    if (!TextUtils.isEmpty(etCoin.text.toString()) && etCoin.isSelected) {
                        onCoinChangeListener?.onCoinChange(Integer.parseInt(etCoin.text.toString()))
                    }
                    setSelectItem(item)
                }
            }
            (etCoin.tag as? TextWatcher)?.let { etCoin.removeTextChangedListener(it) }
            val watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Reports on every non-empty edit, whether or not this row is selected; typing 1
                // and then 2 reports 1 and then 12.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (!TextUtils.isEmpty(s)) {
                        onCoinChangeListener?.onCoinChange(Integer.parseInt(s.toString()))
                    }
                }
            }
            etCoin.addTextChangedListener(watcher)
            etCoin.tag = watcher
        }
    }

    fun setSelectItem(selectItem: DiscountInfo?) {
        this.selectItem = selectItem
        notifyDataSetChanged()
    }

    fun getSelectItem(): DiscountInfo? {
        return selectItem
    }

    fun setOnCoinChangeListener(onCoinChangeListener: OnCoinChangeListener?) {
        this.onCoinChangeListener = onCoinChangeListener
    }

    fun setClickListener(clickListener: View.OnClickListener) {
        this.clickListener = clickListener
    }
}
