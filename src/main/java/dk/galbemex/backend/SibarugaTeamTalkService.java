/*
 * Records audio to a temporary PCM file while the user transmits in a chosen target channel, then
 * passes that file to a background task. setTransmitState sets the target channel and time limit,
 * and unsubscribes every other user there from voice. onTransmitChanged(true) opens the file,
 * turns on audio block events, starts a capture thread and posts a deadline task.
 * writeCaptureBlock appends blocks under captureLock and counts sample gaps.
 * onTransmitChanged(false) calls finishCapture(true), which closes the file, logs its statistics
 * and queues ChannelTask2. Dropped subscriptions are kept in pendingSubscriptions and restored by
 * flushPendingSubscriptions. Joining a channel yourself queues a ChannelInfoTask built from the
 * stored server id and token.
 */
package dk.galbemex.backend;

import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.latimjong.tt5.R;

import dk.galbemex.AudioBlock;
import dk.galbemex.Channel;
import dk.galbemex.User;
import dk.galbemex.UserAccount;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AccountChecks;
import unnamed.ChannelInfoTask;
import unnamed.ChannelTask2;
import unnamed.AudioCaptureWorker;
import unnamed.ClientEvent;
import unnamed.NamedThreadFactory;
import unnamed.ChatHost;
import unnamed.MicGainConverter;
import unnamed.StringUtils;

public class SibarugaTeamTalkService extends ChatHost {

    public static final int NO_FLAGS = 0;

    private static final String LOG_TAG = "SIBARUGA_AUDIO_TEST";

