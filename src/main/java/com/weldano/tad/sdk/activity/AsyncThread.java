/*
 * Consumes the page's work queue on a daemon thread, so it never keeps the process alive.
 */
package com.weldano.tad.sdk.activity;

import com.weldano.tad.sdk.Logger;

import java.util.concurrent.BlockingQueue;

/**
 * Runs the work put in the page's queue, one at a time off the main thread, until the page is
 * cleaned up.
 */
final class AsyncThread extends Thread {

    private final FullPageActivity page;
    private final BlockingQueue queue;

    AsyncThread(FullPageActivity page, String name, BlockingQueue queue) {
        super(name);
        setDaemon(true);
        this.page = page;
        this.queue = queue;
    }

    @Override
    public void run() {
        try {
            // finished is checked only between tasks; take blocks on an empty queue, so a waiting
            // thread leaves only when interrupted, which ends the loop through the catch.
            while (!page.finished)
                ((Runnable) queue.take()).run();
        } catch (InterruptedException e) {
            Logger.log("*" + getName() + " stopped");
        }
    }
}
