/*
 * Runs a Runnable on a fresh thread named LooperWorker that has its own message loop, started by
 * start().
 */
package com.mbridge.msdk.foundation.controller;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on a thread of its own with a looper: start() runs a LooperTask on a new thread, which
 * prepares the looper, calls initHandler and dispatches the work to it. The looper runs until the
 * work quits it (Looper.myLooper().quit()).
 */
public final class LooperWorker {
    /** The work to run on the new looper. */
    final Runnable work;

    /**
     * Null until initHandler runs on the new thread; dispatch before then throws
     * NullPointerException.
     */
    private Handler handler;

    public LooperWorker(Runnable work) {
        this.work = work;
    }

    /** Binds the handler to the calling thread's looper, which LooperTask has just prepared. */
    void initHandler() {
        handler = new Handler(Looper.myLooper());
    }

    /** Hands work to worker's handler, which runs it once the loop starts. */
    static void dispatch(LooperWorker worker, Runnable work) {
        worker.handler.post(work);
    }

    public void start() {
        new Thread(new LooperTask(this), "LooperWorker").start();
    }
}
