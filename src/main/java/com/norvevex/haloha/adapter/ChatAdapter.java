/*
 * Turns a list of Message objects into chat rows, reusing inflated rows through a ViewHolder kept
 * as each row's tag. Each Message decides which of the holder's panels and text views to show.
 */
package com.norvevex.haloha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.chat.Message;

import java.util.List;

/**
 * Rows of a chat: each message shows itself in the row's holder, choosing the peer's panel on the
 * left, my panel on the right, or the centred system line.
 */
public class ChatAdapter extends ArrayAdapter<Message> {

    /**
     * Layout inflated for every row; it must contain all five ids looked up in getView.
     */
    private final int resourceId;

    public ChatAdapter(Context context, int resource, List<Message> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // A recycled row already carries its holder, because every row built in the else branch
        // gets its tag set before it is returned.
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            // attachToRoot is false because the list adds the returned row to the parent itself.
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.leftPanel = view.findViewById(R.id.left_panel);
            viewHolder.rightPanel = view.findViewById(R.id.right_panel);
            viewHolder.leftMessage = (TextView) view.findViewById(R.id.left_message);
            viewHolder.rightMessage = (TextView) view.findViewById(R.id.right_message);
            viewHolder.systemMessage = (TextView) view.findViewById(R.id.system_message);
            view.setTag(viewHolder);
        }
        Message message = getItem(position);
        // A null item skips binding, so a recycled row keeps showing what it last showed.
        if (message != null) {
            message.showMessage(viewHolder, getContext());
        }
        return view;
    }

    /**
     * Filled once per inflated row; Message.showMessage sets visibility and text on these fields.
     */
    public class ViewHolder {
        public View leftPanel;
        public View rightPanel;
        public TextView leftMessage;
        public TextView rightMessage;
        public TextView systemMessage;
    }
}
