/*
 * Plays one of four MIDI resources through a single MMAPI Player, chosen by a sound index from 0
 * to 3. load releases any old player, then creates, realizes and prefetches a new one and
 * registers this object as its listener. play reloads only when a different sound is asked for,
 * stops the current playback, and starts with the given loop count only if GameCanvas.soundOn is
 * set. playerUpdate restarts sound 0, looping, when the audio device becomes available again.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer implements PlayerListener {
    /**
     * Starts at 0, so play(0) loads nothing until load has created a player.
     */
    private byte currentSound;
    private Player player;
    /**
     * Index-aligned with mimeTypes.
     */
    private String[] resourcePaths = new String[]{"/title.mid", "/beep.mid", "/clock.mid", "/timeup.mid"};
    private String[] mimeTypes = new String[]{"audio/midi","audio/midi","audio/midi","audio/midi"};

    public final void load(byte sound) {
        this.currentSound = sound;

        try {
            if (this.player != null) {
                // The previous player is released first so that its resources are freed before a
                // new one is created.
                this.release();
            }

            this.player = Manager.createPlayer(GameMIDlet.instance.getClass().getResourceAsStream(this.resourcePaths[sound]), this.mimeTypes[sound]);
            this.player.addPlayerListener(this);
            // Realizing and prefetching up front leaves less work for start.
            this.player.realize();
            this.player.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void release() {
        try {
            this.player.stop();
            this.player.deallocate();
            this.player.removePlayerListener(this);
            this.player.close();
            this.player = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void stop() {
        try {
            this.player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void play(byte sound, int loopCount) {
        if (this.currentSound != sound) {
            this.release();
            this.load(sound);
        }

        try {
            // Stopping keeps the media position, so start resumes from the current media time
            // unless seek moves it.
            this.stop();
            if (GameCanvas.soundOn) {
                // A loop count of -1 repeats the sound indefinitely.
                this.player.setLoopCount(loopCount);
                this.player.start();
            }
        }catch (Exception e) {
            System.out.println("In play sound");
            e.printStackTrace();
        }

    }

    public final void pause() {
        try {
            this.player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void seek(long mediaTime) {
        try {
            this.player.setMediaTime(mediaTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final boolean isPlaying() {
        // Returns false when no player has been loaded.
        return this.player != null && this.player.getState() == Player.STARTED;
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // Only sound 0 (/title.mid) is reloaded and restarted, looping forever.
        if (event.compareTo(PlayerListener.DEVICE_AVAILABLE) == 0) {
            if (this.currentSound == 0) {
                this.load(this.currentSound);
                this.play(this.currentSound, -1);
            }
        } else if (event.compareTo(PlayerListener.DEVICE_UNAVAILABLE) == 0) {
            ;
        }

    }
}
