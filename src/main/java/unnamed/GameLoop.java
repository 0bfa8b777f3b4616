/*
 * Calls the player's play with arguments 3 and 1 in a loop until isPlaying reports true.
 */
package unnamed;

final class GameLoop implements Runnable {
    private final PlayScreen owner;

    GameLoop(PlayScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        while(!owner.owner.canvas.player.isPlaying()) {
            owner.owner.canvas.player.play((byte) 3, 1);
        }
    }

}
