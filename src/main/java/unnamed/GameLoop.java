package unnamed;

final class GameLoop implements Runnable {
    private final PlayScreen owner;

    GameLoop(PlayScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        while(!owner.owner.state.input.isPlaying()) {
            owner.owner.state.input.play((byte) 3, 1);
        }
    }

}
