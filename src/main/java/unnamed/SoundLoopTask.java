/*
 * Keeps calling play for sound 3 with a loop count of 1 until the shared player reports that it is
 * playing.
 */
package unnamed;

final class SoundLoopTask implements Runnable {
    private final GameScreen2 host;

    SoundLoopTask(GameScreen2 gh) {
        this.host = gh;
    }

    public final void run() {
        while(!this.host.owner.canvas.player.isPlaying()) {
            this.host.owner.canvas.player.play((byte)3, 1);
        }

    }
}
