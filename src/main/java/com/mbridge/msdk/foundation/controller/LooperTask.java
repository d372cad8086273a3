package com.mbridge.msdk.foundation.controller;

import android.os.Looper;

// Sets up a looper on the current thread, hands the worker's work to it, then keeps the loop running.
final class LooperTask implements Runnable {
    final LooperWorker worker;

    LooperTask(LooperWorker looperWorker) {
        this.worker = looperWorker;
    }

    @Override
    public final void run() {
        // Prepare the looper first so anything initHandler builds on this thread can bind to it.
        Looper.prepare();
        this.worker.initHandler();
        LooperWorker.dispatch(this.worker, this.worker.work);
        // Blocks this thread until the looper quits.
        Looper.loop();
    }
}
