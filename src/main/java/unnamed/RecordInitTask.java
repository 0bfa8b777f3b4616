/*
 * Runnable that resets the owner's high-score table to its defaults, first creating the table if
 * the owner has none.
 */
package unnamed;

final class RecordInitTask implements Runnable {
    private final GameController owner;

    RecordInitTask(GameController gc) {
        this.owner = gc;
    }

    public final void run() {
        if (this.owner.scores == null) {
            this.owner.scores = new HighScoreTable();
        }

        this.owner.scores.initDefaults();
    }
}
