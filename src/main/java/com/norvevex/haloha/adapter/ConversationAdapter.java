/*
 * Fills ListView rows for conversations through ArrayAdapter. Recycled rows keep a ViewHolder in
 * their tag, so the child views are looked up only once per inflated row. The name and avatar come
 * from the FriendshipInfo profile when there is one, and otherwise from the conversation itself.
 * An unread badge is shown only for a positive count.
 */
package com.norvevex.haloha.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.Conversation;
import com.norvevex.haloha.bean.FriendshipInfo;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.utils.BitmapUtil;
import com.norvevex.haloha.utils.TimeUtil;

import java.util.List;

public class ConversationAdapter extends ArrayAdapter<Conversation> {
  private int resourceId;
  /**
   * view and viewHolder are scratch fields that each getView call overwrites; they only hold the
   * row most recently bound.
   */
  private View view;
  private ViewHolder viewHolder;

  public ConversationAdapter(Context context, int resource, List<Conversation> objects) {
    super(context, resource, objects);
    resourceId = resource;
  }

  public class ViewHolder{
    public TextView tvName;
    public SimpleDraweeView avatar;
    public TextView lastMessage;
    public TextView time;
    public TextView unread;
  }

  @Override
  public View getView(int position, View convertView,  ViewGroup parent) {
    // A recycled view carries the holder stored at the view.setTag call below, so its findViewById
    // lookups are skipped.
    if (convertView != null) {
      view = convertView;
      viewHolder = (ViewHolder) view.getTag();
    } else {
      // Inflated with a null parent, then tagged with a new holder for later reuse.
      view = LayoutInflater.from(getContext()).inflate(resourceId,null);
      viewHolder = new ViewHolder();
      viewHolder.tvName = view.findViewById(R.id.name);
      viewHolder.avatar = view.findViewById(R.id.head_icon);
      viewHolder.lastMessage = view.findViewById(R.id.last_message);
      viewHolder.time = view.findViewById(R.id.message_time);
      viewHolder.unread = view.findViewById(R.id.unread_num);
      view.setTag(viewHolder);
    }
    Conversation conversation = getItem(position);
    UserInfo userInfo = FriendshipInfo.getInstance().getConversationProfile(conversation.getIdentify());
    if (userInfo != null) {
      String nick = userInfo.getNickname();
      // An empty nickname falls back to the haloha id.
      if (TextUtils.isEmpty(nick)) {
        viewHolder.tvName.setText(userInfo.getHaloha_id());
      } else {
        viewHolder.tvName.setText(nick);
      }
      BitmapUtil.loadAvatarImage(viewHolder.avatar, userInfo.getAvatar());
    } else {
      viewHolder.tvName.setText(conversation.getName());
      // The fallback avatar is a drawable resource id taken from the conversation, not a URL.
      viewHolder.avatar.setImageResource(conversation.getAvatar());
    }

    viewHolder.lastMessage.setText(conversation.getLastMessageSummary());
    viewHolder.time.setText(TimeUtil.getTimeStr(conversation.getLastMessageTime()));
    //未读消息计数
    long unread = conversation.getUnreadNum();
    // A zero or negative count hides the badge with INVISIBLE, which keeps its space in the row.
    if (unread <= 0) {
      viewHolder.unread.setVisibility(View.INVISIBLE);
    } else {
      viewHolder.unread.setVisibility(View.VISIBLE);
      String unReadUIStrSrc = String.valueOf(unread);
      viewHolder.unread.setBackground(getContext().getResources().getDrawable(R.drawable.point1));
      // A count of 100 shows the R.string.time_more text, while 99 shows "99".
      String unReadUIStr = unread > 99 ? getContext().getResources().getString(R.string.time_more) : unReadUIStrSrc;
      viewHolder.unread.setText(unReadUIStr);
    }
    return view;
  }
}
