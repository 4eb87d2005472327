/*
 * Shows the loading window on the thread that runs it: it records loadingStartTime, prepares a
 * Looper, stores the WindowManager and a new LoadingView in the facade, adds the view full-screen
 * and then loops, blocking that thread.
 */
package com.talsavia.pdk.api;

import android.content.Context;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

/**
 * 初始化窗口的线程
 */
final class WindowInitRunnable implements Runnable {
    private PtFacade facade;

    WindowInitRunnable(PtFacade facade) {
        this.facade = facade;
    }

    public final void run() {
        // 记录加载窗口的开始时间
        this.facade.loadingStartTime = System.currentTimeMillis();
        // As loadingStartTime is set first, the timeout ProgressTimerTask checks also counts
        // window setup time.
        Looper.prepare();
        this.facade.windowManager = ((WindowManager) this.facade.context.getSystemService(Context.WINDOW_SERVICE));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.alpha = 0.99f;

        Display display = this.facade.windowManager.getDefaultDisplay();

        this.facade.loadingView = new LoadingView(this.facade.context, display);
        this.facade.windowManager.addView(this.facade.loadingView, layoutParams);
        Looper.loop();
    }
}
