package unnamed;

final class SoundLoopTask implements Runnable {
    private final GameHost host;

    SoundLoopTask(GameHost gh) {
        this.host = gh;
    }

    public final void run() {
        while(!this.host.director.input.player.isPlaying()) {
            this.host.director.input.player.play((byte)3, 1);
        }

    }
}
