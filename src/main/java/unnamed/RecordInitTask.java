package unnamed;

final class RecordInitTask implements Runnable {
    private final GameController owner;

    RecordInitTask(GameController gc) {
        this.owner = gc;
    }

    public final void run() {
        if (GameController.getScores(this.owner) == null) {
            GameController.setScores(this.owner, new HighScoreTable());
        }

        GameController.getScores(this.owner).initDefaults();
    }
}
