/*
 * A plain BaseAdapter that shows each Category's name in an item_category view. Views are inflated
 * only when no convertView is supplied. The found TextView is cached in a ViewHolder stored as the
 * view's tag.
 */
package com.norvevex.haloha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.Category;

import java.util.ArrayList;

public class CategorySpAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Category> categoryses;

    public CategorySpAdapter(Context context, ArrayList<Category> categoryses) {
        this.context = context;
        this.categoryses = categoryses;
    }

    @Override
    public int getCount() {
        return categoryses.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already holds its ViewHolder in its tag, so findViewById runs only when
        // a view is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvCategory.setText(categoryses.get(position).getCategoryName());
        return convertView;
    }

    public class ViewHolder {
        private final TextView tvCategory;
        public ViewHolder(View itemView) {
            tvCategory = (TextView) itemView.findViewById(R.id.tv_category);
        }
    }
}
