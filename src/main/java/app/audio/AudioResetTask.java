/*
 * Stops the controller's speaker track, reloads the track's static data, and can then set stream
 * type 3 back to a given volume, logging each step under the Audio tag.
 */
package app.audio;

import common.util.logging.Logger;

public final class AudioResetTask implements Runnable {
    public final AudioController audio;
    public final boolean restoreVolume;
    public final int volume;

    @Override
    public final void run() {
        AudioController audioController = this.audio;
        boolean restoreVolume = this.restoreVolume;
        int volume = this.volume;
        // An IllegalStateException from stop() is logged and swallowed so that the reload and the
        // optional volume restore still run.
        try {
            audioController.speakerTrack.stop();
            Logger.log("Audio", "pulseAudio stop()", 4);
        } catch (IllegalStateException e) {
            Logger.log("Audio", "Exception in pulseAudio stop()", 4);
        }
        audioController.speakerTrack.reloadStaticData();
        // The log reads the volume back from the audio manager after the set, so it shows the
        // value the device applied rather than the one requested.
        if (restoreVolume) {
            audioController.audioManager.setStreamVolume(3, volume, 0);
            Logger.log("Audio", "Volume now " + audioController.audioManager.getStreamVolume(3), 4);
        }
    }

    public AudioResetTask(AudioController audio, boolean restoreVolume, int volume) {
        this.audio = audio;
        this.restoreVolume = restoreVolume;
        this.volume = volume;
    }
}
