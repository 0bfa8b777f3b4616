package unnamed;

final class GameLoop implements Runnable {
    private final PlayScreen owner;

    GameLoop(PlayScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        while(!owner.owner.input.player.isPlaying()) {
            owner.owner.input.player.play((byte) 3, 1);
        }
    }

}
