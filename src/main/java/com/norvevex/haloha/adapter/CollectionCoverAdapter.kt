/*
 * Binds works into selectable cover cards, each showing the preview of the work's first image. A
 * card that is not the selected work also shows a shadow overlay, and its radio button is
 * unchecked. Selection is matched by wid rather than by object, and assigning selectItem rebinds
 * every card.
 */
package com.norvevex.haloha.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvevex.haloha.R
import com.norvevex.haloha.bean.Image
import com.norvevex.haloha.bean.Work

class CollectionCoverAdapter(data: List<Work>?, private val move: Boolean) :
    BaseQuickAdapter<Work, BaseViewHolder>(R.layout.item_collection_cover, data) {
    private var onItemClickListener: View.OnClickListener? = null
    var onLongClickListener: View.OnLongClickListener? = null

    var selectItem: Work? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setOnItemClickListener(onItemClickListener: View.OnClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun convert(holder: BaseViewHolder, workCollection: Work) {
        holder.itemView.setOnClickListener(onItemClickListener)
        // Click and long-click listeners are shared by all cards; they recover the Work from
        // R.id.tag_item.
        holder.itemView.setTag(R.id.tag_item, workCollection)
        holder.itemView.setOnLongClickListener(onLongClickListener)

        val rb_collection = holder.getView<RadioButton>(R.id.rb_collection)
        val v_shadow = holder.getView<View>(R.id.v_shadow)

        if (selectItem != null && TextUtils.equals(selectItem?.wid, workCollection.wid)) {
            v_shadow.visibility = View.GONE
            rb_collection.isChecked=true
        } else {
            v_shadow.visibility = View.VISIBLE
            rb_collection.isChecked=false
        }
        // Each Work needs at least one entry in imgs, and the first entry must be an Image.
        val image = workCollection.imgs[0] as Image
        val iv_work = holder.getView<ImageView>(R.id.iv_work)
        Glide.with(mContext).load(image.previewUrl).into(iv_work)
    }
}
