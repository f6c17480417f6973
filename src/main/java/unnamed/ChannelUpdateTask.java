/*
 * Runnable that saves channel properties through SibarugaUtils.updateRunningText and reports back
 * on the activity's UI thread. The call's result, together with the parent ID, goes to a
 * ChannelPropUpdateTask in mode 0. Any exception goes instead to a ChannelSaveErrorToast in mode
 * 1.
 */
package unnamed;

import dk.galbemex.gui.ChannelPropActivity;

public final class ChannelUpdateTask implements Runnable {
   public final ChannelPropActivity activity;
   public final String name;
   public final int channelId;
   public final int parentId;
   public final String password;
   public final boolean isPermanent;
   public final String topic;
   public final String operatorName;
   public final String operatorKey;

   public ChannelUpdateTask(ChannelPropActivity activity, String name, int channelId, int parentId, String password, boolean isPermanent, String topic, String operatorName, String operatorKey) {
      this.activity = activity;
      this.name = name;
      this.channelId = channelId;
      this.parentId = parentId;
      this.password = password;
      this.isPermanent = isPermanent;
      this.topic = topic;
      this.operatorName = operatorName;
      this.operatorKey = operatorKey;
   }

   @Override
   public final void run() {
      final ChannelPropActivity activity = this.activity;
      final String name = this.name;
      final int channelId = this.channelId;
      final int parentId = this.parentId;
      String password = this.password;
      final boolean isPermanent = this.isPermanent;
      final String topic = this.topic;
      String operatorName = this.operatorName;
      String operatorKey = this.operatorKey;

      try {
         // All eight values are passed through unchanged; views are only touched inside the posted
         // tasks, since Android allows view changes only on the UI thread and run() may execute
         // elsewhere.
         final ChannelPropResult result = SibarugaUtils.updateRunningText(
                 name,
                 channelId,
                 parentId,
                 password,
                 isPermanent,
                 topic,
                 operatorName,
                 operatorKey
         );
         activity.runOnUiThread(new ChannelPropUpdateTask(activity, parentId, result, 0));
      } catch (Exception ex) {
         activity.runOnUiThread(new ChannelSaveErrorToast(activity, ex, 1));
      }
   }
}
