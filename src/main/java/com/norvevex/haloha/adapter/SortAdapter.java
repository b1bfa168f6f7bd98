/*
 * A ListView adapter for a contact list sorted by pinyin initial. getView reuses inflated rows
 * through a ViewHolder kept in the view tag. It shows a letter header only on the first row of
 * each initial, found by getPositionForSelection. Each row shows the nickname, an optional
 * signature, a master badge and an avatar. The chat button gets the shared click listener when its
 * row is inflated and carries the UserInfo as a tag.
 */
package com.norvevex.haloha.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.utils.BitmapUtil;

import java.util.List;

public class SortAdapter extends BaseAdapter {
	private Context context;
	private List<UserInfo> persons;
	private LayoutInflater inflater;
	private View.OnClickListener onClickListener;

	public SortAdapter(Context context, List<UserInfo> list) {
		this.context = context;
		// The list is kept as given, so later changes to it show up after the adapter is notified.
		this.persons = list;
		inflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount() {
		return persons.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final UserInfo contactBean = persons.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_contect,
					parent, false);
			viewHolder.tv_tag = (TextView) convertView
					.findViewById(R.id.tv_contect_word);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_contect_name);
			viewHolder.ivChat = (ImageView) convertView
					.findViewById(R.id.iv_chat);
			viewHolder.ivMaster = (ImageView) convertView
					.findViewById(R.id.iv_master);
			viewHolder.ivChat.setVisibility(View.VISIBLE);
			// The listener is attached only when a row is inflated. Rows that already exist keep
			// the listener value they had then, so call setOnClickListener before the list is
			// shown.
			viewHolder.ivChat.setOnClickListener(onClickListener);
			viewHolder.tv_des = (TextView) convertView
					.findViewById(R.id.tv_contect_des);
			viewHolder.ivAvatar = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_contect_avatar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 获取position对应的首字母的Char ASCII值
		int section = getPositionForSelection(contactBean
				.getFirstPinYin().charAt(0));
		// The header appears only on the row where its initial first occurs. Example: with
		// initials A, A and B, rows 0 and 2 show a header and row 1 hides it.
		if (position == section) {
			viewHolder.tv_tag.setVisibility(View.VISIBLE);
			viewHolder.tv_tag.setText(contactBean.getFirstPinYin());
		} else {
			viewHolder.tv_tag.setVisibility(View.GONE);
		}

		viewHolder.tv_name.setText(contactBean.getNickname());
		String psignatue = contactBean.getPsignature();
		// An empty or null signature hides the line. Otherwise it is shown, because a recycled row
		// may have been hidden before.
		if (TextUtils.isEmpty(psignatue)) {
			viewHolder.tv_des.setVisibility(View.GONE);
		} else {
			viewHolder.tv_des.setVisibility(View.VISIBLE);
		}
		viewHolder.tv_des.setText(psignatue);
		// The contact is tagged on each bind, so the chat listener gets the current row's contact
		// and not the one from the first inflation.
		viewHolder.ivChat.setTag(R.id.tag_item, contactBean);
		viewHolder.ivMaster.setVisibility(contactBean.isMaster() ? View.VISIBLE : View.GONE);
		BitmapUtil.loadAvatarImage(viewHolder.ivAvatar, contactBean.getAvatar());
		return convertView;

	}

	/**
	 * 根据首字母的ASCII值获取其第一次出现的位置，没有则返回-1
	 */
	public int getPositionForSelection(int selection) {
		// Each call scans from the start of the list and needs every entry to have a non-empty
		// initial, since charAt(0) is read. The first match wins.
		for (int i = 0; i < persons.size(); i++) {
			String sortStr = persons.get(i).getFirstPinYin().toUpperCase();
			char firstChar = sortStr.charAt(0);
			if (firstChar == selection) {
				return i;
			}
		}

		// Returned when no entry has this initial. That never equals a row position, so no header
		// is shown.
		return -1;
	}

	/**
	 * Caches the row's child views so findViewById runs only once, when the row is inflated.
	 */
	final class ViewHolder {
		TextView tv_tag;
		TextView tv_name;
		TextView tv_des;
		ImageView ivMaster;
		SimpleDraweeView ivAvatar;
		ImageView ivChat;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
