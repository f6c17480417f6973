/*
 * Click handler with two behaviours picked by mode, reusing its fields for each. Mode 0, from the
 * channel-drawer constructor, asks for confirmation before removing a channel's logo. Any other
 * mode, from the text-message constructor, sends the typed private message to the receiver user
 * and records it in that user's history. In mode 0 userId holds the channel ID and extra the
 * channel key; in mode 1 extra holds the TeamTalkBase client.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaDrawerChannelListView;
import dk.galbemex.gui.TextMessageActivity;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Calendar;
import java.util.Vector;

public final class MultiActionClickListener implements View.OnClickListener {
   public final int mode;
   public final KeyEvent.Callback target;
   public final KeyEvent.Callback input;
   public final Object payload;
   public final int userId;
   public final Object extra;

   public MultiActionClickListener(int channelId, Channel channel, MainActivity activity, SibarugaDrawerChannelListView listView, String channelKey) {
      this.mode = 0;
      this.target = listView;
      this.input = activity;
      this.payload = channel;
      this.userId = channelId;
      this.extra = channelKey;
   }

   public MultiActionClickListener(TextMessageActivity activity, EditText edit, ChatHost messageList, TeamTalkBase adapter, int receiver) {
      this.mode = 1;
      this.target = activity;
      this.input = edit;
      this.payload = messageList;
      this.extra = adapter;
      this.userId = receiver;
   }

   @Override
   public final void onClick(View view) {
     String channelKey;
     ClientEvent event;
     switch (this.mode) {
         case 0:
            SibarugaDrawerChannelListView listView = (SibarugaDrawerChannelListView) this.target;
            MainActivity mainActivity = (MainActivity) this.input;
            Channel channel = (Channel) this.payload;
            int channelId = this.userId;
            channelKey = (String) this.extra;

            ConcurrentHashMap controls = SibarugaDrawerChannelListView.channelControls;

            // The negative button has no listener, so it only dismisses the dialog; the removal
            // happens in ChannelLogoDeleteListener, which gets the list view, channel ID and key.
            new AlertDialog.Builder(mainActivity)
                    .setTitle("Hapus Logo Channel")
                    .setMessage("Logo channel " + channel.szName + " akan dihapus.")
                    .setPositiveButton("HAPUS", new ChannelLogoDeleteListener(listView, channelId, channelKey))
                    .setNegativeButton("BATAL", null)
                    .show();
            return;
         default:
            TextMessageActivity activity = (TextMessageActivity) this.target;
            EditText edit = (EditText) this.input;
            ChatHost messageList = (ChatHost) this.payload;
            TeamTalkBase adapter = (TeamTalkBase) this.extra;
            int receiver = this.userId;

            String msg = edit.getText().toString();
            // An empty input does nothing: no event is built and the field is left as is.
            if (!msg.isEmpty()) {
                User user = (User)messageList.usersById.get(adapter.getMyUserID());
                String displayName = MicGainConverter.getDisplayName(activity.getBaseContext(), user);
                // The event carries message type 1, channel 0, the own user ID as sender and
                // receiver as target, dated now and labelled with the sender's display name.
                event = new ClientEvent(0);
                event.senderName = "";
                event.time = Calendar.getInstance().getTime();
                event.senderName = displayName;
                event.nMsgType = 1;
                event.nChannelID = 0;
                event.nFromUserID = adapter.getMyUserID();
                event.nToUserID = receiver;
                event.szMessage = msg;
                boolean sent = true;

                // Long messages are sent as several parts; all of them must succeed.
                for(ClientEvent part : (Vector<ClientEvent>) event.split()) {
                  // Once one part fails, sent stays false and the && skips sending the remaining
                  // parts, yet every part is still added to the history. Example: three parts
                  // where the second returns 0: part one is sent, part two fails, part three is
                  // never sent, and all three are listed.
                  if (sent && adapter.doTextMessage(part) > 0) {
                     sent = true;
                  } else {
                     sent = false;
                  }

                   messageList.getUserMessages(receiver).add(part);
                }

                 ClientEvent.normalizeHistory(messageList.getUserMessages(receiver));
                // On success the input is cleared and the list refreshed, and the pending task is
                // removed before updateView(false) runs; on failure a toast is shown and the text
                // stays in the field.
                if (sent) {
                   edit.setText("");
                   activity.messageAdapter.notifyDataSetChanged();
                   activity.handler.removeCallbacks(activity.pendingTask);
                   activity.updateView(false);
                } else {
                   Toast.makeText(activity, R.string.err_send_text_message, Toast.LENGTH_LONG).show();
                }
            }
            return;
      }
   }
}
