package unnamed;

final class PollTask implements Runnable
{
    private final MathGame owner;

    PollTask(final MathGame owner) {
        this.owner = owner;
    }

    public final void run() {
        while (!this.owner.main.input.player.isPlaying()) {
            this.owner.main.input.player.play((byte)3, 1);
        }
    }
}