    /**
     * Volatile because capture, upload and main-thread callbacks all read these flags. captureFull
     * drops every further block until the next capture starts.
     */
    public volatile boolean capturing, captureFull, transmitting;
    /**
     * Guards captureStream, captureFile and the capture counters while a capture is started,
     * written to or finished.
     */
    public final Object captureLock = new Object();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so ChannelTask2 and ChannelInfoTask jobs run one at a time in the order
     * they were queued.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(2));
    /**
     * User IDs whose voice subscription was removed by unsubscribeVoice; flushPendingSubscriptions
     * resubscribes them.
     */
    public final Set<Integer> pendingSubscriptions = Collections.synchronizedSet(new HashSet<>());
    public File captureFile;
    public BufferedOutputStream captureStream;
    public volatile Thread captureThread;
    /**
     * captureLimitSeconds stays between 1 and 60 through setTransmitState. sessionCounter goes up
     * in stopAll and on each own-channel join, and that join's value is handed to ChannelInfoTask.
     */
    public volatile int targetChannelId, captureLimitSeconds = 60, streamId, sessionCounter, gapCount;
    public volatile long capturedBytes, blockCount, captureStartTime, captureDeadline, missingSamples;
    public volatile long overlapSamples;

    public volatile float audioLevel;
    public volatile long audioLevelTime;
    /**
     * A value of -1 means no block with samples has been seen yet in this capture, so the next one
     * sets the baseline.
     */
    public volatile long expectedSampleIndex = -1;
    /**
     * Defaults are 48000 Hz mono; the first block written to a capture replaces them with its own
     * format.
     */
    public volatile int sampleRate = 48000, channelCount = 1;
    public volatile AudioTrack audioTrack;
    public volatile boolean uploadPending;

    /**
     * Posted on mainHandler captureLimitSeconds after a capture starts; finishCapture removes it.
     */
    public final AudioCaptureWorker pollTask = new AudioCaptureWorker(this, 0);

    /**
     * Clears transmitting before the other steps, so unsubscribeVoice stops acting and the
     * discarded capture is not replaced. The recording is thrown away rather than uploaded.
     * Subscriptions are restored last.
     */
    public final void stopAll() {
        sessionCounter++;
        transmitting = false;
        targetChannelId = 0;
        finishCapture(false); releaseAudioTrack();
        flushPendingSubscriptions();
    }

    /**
     * Takes no lock of its own; onTransmitChanged calls it while holding captureLock. It never
     * interrupts the calling thread, and it deletes the temp file without uploading it.
     */
    public final void releaseCaptureResources() {
        Thread thread = captureThread; captureThread = null;
        if (thread != null && thread != Thread.currentThread()) thread.interrupt();
        try { if (captureStream != null) captureStream.close(); } catch (Exception ignored) {}
        captureStream = null;
        if (captureFile != null) captureFile.delete(); captureFile = null;
        capturing = false; captureFull = false; capturedBytes = blockCount = captureStartTime =
                captureDeadline = 0; expectedSampleIndex = -1; missingSamples = overlapSamples = 0; gapCount = streamId = 0;
    }

    public final void finishCapture(boolean upload) {
        // Removed first so the deadline task cannot fire after the capture has already ended.
        mainHandler.removeCallbacks(pollTask);
        File file; int rate, channels; long bytes, blocks, wallMs, missing, overlap; int gaps; Thread thread;
        // Copies the state and resets it under the lock, so a concurrent writeCaptureBlock sees
        // capturing false and a null stream and returns.
        synchronized (captureLock) {
            // Returns when neither a capture nor an open stream exists, so repeated calls do
            // nothing.
            if (!capturing && captureStream == null) return;
            capturing = false; thread = captureThread; captureThread = null;
            try { if (captureStream != null) { captureStream.flush(); captureStream.close(); } }
            catch (Exception ignored) {}
            captureStream = null;
            file = captureFile; captureFile = null;
            rate = sampleRate; channels = channelCount; bytes = capturedBytes; blocks = blockCount;
            // Wall time is 0 when no start time was recorded and never negative.
            wallMs = captureStartTime > 0 ? Math.max(0, SystemClock.elapsedRealtime() - captureStartTime) : 0;
            missing = missingSamples; overlap = overlapSamples; gaps = gapCount;
            capturedBytes = blockCount = captureStartTime = captureDeadline = 0;
            expectedSampleIndex = -1; missingSamples = overlapSamples = 0; gapCount = streamId = 0; captureFull = false;
            // Turns audio block events off again, matching the enable in onTransmitChanged.
            try { if (teamTalk != null) teamTalk.enableAudioBlockEvent(0, 1, false); } catch (Exception ignored) {}
        }
        // The interrupt happens outside the lock and skips the caller's own thread.
        if (thread != null && thread != Thread.currentThread()) thread.interrupt();
        if (file == null) return;
        // A discarded capture, or one with no bytes, only deletes its file.
        if (!upload || bytes <= 0) { file.delete(); return; }

        final File pcmFile = file; final int pcmRate = rate, pcmChannels = channels;
        // 16-bit PCM gives 2 bytes per sample per channel. Example: 96000 bytes at 48000 Hz mono
        // is a byteRate of 96000, so audioMs is 1000; 4800 missing samples at 48000 Hz is 100 ms.
        long byteRate = (long) pcmRate * pcmChannels * 2L;
        long audioMs = byteRate > 0 ? bytes * 1000L / byteRate : 0L;
        long missingMs = rate > 0 ? missing * 1000L / rate : 0L;
        long dupMs = rate > 0 ? overlap * 1000L / rate : 0L;
        Log.i(LOG_TAG, "capture stop bytes=" + bytes + " blocks=" + blocks
                + " wall=" + wallMs + "ms audio=" + audioMs + "ms gaps=" + gaps
                + " missing=" + missingMs + "ms overlap=" + dupMs + "ms output=media-linear; local playback queued");
        audioLevel = 0; audioLevelTime = 0;
        // releaseAudioTrack clears this flag again.
        uploadPending = true;

        // From here the file belongs to ChannelTask2; this class no longer holds a reference to
        // it.
        executor.execute(new ChannelTask2(this, pcmFile, pcmRate, pcmChannels, 4));
    }

    /**
     * True only while transmit mode is on and the client's current channel equals a positive
     * target channel.
     */
    public final boolean isInTargetChannel() {
        return transmitting && teamTalk != null && targetChannelId > 0
                && teamTalk.getMyChannelID() == targetChannelId;
    }

    /**
     * When the "sub_voice_checkbox" setting is off, or there is no client, the stored IDs are
     * dropped without resubscribing.
     */
    public final void flushPendingSubscriptions() {
        if (teamTalk == null) { pendingSubscriptions.clear(); return; }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean keepVoice = preferences.getBoolean("sub_voice_checkbox", true);
        if (!keepVoice) { pendingSubscriptions.clear(); return; }
        Integer[] ids;
        // Copies and clears while holding the set's own lock, so an ID added at the same moment is
        // either flushed now or kept for the next flush.
        synchronized (pendingSubscriptions) {
            ids = pendingSubscriptions.toArray(new Integer[0]);
            pendingSubscriptions.clear();
        }
        for (int userId : ids) {
            // Restores the same voice bit (16) that unsubscribeVoice removed. A failed subscribe
            // is ignored and that ID is not retried.
            try { teamTalk.doSubscribe(userId, 16); }
            catch (Exception ignored) {}
        }
    }

    @Override public final void onDisconnect() {
        // Stops and discards any capture before the connection and caches are torn down.
        stopAll();
        handler.removeCallbacks(pollRunnable); cancelTimers();
        boolean wasConnected = connected;
        if (wasConnected) stopStreaming(false);
        stopPlayback(); onStateRefresh();
        if (teamTalk != null) teamTalk.disconnect();
        setSessionActive(false); pendingChannel = null; setCurrentChannel(null);
        accountCache.clear(); channelsById.clear(); fileTransfers.clear();
        textMessages.clear(); usersById.clear(); bannedUsers.clear(); sessionLogs.clear();
    }

    @Override public final synchronized void onStateRefresh() {
        super.onStateRefresh();
        // Audio block events are enabled again after the base refresh while a capture is still
        // running.
        if (capturing && teamTalk != null) teamTalk.enableAudioBlockEvent(NO_FLAGS, 1, true);
    }

    @Override public final synchronized void onChannelSelected(int channelId) {
        if (teamTalk != null && channelId > 0) teamTalk.getMyUserID();
        super.onChannelSelected(channelId);
        // Audio block events are enabled again after a channel change while a capture is running.
        if (capturing && teamTalk != null) teamTalk.enableAudioBlockEvent(NO_FLAGS, 1, true);
    }

    public final void writeCaptureBlock(AudioBlock b) {
        synchronized (captureLock) {
            // Returns without writing when capture is off, the stream is closed, the block has no
            // data or the budget is used up.
            if (!capturing || captureStream == null || b.lpRawAudio == null || captureFull) return;
            int rate = b.nSampleRate > 0 ? b.nSampleRate : sampleRate;
            int channels = b.nChannels == 2 ? 2 : 1;
            if (capturedBytes == 0) {
                sampleRate = rate; channelCount = channels;
                Log.i(LOG_TAG, "PCM " + rate + "Hz " + channels + "ch");
            }

            // The budget is the limit in seconds of 16-bit PCM. For example, 48000 Hz mono for 60
            // s is 5,760,000 bytes.
            long maxBytes = (long) sampleRate * channelCount * 2L * captureLimitSeconds;
            long remaining = maxBytes - capturedBytes;
            if (remaining <= 0) { captureFull = true; return; }

            // Write only the samples the block declares, bounded by the remaining capture budget.
            long declared = b.nSamples > 0 ? (long) b.nSamples * channels * 2L : b.lpRawAudio.length;
            // Example: a stereo block with nSamples 960 declares 3840 bytes. If only 1000 bytes of
            // budget remain, 1000 are written and the capture is marked full.
            int valid = (int) Math.min(Math.min(b.lpRawAudio.length, declared), remaining);
            if (valid <= 0) return;
            // Sample gaps are counted before the write, so they are counted even when the write
            // then fails.
            trackSampleGaps(b);
            try {
                captureStream.write(b.lpRawAudio, 0, valid);
                capturedBytes += valid; blockCount++;
                if (capturedBytes >= maxBytes) captureFull = true;
            } catch (Exception e) {
                // A write failure marks the capture full, so later blocks are ignored instead of
                // failing again.
                Log.w(LOG_TAG, "capture write failed", e); captureFull = true;
            }
        }
    }

    public final void trackSampleGaps(AudioBlock b) {
        if (b.nSamples <= 0) return;
        // The sample index is read as an unsigned 32-bit value.
        long index = b.uSampleIndex & 0xFFFFFFFFL;
        // The first block of a capture, or any block with a new stream ID, resets the baseline. A
        // stream change counts as one gap, but the first block does not.
        if (expectedSampleIndex < 0 || streamId != b.nStreamID) {
            if (expectedSampleIndex >= 0) gapCount++;
            streamId = b.nStreamID;
            expectedSampleIndex = index + b.nSamples;
            return;
        } else {
            // Example: expected 960, block index 1920 with 960 samples gives 960 missing samples
            // and one gap, and the next expected index is 2880. A block index of 480 would count
            // 480 samples of overlap instead.
            long delta = index - expectedSampleIndex;
            if (delta > 0) { missingSamples += delta; gapCount++; }
            else if (delta < 0) { overlapSamples += -delta; gapCount++; }
        }
        expectedSampleIndex = index + b.nSamples;
    }

    public final void updateAudioLevel(byte[] pcm, int length) {
        // Fewer than two bytes cannot hold a sample, so the level drops to 0 at once instead of
        // easing down.
        if (length < 2) { audioLevel = 0; return; }
        int bytes = Math.min(length, pcm.length), samples = bytes / 2, peak = 0;
        double square = 0;
        for (int i = 0; i < samples; i++) {
            // Builds a signed little-endian 16-bit sample from the low and high bytes.
            int s = (short) (pcm[i * 2] & 0xFF | pcm[i * 2 + 1] << 8);
            int a = Math.abs(s); if (a > peak) peak = a;
            square += (double) s * s;
        }
        // Level is the larger of a dB-scaled RMS and a square-root peak, smoothed with a faster rise than fall.
        double rms = Math.sqrt(square / Math.max(1, samples));
        double db = Math.log10(Math.max(rms / 32768.0, 1e-05)) * 20.0;
        // Example: an RMS of 3276.8 is 0.1 of full scale, which is -20 dB and gives (−20+55)/50 =
        // 0.7. Silence is floored at 1e-5, which is -100 dB, and clamps to 0.
        float visibleRms = (float) ((db + 55.0) / 50.0);
        float waveform = (float) Math.sqrt(peak / 32768.0);
        float next = Math.max(0.0F, Math.min(1.0F, Math.max(visibleRms, waveform * 0.78f)));
        // Example: from a level of 0.2 toward 0.7 it rises by 0.36 in one step; from 0.7 toward
        // 0.2 it falls by only 0.12.
        float rate = next > audioLevel ? 0.72f : 0.24f;
        audioLevel += (next - audioLevel) * rate; audioLevelTime = SystemClock.elapsedRealtime();
    }

    public final void setTransmitState(int channelId, int maxSeconds, boolean enabled) {
        // maxSeconds is clamped to 1 through 60; 90 becomes 60 and 0 becomes 1.
        int maximum = Math.min(60, maxSeconds);
        // Compared before the fields are overwritten; it only decides whether to log.
        boolean changed = transmitting != enabled || targetChannelId != channelId;
        captureLimitSeconds = Math.max(1, maximum);
        targetChannelId = channelId; transmitting = enabled;
        if (!enabled) {
            // Turning transmit mode off discards any capture without uploading it and restores
            // voice subscriptions.
            finishCapture(false);
            flushPendingSubscriptions();
        } else if (transmitting && teamTalk != null) {
            int me = teamTalk.getMyUserID();
            // Turning it on unsubscribes every other user already in the target channel; users who
            // join later are handled in onUserJoined.
            for (User user : usersById.values()) {
                if (user != null && user.nUserID != me && user.nChannelID == targetChannelId) {
                    unsubscribeVoice(user);
                }
            }
        }
        if (changed) Log.i(LOG_TAG, "state enabled=" + enabled + " channel=" + channelId);
    }

    public final void releaseAudioTrack() {
        uploadPending = false; audioLevel = 0; audioLevelTime = 0;
        // The field is cleared before the track is stopped, so other threads see null at once.
        // Each stop step is guarded so one failure does not skip the rest.
        AudioTrack track = audioTrack; audioTrack = null;
        if (track == null) return;
        try { track.pause(); } catch (Exception ignored) {}
        try { track.flush(); } catch (Exception ignored) {}
        try { track.stop(); } catch (Exception ignored) {}
    }

    public final void unsubscribeVoice(User user) {
        if (user == null || teamTalk == null || !transmitting || user.nChannelID != targetChannelId
                || user.nUserID == teamTalk.getMyUserID()) return;
        // Acts only when the local voice bit (16) is set, so the same user is not recorded twice.
        if ((user.uLocalSubscriptions & 16) == 0) return;
        // The ID is stored only when the unsubscribe call returns a positive value, so a flush
        // restores only subscriptions that were actually dropped.
        if (teamTalk.doUnsubscribe(user.nUserID, 16) > 0) {
            pendingSubscriptions.add(user.nUserID);
            Log.d(LOG_TAG, "private RX off uid=" + user.nUserID);
        }
    }

    @Override public final void onUserJoined(User user) {
        usersById.put(user.nUserID, user);

        // When your own user joins with keepChannel set and a pending channel, its path and
        // password are saved to the session.
        if (session.keepChannel && user.nUserID == teamTalk.getMyUserID() && pendingChannel != null) {
            session.channelPath = teamTalk.getChannelPath(pendingChannel.nChannelID);
            session.channelPassword = pendingChannel.szPassword;
        }

        if (user.nUserID == teamTalk.getMyUserID()) {
            setCurrentChannel(channelsById.get(user.nChannelID));
            setSessionActive(true);
            // A channel whose parent ID is 0 gets the join-root message; any other gets the
            // join-channel message with its name.
            ClientEvent clientEvent = currentChannel.nParentID == 0 ? ClientEvent.of(Integer.MIN_VALUE, getResources().getString(R.string.text_cmd_joinroot)) : ClientEvent.of(Integer.MIN_VALUE, getResources().getString(R.string.text_cmd_joinchan) + " " + currentChannel.szName);
            chatItems().add(clientEvent);
        } else if (currentChannel != null && currentChannel.nChannelID == user.nChannelID) {
            ClientEvent clientEvent = ClientEvent.of(Integer.MIN_VALUE, StringUtils.startBuilder(MicGainConverter.getDisplayName(getBaseContext(), user), " ").append(getResources().getString(R.string.text_cmd_userjoinchan)).toString());
            chatItems().add(clientEvent);
        }

        SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // The stored media file volume, default 50, is converted and applied to this user.
        int media_vol = MicGainConverter.toVolume(preferences1.getInt("mediafilevolume_seekbar", 50));
        teamTalk.setUserVolume(user.nUserID, 4, media_vol);
        teamTalk.pumpMessage(500, user.nUserID);

        if (!AccountChecks.rightsFor(user).isEmpty()) {
            UserAccount account = new UserAccount();
            if (teamTalk.getMyUserAccount(account) && (account.uUserRights & 2) == 0) {
                applyUserAccount(user);
            }
        }

        if (teamTalk == null) return;
        if (user.nUserID == teamTalk.getMyUserID()) {
            int channelId = user.nChannelID;
            // A new request number is taken for each own join, and the transmit state is reset to
            // off with the default 60 s limit.
            int requestId = ++sessionCounter;
            setTransmitState(channelId, 60, false);
            if (channelId > 0 && teamTalk != null) {
                SharedPreferences preferences = getSharedPreferences("sibaruga_backend", MODE_PRIVATE);
                int serverId = preferences.getInt("active_server_id", 0);
                String token = preferences.getString("guest_token", "");
                Channel joined = channelsById.get(channelId);
                // A ChannelInfoTask is queued only when a positive server id, a non-blank guest
                // token and a known channel are all present.
                if (serverId > 0 && token != null && !token.trim().isEmpty()
                        && joined != null) {
                    String channelPath;
                    try {
                        channelPath = teamTalk.getChannelPath(channelId);
                        // When the client returns no path, "/name/" is used instead; if the lookup
                        // throws, nothing is queued.
                        if (channelPath == null || channelPath.trim().isEmpty())
                            channelPath = "/" + (joined.szName == null ? "" : joined.szName) + "/";
                    } catch (Exception ignored) { return; }
                    String channelName = joined.szName == null ? "" : joined.szName;
                    String channelSubject = joined.szTopic == null ? "" : joined.szTopic;
                    executor.execute(new ChannelInfoTask(this, serverId, channelId, channelPath, channelName, channelSubject, token, requestId));
                }
            }
        } else if (transmitting && user.nChannelID == targetChannelId) {
            unsubscribeVoice(user);
        }
    }

    @Override public final void onUserLeft(int channelId, User user) {
        // Computed at the start, before the user map or current channel changes.
        boolean me = user != null && teamTalk != null && user.nUserID == teamTalk.getMyUserID();

        usersById.put(user.nUserID, user);

        if (currentChannel != null && currentChannel.nChannelID == channelId) {
            Channel channel = channelsById.get(channelId);
            ClientEvent event = user.nUserID == teamTalk.getMyUserID() ? (channel.nParentID == 0 ? ClientEvent.of(Integer.MIN_VALUE, getResources().getString(R.string.text_cmd_leftroot)) : ClientEvent.of(Integer.MIN_VALUE, getResources().getString(R.string.text_cmd_leftchan) + " " + channel.szName)) : ClientEvent.of(Integer.MIN_VALUE, StringUtils.startBuilder(MicGainConverter.getDisplayName(getBaseContext(), user), " ").append(getResources().getString(R.string.text_cmd_userleftchan)).toString());
            chatItems().add(event);
        }

        if (user.nUserID == teamTalk.getMyUserID()) setCurrentChannel(null);

        if (!AccountChecks.rightsFor(user).isEmpty()) {
            UserAccount account = new UserAccount();
            if (teamTalk.getMyUserAccount(account) && (account.uUserRights & 2) == 0) {
                removeUserAccount(user);
            }
        }

        // A user who leaves is dropped from the pending set, so a later flush does not resubscribe
        // them.
        pendingSubscriptions.remove(user.nUserID);
        // When your own user leaves, stopAll discards any capture and ends transmit mode.
        if (me) stopAll();
    }

    @Override public final void onDestroy() {
        // stopAll discards the capture before shutdownNow interrupts a queued or running upload or
        // channel task, and only then is the base service torn down.
        stopAll(); releaseAudioTrack(); executor.shutdownNow(); super.onDestroy();
    }

    @Override public final void onTransmitChanged(boolean transmit) {
        if (transmit && isInTargetChannel()) {
            synchronized (captureLock) {
                // Checked again under the lock, so two transmit events cannot both start a
                // capture.
                if (isInTargetChannel() && !capturing) {
                    releaseAudioTrack(); releaseCaptureResources();
                    try {
                        captureFile = File.createTempFile("sibaruga-audio-test-", ".pcm", getCacheDir());
                        captureStream = new BufferedOutputStream(new FileOutputStream(captureFile), 65536);
                        capturedBytes = blockCount = 0;
                        captureStartTime = SystemClock.elapsedRealtime();
                        // The deadline is start time plus the limit; the same delay is used when
                        // posting pollTask.
                        captureDeadline = captureStartTime + captureLimitSeconds * 1000L;
                        expectedSampleIndex = -1; missingSamples = overlapSamples = 0;
                        gapCount = streamId = 0;
                        sampleRate = 48000; channelCount = 1; captureFull = false;
                        // Capture counts as running only if audio block events were enabled;
                        // otherwise the new file and stream are released right away.
                        capturing = teamTalk != null && teamTalk
                                .enableAudioBlockEvent(NO_FLAGS, 1, true);
                        if (capturing) {
                            captureThread = new Thread(new AudioCaptureWorker(this, 1), "sibaruga-audio-capture");
                            captureThread.start();
                            mainHandler.removeCallbacks(pollTask);
                            mainHandler.postDelayed(pollTask, captureLimitSeconds * 1000L);
                            Log.i(LOG_TAG, "capture start max=" + captureLimitSeconds + "s workerPoll=1ms");
                        } else {
                            releaseCaptureResources();
                        }
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "capture start failed", e); releaseCaptureResources();
                    }
                }
            }
        }
        if (transmit) {
            inputOpen = outputOpen = false;
            int inputIndex = inputDeviceIndex();
            // Voice transmission is enabled when flag bit 1 is already set or the input device
            // opens.
            if ((teamTalk.getFlags() & 1) != 0
                    || teamTalk.initSoundInputDevice(inputIndex)) teamTalk.enableVoiceTransmission(true);
        } else {
            teamTalk.enableVoiceTransmission(false); teamTalk.closeSoundInputDevice();
        }

        notifyTransmit(transmit);
        // The capture is finished with upload only after listeners are told that transmitting
        // stopped.
        if (!transmit) finishCapture(true);
    }
}
