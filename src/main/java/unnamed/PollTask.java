/*
 * Loops on the MathGame's player, calling play((byte)3, 1) until it reports playing.
 */
package unnamed;

final class PollTask implements Runnable
{
    private final MathGame owner;

    PollTask(final MathGame owner) {
        this.owner = owner;
    }

    public final void run() {
        while (!this.owner.owner.canvas.player.isPlaying()) {
            this.owner.owner.canvas.player.play((byte)3, 1);
        }
    }
}
