/*
 * Runnable that, when run, calls refreshAll on the real-time line query activity it holds; it
 * carries no state of its own.
 */
package com.lorrazo.autotraffic.main;

final class RtBusLineLoadTask implements Runnable {
    final RtBusLineQueryActivity_wuxi activity;

    RtBusLineLoadTask(RtBusLineQueryActivity_wuxi activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.refreshAll();
    }
}
