/*
 * Turns a list of chat messages into list rows of three kinds: time separators, incoming messages
 * and outgoing messages. setList copies the caller's messages into the adapter's list, adding
 * separator rows, and stores the avatar address used for outgoing rows. getItemViewType derives
 * each row's kind from the message face. getView inflates or reuses the matching layout and caches
 * its child views in one of three holder classes kept as the view tag. One shared helper binds the
 * content for both message directions, while send-state indicators exist only on outgoing rows.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.model.Message;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.hive.util.TimeUtil;
import com.talmevan.ImageLoader2;

import java.util.List;

public class ComplainAdapter extends NiftyListAdapter<Message> {
    /**
     * Row kinds returned by getItemViewType; they must stay within 0..2 because getViewTypeCount
     * reports 3 and a list view requires view types below that count.
     */
    public static final int TYPE_TIME = 0;
    public static final int TYPE_IN = 1;
    public static final int TYPE_OUT = 2;
    /**
     * Avatar address loaded into every outgoing row; setList sets it and getView reads it.
     */
    private String outHeader;
    private int messageMaxWidth;
    private float density;

    public ComplainAdapter(Activity context) {
        super(context);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        density = context.getResources().getDisplayMetrics().density;
        // Caps message bubbles at screen width minus 120 dp; for example, a 1080 px wide screen at
        // density 3 gives 1080 - 360 = 720 px.
        messageMaxWidth = (int) (width - 120 * density);
    }

    /**
     * Replaces the list, inserting a time row before every fifth message.
     */
    public void setList(List<Message> items, String outHeader) {
        // Clears the existing rows first, so a second call replaces the list rather than appending
        // to it.
        getList().clear();
        this.outHeader = outHeader;

        for (int i = 0; i < items.size(); i++) {
            // Skipping index 0 keeps the list from starting with a separator; with 12 messages,
            // separators go before indexes 5 and 10, giving 14 rows.
            if (i % 5 == 0 && i != 0) {
                Message msg = new Message();
                // The separator takes the sent time of the message it precedes and carries no
                // other content.
                msg.sentTime = items.get(i).sentTime;
                msg.face = Message.Face.SHOWTIME;
                getList().add(msg);
            }
            getList().add(items.get(i));
        }

        // Tells the list view to rebind after the rows changed; without it the old rows stay on
        // screen.
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, so a recycled view
        // is only handed back to a row of the same kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Message msg = getList().get(position);
        // Any face other than INCOMING or OUTGOING, including the SHOWTIME separators built in
        // setList, falls through to TYPE_TIME.
        return msg.face == Message.Face.INCOMING ? TYPE_IN : msg.face == Message.Face.OUTGOING ? TYPE_OUT : TYPE_TIME;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderTime holderTime = null;
        ViewHolderIn holderIn = null;
        ViewHolderOut holderOut = null;
        int type = getItemViewType(position);
        // A view is inflated only when the list view has nothing to recycle; the matching holder
        // is attached with setTag so later binds skip the findViewById lookups.
        if (convertView == null) {
            switch (type) {
                case TYPE_TIME:
                    holderTime = new ViewHolderTime();
                    convertView = getInflater().inflate(R.layout.item_chat_time, null);
                    holderTime.tvChatTime = (TextView) convertView.findViewById(R.id.tvChatTime);
                    convertView.setTag(holderTime);
                    break;
                case TYPE_IN:
                    holderIn = new ViewHolderIn();
                    convertView = getInflater().inflate(R.layout.item_chat_in, null);
                    holderIn.ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
                    holderIn.ivVoiceIcon = (ImageView) convertView.findViewById(R.id.ivVoiceIcon);
                    holderIn.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
                    holderIn.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
                    holderIn.tvVoiceLength = (TextView) convertView.findViewById(R.id.tvVoiceLength);
                    holderIn.flPlayVoice = (FrameLayout) convertView.findViewById(R.id.flPlayVoice);
                    holderIn.pbDownloadVoice = (ProgressBar) convertView.findViewById(R.id.pbDownloadVoice);
                    // The width cap is applied once at inflation and stays in force while the view
                    // is reused.
                    holderIn.tvMessage.setMaxWidth(messageMaxWidth);
                    convertView.setTag(holderIn);
                    break;
                case TYPE_OUT:
                    holderOut = new ViewHolderOut();
                    convertView = getInflater().inflate(R.layout.item_chat_out, null);
                    holderOut.ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
                    holderOut.ivVoiceIcon = (ImageView) convertView.findViewById(R.id.ivVoiceIcon);
                    holderOut.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
                    holderOut.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
                    holderOut.tvVoiceLength = (TextView) convertView.findViewById(R.id.tvVoiceLength);
                    holderOut.flPlayVoice = (FrameLayout) convertView.findViewById(R.id.flPlayVoice);
                    holderOut.ivSendError = (ImageView) convertView.findViewById(R.id.ivSendError);
                    holderOut.pbSending = (ProgressBar) convertView.findViewById(R.id.pbSending);
                    holderOut.pbDownloadVoice = (ProgressBar) convertView.findViewById(R.id.pbDownloadVoice);
                    holderOut.tvMessage.setMaxWidth(messageMaxWidth);
                    convertView.setTag(holderOut);
                    break;
            }
        } else {
            // The recycled view came from a row of the same type, so its tag is the holder class
            // matching this case.
            switch (type) {
                case TYPE_TIME:
                    holderTime = (ViewHolderTime) convertView.getTag();
                    break;
                case TYPE_IN:
                    holderIn = (ViewHolderIn) convertView.getTag();
                    break;
                case TYPE_OUT:
                    holderOut = (ViewHolderOut) convertView.getTag();
                    break;
            }
        }

        Message message = getList().get(position);
        switch (type) {
            case TYPE_TIME:
                holderTime.tvChatTime.setText(TimeUtil.getTime(Long.valueOf(message.sentTime)));
                break;
            case TYPE_IN:
                // Incoming rows show a fixed drawable as the avatar instead of loading one.
                holderIn.ivHeader.setImageResource(R.drawable.tousu_icon);
                loadBothInAndOutData(message, holderIn.ivPicture, holderIn.ivVoiceIcon, holderIn.tvMessage, holderIn.tvVoiceLength);
                break;
            case TYPE_OUT:
                ImageLoader2.loadRemote(outHeader, holderOut.ivHeader);
                loadBothInAndOutData(message, holderOut.ivPicture, holderOut.ivVoiceIcon, holderOut.tvMessage, holderOut.tvVoiceLength);
                // For SENDING only the spinner shows, for SEND_ERROR only the error icon, and for
                // any other state both are hidden; each branch sets both views because a recycled
                // row may still show the previous message's state.
                if (message.sendSate == Message.SendSate.SENDING) {
                    holderOut.ivSendError.setVisibility(View.GONE);
                    holderOut.pbSending.setVisibility(View.VISIBLE);
                } else if (message.sendSate == Message.SendSate.SEND_ERROR) {
                    holderOut.ivSendError.setVisibility(View.VISIBLE);
                    holderOut.pbSending.setVisibility(View.GONE);
                } else {
                    holderOut.ivSendError.setVisibility(View.GONE);
                    holderOut.pbSending.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }


    /**
     * Shared by incoming and outgoing rows: for TEXT content it shows the text view with the
     * message body and hides the picture, voice icon and voice length views.
     */
    private void loadBothInAndOutData(Message message, ImageView ivPicture, ImageView ivVoiceIcon, TextView tvText, TextView tvLen) {
        switch (message.contentType) {
            case TEXT:
                ivPicture.setVisibility(View.GONE);
                ivVoiceIcon.setVisibility(View.GONE);
                tvText.setVisibility(View.VISIBLE);
                tvLen.setVisibility(View.GONE);
                tvText.setText(message.content);
                break;
        }
    }

    /**
     * Holders cache the child views of each row kind; the outgoing holder adds the send-error icon
     * and sending spinner to the fields of the incoming one.
     */
    static class ViewHolderTime {
        TextView tvChatTime;
    }

    static class ViewHolderIn {
        ImageView ivHeader;
        ImageView ivVoiceIcon;
        ImageView ivPicture;
        TextView tvMessage;
        TextView tvVoiceLength;
        FrameLayout flPlayVoice;
        ProgressBar pbDownloadVoice;
    }

    static class ViewHolderOut {
        ImageView ivHeader;
        ImageView ivVoiceIcon;
        ImageView ivPicture;
        TextView tvMessage;
        TextView tvVoiceLength;
        FrameLayout flPlayVoice;
        ProgressBar pbDownloadVoice;
        ImageView ivSendError;
        ProgressBar pbSending;
    }
}
