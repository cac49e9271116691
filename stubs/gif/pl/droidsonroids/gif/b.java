package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Stand-in for the GIF library's drawable, which the library does not publish: only the state that
 * its frame task j reads and writes. Nothing in the app creates one.
 */
abstract class b extends Drawable {

    /** Runs the frame tasks. */
    ScheduledThreadPoolExecutor a;
    /** Whether the animation is running. */
    boolean b;
    /** When the next frame is due, in uptime milliseconds. */
    long c;
    /** The frame buffer the decoder renders into. */
    Bitmap e_3;
    /** The decoder. */
    e f;
    /** Animation listeners. */
    final ArrayList<Object> g = new ArrayList<Object>();
    /** Whether rendering is paused. */
    boolean h;
    /** Delivers messages to the main thread. */
    Handler i;
    /** The pending frame task. */
    ScheduledFuture<?> j;

    /** Index of the frame shown now. */
    abstract int f();

    /** The message that tells the listeners a loop ended. */
    abstract int g();
}
