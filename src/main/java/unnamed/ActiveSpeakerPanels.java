/*
 * Replaces the avatar ImageView inside a SibarugaActiveSpeakerPanel with a ChannelAvatarView.
 * replaceAvatarView finds the panel with findSpeakerPanel and retries later if there is none yet.
 * It then records the panel in panelRef and reads and rewrites the panel's field k by reflection.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dk.galbemex.gui.SibarugaActiveSpeakerPanel;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public abstract class ActiveSpeakerPanels {

  /**
   * Weak, so this static does not keep the panel alive; get() may return null.
   */
  public static WeakReference<SibarugaActiveSpeakerPanel> panelRef =
    new WeakReference<>(null);

  /**
   * Depth-first search in child order: the root itself is checked first, and null means no panel
   * exists anywhere below it.
   */
  public static SibarugaActiveSpeakerPanel findSpeakerPanel(View root) {
    if (root instanceof SibarugaActiveSpeakerPanel) {
      return (SibarugaActiveSpeakerPanel) root;
    }

    if (root instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) root;
      for (int i = 0; i < group.getChildCount(); i++) {
        SibarugaActiveSpeakerPanel panel = findSpeakerPanel(group.getChildAt(i));
        if (panel != null) return panel;
      }
    }
    return null;
  }

  public static void replaceAvatarView(View view) {
    SibarugaActiveSpeakerPanel panel = findSpeakerPanel(view);
    if (panel == null) {
      // No panel yet, so this tries again through DelayedViewUpdate 500 ms later on the same view.
      view.postDelayed(new DelayedViewUpdate(view, 1), 500);
      return;
    }

    panelRef = new WeakReference<>(panel);

    try {
      Field avatarField = SibarugaActiveSpeakerPanel.class.getDeclaredField("k");
      avatarField.setAccessible(true);

      Object avatarObj = avatarField.get(panel);

      // The avatar was already replaced, so a repeated call leaves the panel as it is.
      if (avatarObj instanceof ChannelAvatarView) {
        return;
      }

      if (!(avatarObj instanceof ImageView)) {
        return;
      }

      ImageView oldAvatar = (ImageView) avatarObj;
      ViewGroup parent = (ViewGroup) oldAvatar.getParent();
      if (parent == null) return;

      int index = parent.indexOfChild(oldAvatar);
      ViewGroup.LayoutParams lp = oldAvatar.getLayoutParams();

      ChannelAvatarView newAvatar =
        new ChannelAvatarView(oldAvatar.getContext());

      newAvatar.setLayoutParams(lp);
      newAvatar.setScaleType(oldAvatar.getScaleType());
      newAvatar.setVisibility(oldAvatar.getVisibility());
      newAvatar.setContentDescription(oldAvatar.getContentDescription());

      // Reinserting at the old index with the old layout params keeps the avatar's position among
      // its siblings.
      parent.removeViewAt(index);
      parent.addView(newAvatar, index, lp);

      // Writing the field back makes the panel's own reference point at the new view instead of
      // the detached one.
      avatarField.set(panel, newAvatar);
    } catch (Exception ignored) {
      // Reflection failures leave the panel unchanged.
    }
  }

}
