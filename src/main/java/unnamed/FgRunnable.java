/*
 * Runnable that forwards to an FgTarget: mode 0 calls update(false), and any other mode calls
 * reset().
 */
package unnamed;

public final class FgRunnable implements Runnable {
    public final FgTarget target;
    /**
     * Fixed at construction; decides the single FgTarget call that run makes.
     */
    public final int mode;

    public FgRunnable(FgTarget target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                target.update(false);
                return;
            default:
                target.reset();
        }
    }
}
