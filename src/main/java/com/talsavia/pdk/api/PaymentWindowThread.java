/*
 * Shows the payment window on its own thread: it prepares a Looper, stores the WindowManager in
 * the facade, builds a PaymentView from the product's name and price, the count and the QR bitmap,
 * calls the listener's onReady(2), then adds the view and loops, which blocks this thread.
 */
package com.talsavia.pdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

/**
 * 加载支付界面的线程
 */
final class PaymentWindowThread extends Thread {
    private PtFacade facade;

    private Bitmap qrCode;

    private PtProduct product;

    private int count;

    private PtPurchaseListener<PtReceipt> listener;

    public PaymentWindowThread(PtFacade facade, Bitmap qrCode, PtProduct product, int count, PtPurchaseListener listener) {
        this.facade = facade;
        this.qrCode = qrCode;
        this.product = product;
        this.count = count;
        this.listener = listener;
    }

    @Override
    public final void run() {
        super.run();
        // addView needs a Looper on the calling thread, and Looper.loop keeps the thread alive
        // while the window is shown.
        Looper.prepare();
        this.facade.windowManager = ((WindowManager) this.facade.context.getSystemService(Context.WINDOW_SERVICE));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.alpha = 0.99f;
        Display display = this.facade.windowManager.getDefaultDisplay();
        facade.paymentView = new PaymentView(facade.context, this.qrCode, this.product.getName(), this.product.getPrice(), this.count, display);
        // onReady fires before addView, so the listener hears of readiness before the view is
        // attached.
        this.listener.onReady(2);
        this.facade.windowManager.addView(facade.paymentView, layoutParams);
        Looper.loop();
    }
}
