package pl.droidsonroids.gif;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

class j extends k {

    j(b drawable) {
        super(drawable);
    }

    @Override
    public void a() {
        long nextFrameRenderTime = c.f.a(c.e_3);
        if (nextFrameRenderTime >= 0) {
            c.c = SystemClock.uptimeMillis() + nextFrameRenderTime;
            if (c.isVisible() && c.b && !c.h) {
                // Removing this first leaves at most one queued run of this task.
                c.a.remove(this);
                c.j = c.a.schedule(this, nextFrameRenderTime, TimeUnit.MILLISECONDS);
            }
            if (!c.g.isEmpty() && c.f() == c.f.o() - 1) {
                c.i.sendEmptyMessageAtTime(c.g(), c.c);
            }
        } else {
            c.c = Long.MIN_VALUE;
            c.b = false;
        }
        // Time 0 is already past, so -1 goes out at once; the check avoids duplicates.
        if (c.isVisible() && !c.i.hasMessages(-1)) {
            c.i.sendEmptyMessageAtTime(-1, 0);
        }
    }
}
