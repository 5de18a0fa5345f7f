/*
 * Renders chat events as list rows, reusing inflated rows through a ChatCell holder kept in each
 * row's tag. For each position, getView fills in the username, a relative timestamp from
 * getDateTextForChat, the message, a posted image, and the sender's icon. The posted image is
 * either loaded with Picasso from a server path or shown from a local bitmap. Delete and icon taps
 * go to the public chatListener, and rows bound while it is null get no handlers of their own for
 * them. Tapping the row itself broadcasts a FULL_SCREEN_IMAGE intent through the application
 * context.
 */
package com.fennenia.yoddle.array_adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevan.lib.ui.CustomImageButton;
import com.squareup.picasso.Picasso;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.managers.ContentManager;
import com.fennenia.yoddle.models.YoddleChatEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChatCellArrayAdapter extends ArrayAdapter<YoddleChatEvent> 
{    
    /**
     * View holder: child views are looked up once per inflated row and kept in the row's tag, so
     * recycled rows skip findViewById.
     */
    static class ChatCell {
        TextView    usernameTextView;
        TextView    timestampTextView;
        TextView    messageEditText;
        ImageView   iconImageView;
        ImageView   postedImageView;
        CustomImageButton cancelBtn;
    }

    
    private Context                 context;
    private int                     layoutResourceId;
    /**
     * getView indexes this list directly by position, so it must hold at least as many entries as
     * the adapter reports.
     */
    private ArrayList<YoddleChatEvent> data;

    /* Callbacks for deleting a chat and opening a user's Yofile */
    public  ChatAdapterListener     chatListener;
    /**
     * Implemented by the host screen: deleteChat receives the whole event, while openYoFile
     * receives only the user id, and only ids above zero.
     */
    public interface ChatAdapterListener {
        public void                 deleteChat(YoddleChatEvent chatEvent);
        public void                 openYoFile(int userID);
    }

    
    public ChatCellArrayAdapter(Context context, int layoutResourceId, ArrayList<YoddleChatEvent> data) {
        super(context, layoutResourceId, data);
        this.context  = context;
        this.layoutResourceId = layoutResourceId;
        this.data     = data;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View                    row  = convertView;
        final ChatCell          cell;

        if(row == null)
        {
            // A null convertView means there is no row to recycle, so one is inflated and its
            // child views are cached; the context must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row    = inflater.inflate(layoutResourceId, parent, false);          
            cell   = new ChatCell();
            cell.usernameTextView  = row.findViewById(R.id.cell_chat_usernameTextView);
            cell.timestampTextView = row.findViewById(R.id.cell_chat_timestampTextView);
            cell.messageEditText   = row.findViewById(R.id.cell_chat_messageEditText);
            cell.iconImageView     = row.findViewById(R.id.cell_chat_iconImageView);
            cell.postedImageView   = row.findViewById(R.id.cell_chat_postedImageView);
            cell.cancelBtn         = row.findViewById(R.id.cell_chat_cancelBtn);
            
            row.setTag(cell);
        }
        
        else {
            // For a recycled row, the holder stored when it was first inflated is reused, so every
            // view below must be reset for this position.
            cell = (ChatCell)row.getTag();         
        }

        final YoddleChatEvent chatEventToDisplay = data.get(position);

        if (chatEventToDisplay != null) {

            // Visibility is set in both branches so that a recycled row never keeps the delete
            // button of a chat it showed earlier.
            if (ContentManager.getInstance().canDeleteChat(chatEventToDisplay.event_id)) {
                cell.cancelBtn.setVisibility(View.VISIBLE);
            }
            else {
                cell.cancelBtn.setVisibility(View.GONE);
            }

            cell.usernameTextView.setText(chatEventToDisplay.username);
            // epoch is in seconds; multiplying by a long literal turns it into milliseconds in
            // long arithmetic before it is compared with the current time.
            cell.timestampTextView.setText(getDateTextForChat(chatEventToDisplay.epoch * 1000L));
            cell.messageEditText.setText(chatEventToDisplay.message);

            // The chat has been posted so we have the image_path
            if ((chatEventToDisplay.image_path != null) && !chatEventToDisplay.image_path.equals("")) {
                // Server images are addressed by appending the relative image_path to a fixed base
                // URL; if the load fails, the user placeholder drawable is shown.
                String finalPath = "http://203.0.113.10/Yoddle/" + chatEventToDisplay.image_path;
                Picasso.with(context).load(finalPath).error(R.drawable.icon_user_placeholder).into(cell.postedImageView);
                cell.postedImageView.setVisibility(View.VISIBLE);
            }
            // We have a local image
            else if (chatEventToDisplay.isChatEditable && (chatEventToDisplay.localImage != null)) {
                // A recycled row drops a photo load still pending for the chat it showed before.
                Picasso.with(context).cancelRequest(cell.postedImageView);
                cell.postedImageView.setImageBitmap(chatEventToDisplay.localImage);
                cell.postedImageView.setVisibility(View.VISIBLE);
            }
            // No image at all
            else {
                cell.postedImageView.setVisibility(View.GONE);
            }

            // The sender icon is loaded only when the user data carries a non-empty profile image
            // path; otherwise the placeholder is shown.
            if ((chatEventToDisplay.userData != null) && (chatEventToDisplay.userData.getProfileImage() != null) && (!chatEventToDisplay.userData.getProfileImage().equals(""))) {
                String finalPath = chatEventToDisplay.userData.getProfileImage();
                // Paths containing "facebook" are used as full URLs; any other value is treated as
                // relative to the same base URL as posted images.
                if (finalPath.contains("facebook")) {
                    Picasso.with(context).load(finalPath).placeholder(R.drawable.icon_user_placeholder).into(cell.iconImageView);
                }
                else {
                    Picasso.with(context).load("http://203.0.113.10/Yoddle/" + finalPath).placeholder(R.drawable.icon_user_placeholder).into(cell.iconImageView);
                }
            }
            else {
                // A recycled row drops a load still pending for the user it showed before.
                Picasso.with(context).cancelRequest(cell.iconImageView);
                cell.iconImageView.setImageResource(R.drawable.icon_user_placeholder);
            }
            cell.timestampTextView.setVisibility(View.VISIBLE);

            // Set cancel button and user icon actions
            if (this.chatListener != null) {
                cell.cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatListener.deleteChat(chatEventToDisplay);
                    }
                });
                cell.iconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // chatListener is checked again at tap time because it is public and may
                        // have been cleared after the row was bound; user ids of zero or below
                        // open nothing.
                        if (chatListener != null && chatEventToDisplay.user_id > 0) {
                            chatListener.openYoFile(chatEventToDisplay.user_id);
                        }
                    }
                });
            }
        }

        // Tapping a chat row asks for its image to be shown full screen
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Broadcast a request to open the full screen image
                Intent intent = new Intent();
                intent.setAction("FULL_SCREEN_IMAGE");
                // Both extras are sent as they are, so for a chat without a posted image they may
                // be null or empty.
                intent.putExtra("FULL_SCREEN_IMAGE_URL", chatEventToDisplay.image_path);
                intent.putExtra("FULL_SCREEN_IMAGE_ID", chatEventToDisplay.image_id);
                // The broadcast is sent through the application-wide context from MyApp, not
                // through the adapter's context.
                MyApp.getContext().sendBroadcast(intent);
            }
        });

        return row;
    }

    
    /**
     * Turns a millisecond timestamp into relative text: under a minute, whole minutes, whole
     * hours, or, after a day, an absolute local date and time. Timestamps in the future are
     * clamped to zero seconds, so they read "< 1 minute ago".
     */
    public static String getDateTextForChat(long timestampMili) {
        Date current = new Date();
        Date dateToCompare = new Date(timestampMili);

        // The difference in whole seconds, truncated by integer division; for example, a timestamp
        // 150500 ms old gives 150.
        long timeDiff = (current.getTime() - dateToCompare.getTime())/1000;
        if (timeDiff < 0) {timeDiff = 0;}

        String finalText = "";

        if (timeDiff < (60)){
            finalText += "< 1 minute ago";
        }
        else if (timeDiff < (60*60)){

            // One minute
            if ((timeDiff >= (60)) && (timeDiff < (60*2))) {
                finalText += "1 minute ago";
            }
            else {
                // Integer division floors the value: 150 seconds gives 150/60 = 2, so "2 minutes
                // ago", and 3599 gives 59.
                finalText += (timeDiff/(60)) + " minutes ago";
            }
        }
        else if (timeDiff < (24*60*60)){

            // One hour
            if ((timeDiff >= (60*60)) && (timeDiff < (60*60*2))) {
                finalText += "1 hour ago";
            }
            else {
                // 7300 seconds gives 7300/3600 = 2, so "2 hours ago"; the largest value reaching
                // here, 86399, gives 23.
                finalText += (timeDiff/(60*60)) + " hours ago";
            }
        }
        else {

            // Locale.US keeps the AM/PM markers in English, so the replace calls below can
            // lowercase them to am and pm.
            SimpleDateFormat formatter = new SimpleDateFormat("h:mma | MM/dd/yy", Locale.US);

            // Format in the device's local time zone.
            formatter.setTimeZone(TimeZone.getDefault());
            finalText = formatter.format(dateToCompare);
            finalText = finalText.replace("AM", "am");
            finalText = finalText.replace("PM", "pm");
        }

        return finalText;
    }
}
