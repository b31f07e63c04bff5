/*
 * Gives a Thread subclass a volatile running flag, so a value set from another thread is seen by
 * the subclass's loop without locking.
 */
package com.taltalia.bell.activity;

public class Threads {
    /**
     * A thread with a running flag that its loop checks.
     */
    public static class Worker extends Thread {
        protected volatile boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }
    }
}
