package pl.droidsonroids.gif;

import android.graphics.Bitmap;

/**
 * Stand-in for the GIF library's native decoder, which the library does not publish.
 */
interface e {

    /** Renders the next frame into the buffer; returns the delay before the one after it, or -1. */
    long a(Bitmap buffer);

    /** Number of frames. */
    int o();
}
