// Stand-in for the com.hl.gcd dispatch-queue library (not served by any registry): global() runs
// each task on a new background thread, main() posts it to the main looper. An exception from a
// task is logged, not thrown.
package com.hl.gcd;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;

public class DispatchQueue {
    private final boolean onMain;

    private DispatchQueue(boolean onMain) {
        this.onMain = onMain;
    }

    public static DispatchQueue global() {
        return new DispatchQueue(false);
    }

    public static DispatchQueue main() {
        return new DispatchQueue(true);
    }

    public void async(final Callable<?> task) {
        Runnable run = new Runnable() {
            public void run() {
                try {
                    task.call();
                } catch (Exception e) {
                    Log.e("DispatchQueue", "task failed", e);
                }
            }
        };
        if (onMain) new Handler(Looper.getMainLooper()).post(run);
        else new Thread(run).start();
    }
}
