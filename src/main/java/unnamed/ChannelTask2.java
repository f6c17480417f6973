/*
 * Runs one of five jobs picked by kind, and target, id, sequence and payload have different types
 * in each. Kind 0 undoes a failed channel policy change. Kind 1 fetches a presentation off the
 * main thread and posts a kind 2 task, which applies its background, active-speaker banner and
 * notice. Kind 3 times out a reaction authorization, and any other kind plays a raw PCM file.
 * Kinds 0, 2 and 3 compare a stored request id or generation with the target's current value, so a
 * task for superseded work does nothing.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.latimjong.tt5.R;

import dk.galbemex.backend.SibarugaTeamTalkService;
import dk.galbemex.gui.ChannelPropActivity;
import dk.galbemex.gui.SibarugaPresentationLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public final class ChannelTask2 implements Runnable {
   /**
    * Selects the branch in run; each branch casts target and payload to its own types, so a
    * mismatched kind fails with ClassCastException.
    */
   public final int kind;
   public final Object target;
   public final int id;
   public final int sequence;
   public final Object payload;

   public ChannelTask2(Object target, int id, int sequence, Object payload, int kind) {
      this.kind = kind;
      this.target = target;
      this.id = id;
      this.sequence = sequence;
      this.payload = payload;
   }

   /**
    * Assigns the fields exactly as the other constructor does; only the parameter order differs,
    * with payload second.
    */
   public ChannelTask2(Object target, Object payload, int id, int sequence, int kind) {
      this.kind = kind;
      this.target = target;
      this.id = id;
      this.sequence = sequence;
      this.payload = payload;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            // Policy update failed: restore the last known state and reconcile in the background.
            ChannelPropActivity activity = (ChannelPropActivity)this.target;
            int requestId = this.id;
            int targetId = this.sequence;
            String policy = (String)this.payload;
            // A newer request replaces pendingPolicyRequest, so a failure for an older request, or
            // one arriving after the activity began finishing, changes nothing.
            if (!activity.isFinishing() && requestId == activity.pendingPolicyRequest) {
               activity.pendingPolicyRequest = 0;
               // Restores full opacity on the policy view and re-applies currentPolicy if one is
               // held.
               if (activity.policyView != null) {
                  activity.policyView.setAlpha(1.0F);
               }

               if (activity.currentPolicy != null) {
                  activity.applyPolicy(activity.currentPolicy);
               }

               // After the toast, a ChannelPropTask of kind 2 with the target id and the attempted
               // policy is started on its own named thread.
               Toast.makeText(activity, "Gagal memperbarui kebijakan CH", Toast.LENGTH_LONG).show();
               (new Thread(new ChannelPropTask(activity, targetId, policy, 2), "sibaruga-channel-policy-reconcile")).start();
            }

            return;
         }
         case 1: {
            // Fetches the presentation off the main thread and hands it back to the layout.
            SibarugaPresentationLayout layout = (SibarugaPresentationLayout)this.target;
            String serverKey = (String)this.payload;
            int channelId = this.id;
            int generation = this.sequence;

            // Any exception from resolving or fetching is swallowed, so a failed fetch leaves the
            // layout unchanged and is not retried.
            try {
               int serverId = layout.resolveServerId(serverKey);
               // With a server id of zero or less, nothing is fetched or posted.
               if (serverId > 0) {
                  ChannelPropResult presentation = SibarugaApi.fetchPresentation(serverId, channelId, serverKey);
                  // Posted with generation and channel id in the opposite slots from this task's,
                  // matching what kind 2 reads: there id is the generation and sequence is the
                  // channel.
                  layout.mainHandler.post(new ChannelTask2(layout, generation, channelId, presentation, 2));
               }
            } catch (Exception ignored) {
            }

            return;
         }
         case 2: {
            SibarugaPresentationLayout layout = (SibarugaPresentationLayout)this.target;
            int generation = this.id;
            int channelId = this.sequence;
            ChannelPropResult presentation = (ChannelPropResult)this.payload;
            // Ignore results that belong to an older session or another channel.
            if (generation == layout.sessionGeneration && channelId == layout.currentChannelId()) {
               ImageOptions background = (ImageOptions)presentation.background;
               layout.ensureOverlay();
               if (background != null) {
                  int backgroundId = background.id;
                  String label = background.url;
                  // A background whose URL is blank after trimming is handled like a missing one:
                  // the overlay is cleared, lastSpeakerId is reset to -1 and the default drawable
                  // is restored.
                  if (!label.trim().isEmpty()) {
                     // -16777216 is 0xFF000000, opaque black, set as the layout's background while
                     // an image is in use.
                     layout.setBackgroundColor(-16777216);
                     // When the id equals lastSpeakerId and the overlay still has an image, the
                     // loaded image is reused and only the options are re-applied; otherwise a
                     // fresh load is queued. The overlay is shown only if it still has an image
                     // after applyOptions.
                     if (backgroundId == layout.lastSpeakerId && layout.overlay.hasImage()) {
                        layout.overlay.backgroundId = backgroundId;
                        layout.overlay.applyOptions(background);
                        if (layout.overlay.hasImage()) {
                           layout.overlay.setVisibility(View.VISIBLE);
                           layout.overlay.invalidate();
                        }
                     } else {
                        int imageId = background.id;
                        label = label.trim();
                        int currentGeneration = layout.sessionGeneration;
                        // The load is queued only while the executor exists and is not shut down;
                        // otherwise this update shows no new image. The task gets the trimmed URL
                        // and the sessionGeneration current at this moment.
                        if (layout.executor != null && !layout.executor.isShutdown()) {
                           layout.executor.execute(new BitmapLoadTask(layout, label, currentGeneration, imageId, background));
                        }
                     }
                  } else {
                     layout.lastSpeakerId = -1;
                     layout.overlay.clear();
                     layout.setBackgroundResource(R.drawable.sibaruga_main_bg);
                  }
               } else {
                  layout.lastSpeakerId = -1;
                  layout.overlay.clear();
                  layout.setBackgroundResource(R.drawable.sibaruga_main_bg);
               }

               TextHolder speaker = (TextHolder)presentation.speaker;
               layout.ensureActiveSpeakerPanel();
               if (layout.activeSpeakerText != null && layout.activeSpeakerFrame != null) {
                  String speakerName;
                  // A missing speaker, or a name that is blank after trimming, resets the panel.
                  if (speaker != null) {
                     speakerName = speaker.text.trim();
                  } else {
                     speakerName = "";
                  }

                  if (speakerName.isEmpty()) {
                     layout.resetSpeakerPanel();
                  } else {
                     update: {
                        // Leave an already running slide for the same name alone.
                        if (speakerName.equals(layout.activeSpeakerName)) {
                           ValueAnimator animator = layout.slideAnimator;
                           if (animator != null && animator.isRunning() && layout.activeSpeakerFrame.getVisibility() == View.VISIBLE) {
                              break update;
                           }
                        }

                        // Restarting the banner: the running animator is cancelled, stripped of
                        // listeners and dropped before the new name is set, the text is moved back
                        // to offset 0 and the frame is shown; then BackgroundLoadTask kind 21 with
                        // the name is posted to the frame.
                        if (layout.activeSpeakerText != null && layout.activeSpeakerFrame != null) {
                           ValueAnimator running = layout.slideAnimator;
                           if (running != null) {
                              running.cancel();
                              layout.slideAnimator.removeAllUpdateListeners();
                              layout.slideAnimator = null;
                           }

                           layout.activeSpeakerName = speakerName;
                           layout.activeSpeakerText.setText(speakerName);
                           layout.activeSpeakerText.setTranslationX(0.0F);
                           layout.activeSpeakerFrame.setVisibility(View.VISIBLE);
                           layout.activeSpeakerFrame.post(new BackgroundLoadTask(layout, 21, speakerName));
                        }
                     }
                  }
               }

               BitmapResult notice = (BitmapResult)presentation.notice;
               if (notice != null) {
                  String title = (String)notice.title;
                  String message = (String)notice.message;
                  // A notice without a non-blank message counts as no notice and falls through to
                  // removing the pending overlay.
                  if (message != null && !message.trim().isEmpty()) {
                     int noticeId = notice.id;
                     String trimmedTitle;
                     if (title != null) {
                        trimmedTitle = title.trim();
                     } else {
                        trimmedTitle = "";
                     }

                     // The seen key hashes the trimmed title, a newline and the trimmed message. A
                     // positive notice id adds a prefix: id 7 gives "id_7_" plus the hex hash,
                     // while id 0 gives "text_" plus it. Changing the text gives a new key, so the
                     // notice shows again.
                     String hash = Integer.toHexString((trimmedTitle + "\n" + message.trim()).hashCode());
                     String seenKey;
                     if (noticeId > 0) {
                        seenKey = "id_" + noticeId + "_" + hash;
                     } else {
                        seenKey = "text_" + hash;
                     }

                     // Each notice is shown only once.
                     if (!layout.getContext().getSharedPreferences("sibaruga_backend", 0).getBoolean("presentation_seen_" + seenKey, false)) {
                        // Any overlay still held in pendingView is removed before the new one is
                        // added.
                        layout.removePendingView();
                        View overlayView = LayoutInflater.from(layout.getContext()).inflate(R.layout.sibaruga_presentation_overlay, layout, false);
                        View card = overlayView.findViewById(R.id.sibaruga_overlay_card);
                        TextView titleView = (TextView)overlayView.findViewById(R.id.sibaruga_overlay_title);
                        TextView messageView = (TextView)overlayView.findViewById(R.id.sibaruga_overlay_message);
                        TextView closeView = (TextView)overlayView.findViewById(R.id.sibaruga_overlay_close);
                        String shownTitle;
                        if (title != null && !title.trim().isEmpty()) {
                           shownTitle = title.trim();
                        } else {
                           shownTitle = "SIBARUGA";
                        }

                        titleView.setText(shownTitle);
                        messageView.setText(message.trim());
                        closeView.setOnClickListener(new PresentationClickListener(layout, 1));
                        // The root takes no clicks while the card does, so taps outside the card
                        // are not consumed by the overlay.
                        overlayView.setClickable(false);
                        card.setClickable(true);
                        layout.pendingView = overlayView;
                        // The two -1 values are MATCH_PARENT, so the overlay covers the whole
                        // layout.
                        layout.addView(overlayView, new FrameLayout.LayoutParams(-1, -1));
                        // The notice is marked seen when it is shown, not when it is closed.
                        layout.getContext().getSharedPreferences("sibaruga_backend", 0).edit().putBoolean("presentation_seen_" + seenKey, true).apply();
                        // Schedules BackgroundLoadTask kind 20 for this overlay after the notice's
                        // duration in seconds, never less than 3: a duration of 10 gives 10000 ms,
                        // and a duration of 0 or 2 gives 3000 ms.
                        layout.mainHandler.postDelayed(new BackgroundLoadTask(layout, 20, overlayView), (long)Math.max(3, notice.duration) * 1000L);
                     }

                     // Returning here skips removePendingView, so a valid notice that was already
                     // seen leaves any current overlay in place.
                     return;
                  }
               }

               layout.removePendingView();
            }

            return;
         }
         case 3: {
            // Reaction authorization timed out.
            ReactionDispatcher dispatcher = (ReactionDispatcher)this.target;
            int generation = this.id;
            int sequence = this.sequence;
            ReactionCallback callback = (ReactionCallback)this.payload;
            // Each new request increments the dispatcher's sequence, so only the timeout armed for
            // the current request, in the same generation and while still active, reports.
            // Clearing active lets the next click start a request.
            if (generation == dispatcher.generation && sequence == dispatcher.sequence && dispatcher.active) {
               dispatcher.active = false;
               callback.onResult("", "Pengesahan reaksi terlalu lama. Coba lagi sebentar.");
            }

            return;
         }
         default: {
            // Plays a raw PCM file locally, then deletes it.
            SibarugaTeamTalkService service = (SibarugaTeamTalkService)this.target;
            File file = (File)this.payload;
            int sampleRate = this.id;
            int channels = this.sequence;
            // A null or missing file only clears uploadPending; the cleanup block below is not
            // reached.
            if (file != null && file.exists()) {
               AudioTrack track = null;

               try {
                  // After 140 ms the playback is dropped if uploadPending was cleared in the
                  // meantime; this return still runs the finally block, which deletes the file.
                  Thread.sleep(140L);
                  if (!service.uploadPending) {
                     return;
                  }

                  // Channel mask 12 is stereo output and 4 is mono; encoding 2 is 16-bit PCM, so
                  // the file must hold raw 16-bit samples at sampleRate.
                  int channelMask = channels == 2 ? 12 : 4;
                  int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, 2);
                  // The buffer is at least 32768 bytes and is also used for reading. A minimum
                  // size of 7680 gives 32768, 65536 stays 65536, and an error result of zero or
                  // less falls back to 32768.
                  int bufferSize = Math.max(minBufferSize > 0 ? minBufferSize : 32768, 32768);
                  AudioAttributes attributes = (new AudioAttributes.Builder()).setUsage(1).setContentType(1).build();
                  AudioFormat format = (new AudioFormat.Builder()).setEncoding(2).setSampleRate(sampleRate).setChannelMask(channelMask)
                     .build();
                  // Mode 1 streams data through write calls, and session id 0 lets the system
                  // generate one. Any state other than 1 (initialized) throws into the general
                  // catch below.
                  track = new AudioTrack(attributes, format, bufferSize, 1, 0);
                  if (track.getState() != 1) {
                     throw new IllegalStateException("AudioTrack init failed");
                  }

                  track.setVolume(AudioTrack.getMaxVolume());
                  // Publishing the track on the service lets other code take over: once
                  // service.audioTrack points elsewhere, the read loop stops.
                  service.audioTrack = track;
                  track.play();
                  byte[] buffer = new byte[bufferSize];

                  try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file), bufferSize)) {
                     while (true) {
                        int read = stream.read(buffer);
                        // Stops at end of file, when the service's track has been replaced, or
                        // when the thread is interrupted.
                        if (read <= 0 || service.audioTrack != track || Thread.currentThread().isInterrupted()) {
                           break;
                        }

                        // The level is updated from each chunk before it is written.
                        service.updateAudioLevel(buffer, read);

                        int written;
                        // write may accept only part of the chunk, so the offset advances by what
                        // was written; a result of zero or less drops the rest of this chunk, and
                        // the next read follows.
                        for (int offset = 0; offset < read; offset += written) {
                           written = track.write(buffer, offset, read - offset);
                           if (written <= 0) {
                              break;
                           }
                        }
                     }
                  }

                  try {
                     track.stop();
                  } catch (Exception ignored) {
                  }

                  Log.i("SIBARUGA_AUDIO_TEST", "local playback complete");
               } catch (InterruptedException e) {
                  // Restores the interrupt flag that was cleared when sleep threw.
                  Thread.currentThread().interrupt();
               } catch (Exception e) {
                  Log.w("SIBARUGA_AUDIO_TEST", "local playback failed", e);
               } finally {
                  // Runs on every path after the file check, including the early return. Flags and
                  // level are reset, and the service's track is cleared only if it is still this
                  // one. The track is flushed and released with errors ignored, and the file is
                  // deleted whether or not it played.
                  service.uploadPending = false;
                  service.audioLevel = 0.0F;
                  service.audioLevelTime = 0L;
                  if (service.audioTrack == track) {
                     service.audioTrack = null;
                  }

                  if (track != null) {
                     try {
                        track.flush();
                     } catch (Exception ignored) {
                     }

                     try {
                        track.release();
                     } catch (Exception ignored) {
                     }
                  }

                  file.delete();
               }
            } else {
               service.uploadPending = false;
            }

            return;
         }
      }
   }
}
