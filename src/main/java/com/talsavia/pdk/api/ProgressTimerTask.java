/*
 * Runs on each timer tick to animate the loading view and to end the wait after a timeout: once
 * loadingTimeout ms have passed since loadingStartTime it calls stopWaiting, otherwise it advances
 * progressIndex and asks for a redraw.
 */
package com.talsavia.pdk.api;

import java.util.TimerTask;

/**
 * 控制加载中的进度条转动，超时后关闭加载窗口
 */
final class ProgressTimerTask extends TimerTask {
    private PtFacade facade;

    ProgressTimerTask(PtFacade facade) {
        this.facade = facade;
    }

    @Override
    public final void run() {
        if (this.facade.loadingView != null && this.facade.windowManager != null) {
            if ((System.currentTimeMillis() - this.facade.loadingStartTime) > this.facade.loadingTimeout) {
                this.facade.stopWaiting();
            } else {
                // The index cycles 1 to 6 and wraps, so 6 becomes 1 and a start of 0 shows square
                // 1 first.
                if (this.facade.progressIndex < 6) {
                    this.facade.progressIndex++;
                } else {
                    this.facade.progressIndex = 1;
                }
                this.facade.loadingView.setSelectedIndex(this.facade.progressIndex);
                this.facade.loadingView.postInvalidate();
            }
        }
    }
}
