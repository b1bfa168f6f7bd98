/*
 * Binds each Coins entry to a row of item_coins, showing nickname, coin amount, rank and an avatar
 * loaded through loadImage, with the rank colored by its value. One shared click listener serves
 * every row, and the row's Coins item is stored under R.id.tag_item so that listener can tell
 * which entry was tapped.
 */
package com.norvevex.haloha.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvevex.haloha.R
import com.norvevex.haloha.assist.loadImage
import com.norvevex.haloha.bean.Coins

class CoinAdapter(data: List<Coins>?) : BaseQuickAdapter<Coins, BaseViewHolder>(R.layout.item_coins, data) {

    private var clickListener: View.OnClickListener? = null

    override fun convert(helper: BaseViewHolder, item: Coins) {
        helper.itemView.setTag(R.id.tag_item, item)
        // The listener is read at bind time, so setClickListener must be called before rows bind;
        // rows already bound keep null until they are rebound.
        helper.itemView.setOnClickListener(clickListener)
        val tvNickname = helper.getView<TextView>(R.id.tv_nickname)
        tvNickname.text = item.nickname
        helper.setText(R.id.et_coin, item.hcoin.toString() + "HB")
        val tvRank = helper.getView<TextView>(R.id.tv_rank)
        tvRank.text = item.rank.toString()
        // The top three ranks are highlighted
        if (item.rank < 4) {
            tvRank.setTextColor(ContextCompat.getColor(mContext, R.color.commen_blue))
        } else {
            tvRank.setTextColor(ContextCompat.getColor(mContext, R.color.txt_normal))
        }
        loadImage(helper.getView(R.id.iv_avatar), item.avatar)
    }

    fun setClickListener(clickListener: View.OnClickListener) {
        this.clickListener = clickListener
    }
}
