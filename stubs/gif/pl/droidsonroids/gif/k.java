package pl.droidsonroids.gif;

/**
 * Stand-in for the GIF library's frame task base, which the library does not publish: it holds the
 * drawable and runs its one step when scheduled.
 */
abstract class k implements Runnable {

    final b c;

    k(b drawable) {
        c = drawable;
    }

    @Override
    public final void run() {
        a();
    }

    abstract void a();
}
