/*
 * Renders category rows with an icon, a name indented by level and, for level-1 items, a separator
 * line, and highlights the selected category. The selection is kept in the category field and
 * compared by abbreviation. With nothing selected, the item whose abbreviation is "all" is
 * highlighted instead. Clicks on the name view go to a shared listener, which reads the category
 * from that view's tag_item tag.
 */
package com.norvevex.haloha.adapter;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.norvevex.haloha.bean.Category;

import java.util.List;

public class CategoryAdapter extends RecycleBaseAdapter<Category> {

    private int textSize;

    private Category category;

    private View.OnClickListener onClickListener;

    public CategoryAdapter(List<Category> datas) {
        super(datas, R.layout.item_category);
    }


    @Override
    public void initHolder(RecycleViewHolder holder) {
        super.initHolder(holder);
        TextView tv = (TextView) holder.getView(R.id.tv_category);
        // Zero means unset, so the layout's own size is kept; setTextSize affects only holders
        // initialised after the call.
        if (textSize > 0) {
            tv.setTextSize(textSize);
        }
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, Category category) {
        ImageView imageView = (ImageView) holder.getView(R.id.iv_category_icon);
        holder.getView(R.id.tv_category).setTag(R.id.tag_item, category);
        holder.getView(R.id.tv_category).setOnClickListener(onClickListener);
        // Highlighted rows use the dark color for both the icon tint and the text; SRC_IN keeps
        // the icon's shape but replaces its color. All other rows get the light color.
        if (isSelected(category) || (TextUtils.equals("all", category.getCategoryAbbr()) && this.category == null)) {
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.txt_dack), PorterDuff.Mode.SRC_IN);
            holder.setTextColor(R.id.tv_category, R.color.txt_dack);
        } else {
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.txt_light), PorterDuff.Mode.SRC_IN);
            holder.setTextColor(R.id.tv_category, R.color.txt_light);
        }
        // The icon source is chosen in order: a local resource id above zero, then the remote URL
        // loaded with Glide, and otherwise INVISIBLE, so the icon still takes its space and the
        // names stay aligned.
        int res = category.getLocalImgRes(context);
        imageView.setVisibility(View.VISIBLE);
        if(res > 0){
            imageView.setImageResource(res);
        }else if(!TextUtils.isEmpty(category.getRemoteImg())) {
            Glide.with(context).load(category.getRemoteImg())
                    .into(imageView);
        }else{
            imageView.setVisibility(View.INVISIBLE);
        }

        int level = category.getLevel();
        if(level == 1){
            holder.getView(R.id.v_line).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.v_line).setVisibility(View.GONE);
        }
        // Each level adds four spaces; for example, level 2 gives eight leading spaces, and level
        // 0 gives none.
        String pad = "";
        for (int i = 0; i < level; i++) {
            pad += "    ";
        }

        holder.setText(R.id.tv_category, pad + category.getCategoryName());
    }

    public void setSeletedItem(Category item) {
        this.category = item;
        notifyDataSetChanged();
    }

    public Category getselectedItem() {
        return this.category;
    }

    /**
     * Returns false while nothing is selected, so in that case only the "all" fallback in
     * onBindViewHolder highlights a row.
     */
    public boolean isSelected(Category category) {
        return this.category != null && TextUtils.equals(category.getCategoryAbbr(), this.category.getCategoryAbbr());
    }

    /**
     * Ids are just positions, so an id does not follow its item when the item moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
