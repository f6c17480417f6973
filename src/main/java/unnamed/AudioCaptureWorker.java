/*
 * Runnable whose mode chooses between two jobs on a shared service. Mode 0 is a one-shot timeout
 * check that turns transmitting off if capture is still running. Any other mode runs a capture
 * loop that drains audio blocks from the service's client in bursts of up to 256. Each non-empty
 * block is passed to writeCaptureBlock and then to onUserAudioBlock, and a pass that finds no
 * block sleeps for 1 ms. The service's capturing and captureFull flags are read again on every
 * step, so another thread can stop the loop by changing them.
 */
package unnamed;

import android.os.Process;
import android.util.Log;

import dk.galbemex.AudioBlock;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.SibarugaTeamTalkService;

public final class AudioCaptureWorker implements Runnable {
    public final int mode;
    public final SibarugaTeamTalkService service;

    public AudioCaptureWorker(SibarugaTeamTalkService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                SibarugaTeamTalkService timeoutService = this.service;
                // If capture has already stopped or transmission is already off, the timeout does
                // nothing.
                if (timeoutService.capturing && timeoutService.isTransmitting()) {
                    Log.i("SIBARUGA_AUDIO_TEST", "capture timeout max=" + timeoutService.captureLimitSeconds + "s; releasing PTT");
                    timeoutService.setTransmitting(false);
                    return;
                }
                return;
            default:
                SibarugaTeamTalkService captureService = this.service;
                try {
                    // A negative value raises this thread's scheduling priority for audio work; if
                    // the call fails, the loop still runs at the default priority.
                    Process.setThreadPriority(-19);
                } catch (Exception ignored) {
                }
                // The loop ends when capturing is cleared, captureFull is set or the thread is
                // interrupted.
                while (captureService.capturing && !captureService.captureFull && !Thread.currentThread().isInterrupted()) {
                    TeamTalkBase teamTalk = captureService.teamTalk;
                    // The client is read fresh on each pass, and a null client ends the worker for
                    // good.
                    if (teamTalk == null) {
                        return;
                    }
                    try {
                        // Drain at most 256 blocks per pass
                        int remaining = 256;
                        int acquired = 0;
                        while (remaining > 0 && captureService.capturing && !captureService.captureFull) {
                            AudioBlock audioBlock = teamTalk.acquireUserAudioBlock(1, 0);
                            // A null block means nothing is queued right now, so the burst ends
                            // early.
                            if (audioBlock == null) {
                                break;
                            }
                            remaining--;
                            acquired++;
                            byte[] rawAudio = audioBlock.lpRawAudio;
                            // Blocks with null or empty raw audio are still consumed and still
                            // count toward the 256-block limit, but they are not forwarded.
                            if (rawAudio != null && rawAudio.length > 0) {
                                captureService.writeCaptureBlock(audioBlock);
                                captureService.onUserAudioBlock(0, audioBlock);
                            }
                        }
                        // Busy passes loop again at once and only an empty pass sleeps: with 300
                        // blocks queued, the passes take 256, then 44, then 0, and only the third
                        // pass sleeps.
                        if (acquired != 0) {
                            continue;
                        } else {
                            try {
                                Thread.sleep(1L);
                            } catch (InterruptedException interrupted) {
                                // The interrupt flag is set again so the thread stays marked as
                                // interrupted after the worker returns.
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // Any failure ends the worker, and a warning is logged only while capture
                        // is still on, so errors thrown during shutdown are silent.
                        if (captureService.capturing) {
                            Log.w("SIBARUGA_AUDIO_TEST", "capture worker failed", e);
                            return;
                        }
                        return;
                    }
                }
                return;
        }
    }
}
