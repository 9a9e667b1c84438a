/*
 * Renders a ListView of ChatMessage items using two row layouts, chosen by each message's
 * UserType. SELF rows show the text, the date and time, and the pathologist's name. OTHER rows
 * show the text, the date and time, a sender name read from shared preferences, and a delivery
 * tick. getViewTypeCount and getItemViewType tell the ListView which layout a recycled view holds,
 * so getView can safely cast the view's tag to the matching holder.
 */
package com.galvavex.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvavex.R;
import com.galvavex.modals.ChatMessage;
import com.galvavex.modals.Status;
import com.galvavex.modals.UserType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {

    private ArrayList<ChatMessage> chatMessages;
    private Context context;
    public final static String PREFS_NAME = "MyApp_Settings";
    /**
     * SimpleDateFormat is not thread-safe, so this shared static instance must be used from only
     * one thread at a time.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("HH:mm");


    public ChatListAdapter(ArrayList<ChatMessage> chatMessages, Context context) {
        this.chatMessages = chatMessages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return chatMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so a message's id changes when messages are inserted before
        // it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Every ordinal returned by getItemViewType must be 0 or 1, because ListView requires each
        // view type to be below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return chatMessages.get(position).getUserType().ordinal();
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Only one of the two holders gets filled, depending on the message's user type.
        ViewHolder1 viewHolder = null;
        ViewHolder2 viewHolder2 = null;
        // Stays null when the message has neither user type
        View rowView = null;

        ChatMessage chatMessage = chatMessages.get(position);


        UserType userType = chatMessage.getUserType();


        if (userType == UserType.SELF) {

            // The layout is inflated with a null parent, so layout parameters from the XML root
            // are not applied.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.chat_user1_item, null, false);
                viewHolder = new ViewHolder1();
                viewHolder.messageTextView = view.findViewById(R.id.message_text);
                viewHolder.time_text = view.findViewById(R.id.time_text);
                viewHolder.sender = view.findViewById(R.id.chat_company_reply_author);
                view.setTag(viewHolder);
            } else {
                // ListView hands back only a view of the same view type, so the tag here is always
                // a ViewHolder1.
                viewHolder = (ViewHolder1) view.getTag();
            }
            rowView = view;

            viewHolder.messageTextView.setText(chatMessage.getMessageText());
            viewHolder.time_text.setText(chatMessage.getMsgDate() + " " + chatMessage.getMsgTime());
            viewHolder.sender.setText(chatMessage.getPathologistName());


        } else if (chatMessage.getUserType() == UserType.OTHER) {


            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.chat_user2_item, null, false);
                viewHolder2 = new ViewHolder2();
                viewHolder2.messageTextView = view.findViewById(R.id.message_text);
                viewHolder2.timeTextView = view.findViewById(R.id.time_text);
                viewHolder2.messageStatus = view.findViewById(R.id.user_reply_status);
                viewHolder2.message_name = view.findViewById(R.id.message_name);
                // The sender name comes from the "Sample" preferences key "keys", defaulting to
                // empty, and is set only at first inflation; a recycled OTHER row keeps the name
                // it got then.
                SharedPreferences settings = context.getSharedPreferences("Sample", Context.MODE_PRIVATE);
                String sender = settings.getString("keys", "");
                viewHolder2.message_name.setText(sender);
                view.setTag(viewHolder2);
            } else {
                viewHolder2 = (ViewHolder2) view.getTag();
            }
            rowView = view;

            viewHolder2.messageTextView.setText(chatMessage.getMessageText());
            viewHolder2.timeTextView.setText(chatMessage.getMsgDate() + " " + chatMessage.getMsgTime());
            // A status other than DELIVERED or SENT leaves the icon unchanged, which on a recycled
            // row can be the tick from an earlier message.
            if (chatMessage.getMessageStatus() == Status.DELIVERED) {
                viewHolder2.messageStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_double_tick));
            } else if (chatMessage.getMessageStatus() == Status.SENT) {
                viewHolder2.messageStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_single_tick));
            }


        }
        return rowView;
    }


    /**
     * Holder for SELF rows, cached in the row view's tag.
     */
    private class ViewHolder1 {
        public TextView messageTextView, time_text, sender, time_text1;
        public RelativeLayout chat1;
    }

    /**
     * Holder for OTHER rows, cached in the tag the same way.
     */
    private class ViewHolder2 {
        public TextView messageTextView, timeTextView, timeTextView1, message_name;
        public ImageView messageStatus;
        public RelativeLayout chat2;
    }


}
