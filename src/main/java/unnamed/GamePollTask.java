/*
 * Loops on the GameScreen's player, calling play((byte)3, 1) until it reports playing.
 */
package unnamed;

final class GamePollTask implements Runnable
{
    private final GameScreen owner;

    GamePollTask(final GameScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        while (!this.owner.owner.canvas.player.isPlaying()) {
            this.owner.owner.canvas.player.play((byte)3, 1);
        }
    }
}
