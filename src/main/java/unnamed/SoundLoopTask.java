package unnamed;

final class SoundLoopTask implements Runnable {
    private final GameScreen2 host;

    SoundLoopTask(GameScreen2 gh) {
        this.host = gh;
    }

    public final void run() {
        while(!this.host.director.input.player.isPlaying()) {
            this.host.director.input.player.play((byte)3, 1);
        }

    }
}
