/*
 * Timer callback that marks its PurchaseTask as timed out once more than facade.purchaseTimeout
 * milliseconds have passed since the task was created. It never clears the flag.
 */
package com.talsavia.pdk.api;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
    private PurchaseTask purchaseTask;

    TimeoutTask(PurchaseTask task) {
        this.purchaseTask = task;
    }
    
    @Override
    public final void run() {
        if((System.currentTimeMillis() - this.purchaseTask.startTime) > this.purchaseTask.facade.purchaseTimeout) {
            this.purchaseTask.timedOut = true;
        }
    }
}
