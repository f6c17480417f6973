/*
 * Click handler for two panel types, selected by mode. Mode 0 opens the channel dialog, on the
 * active-speaker panel, for the channel whose ID is channelIndex. Any other mode treats the view
 * as the main header and switches to menu item channelIndex unless blockIfTransmitting stops it.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import dk.galbemex.Channel;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaActiveSpeakerPanel;
import dk.galbemex.gui.SibarugaDrawerChannelListView;
import dk.galbemex.gui.SibarugaMainHeader;
import dk.galbemex.gui.SibarugaPresentationLayout;

import java.lang.ref.WeakReference;

public final class PanelClickListener implements View.OnClickListener {
   public final LinearLayout panelView;
   public final int channelIndex;
   public final int mode;

   public PanelClickListener(LinearLayout panelView, int channelIndex, int mode) {
      this.mode = mode;
      this.panelView = panelView;
      this.channelIndex = channelIndex;
   }

   @Override
   public final void onClick(View view) {
      final int mode = this.mode;
      final LinearLayout panelView = this.panelView;
      switch (mode) {
         case 0:
            SibarugaActiveSpeakerPanel panel = (SibarugaActiveSpeakerPanel)panelView;
            WeakReference reference = SibarugaActiveSpeakerPanel.activePanelRef;
            MainActivity act = panel.getMainActivity();
            SibarugaPresentationLayout presLayout = panel.findPresentationLayout();
            // Each step needs the one before it: activity, service, presentation layout, the
            // channel found by ID and the drawer list; if any is missing the click does nothing.
            if (act != null && act.getService() != null) {
               if (presLayout != null) {
                  final Channel channel = (Channel)act.getService().channelsById.get(this.channelIndex);
                  if (channel != null) {
                     // The drawer is inflated before its channel list is read, and the list is
                     // still checked for null afterwards.
                     presLayout.inflateDrawer();
                     final SibarugaDrawerChannelListView drawerList = presLayout.drawerChannelList;
                     if (drawerList != null) {
                        drawerList.showChannelDialog(channel);
                     }
                  }
               }
            }
            break;
         default:
            SibarugaMainHeader header = (SibarugaMainHeader)panelView;
            // When blockIfTransmitting returns true the panel stays in place and no item is
            // selected.
            if (!header.blockIfTransmitting()) {
               header.slideOutPanel();
               header.selectMenuItem(this.channelIndex);
            }
      }
   }
}
