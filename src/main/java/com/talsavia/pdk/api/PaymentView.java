/*
 * Draws the payment window: a purple panel with the product name, the total price, a scan
 * instruction, the QR bitmap scaled to 90%, and support contact lines, laid out for 1920x1080 and
 * scaled by 0.667 on displays not larger than 1800x900. onKeyUp closes the window through
 * PtFacade.dismissPayment for back-type keys or for any scan code in dismissScanCodes, and reports
 * every other key as consumed.
 */
package com.talsavia.pdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;

final class PaymentView extends View {
    private Paint paint;

    private boolean largeScreen = true;

    private String text = null;

    private int price;

    private int count;

    /**
     * The centre point of the 1920x1080 layout.
     */
    private int centerX = 960;

    private int centerY = 540;

    private Bitmap qrCode = null;

    private Display display;

    /**
     * Hardware scan codes that also close the window; onKeyUp searches them linearly, so their
     * order doesn't matter.
     */
    private static int[] dismissScanCodes = new int[] { 1, 266, 288, 294, 296, 306, 310, 312, 314, 316, 158, 296 };

    /**
     * price and count only feed the displayed total; text may be null, and then a placeholder
     * title is drawn.
     */
    public PaymentView(Context context, Bitmap qrCode, String text, int price, int count, Display display) {
        super(context);
        this.qrCode = qrCode;
        this.text = text;
        this.price = price;
        this.count = count;
        this.display=display;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        paint.setAntiAlias(true);
        if(display.getHeight() > 900&&display.getWidth() > 1800)
            largeScreen = true;
        else
            largeScreen = false;
        if (!largeScreen) {
            canvas.scale(0.667f, 0.667f);
        }

        paint.setColor(Color.rgb(108, 17, 166));
        paint.setTextAlign(Paint.Align.CENTER);
        // The panel spans y 80-1000, taller than the loading panel, and is still centred on (960,
        // 540).
        canvas.drawRoundRect(new RectF(500.0f, 80.0f, 1420.0f, 1000.0f), 20.0f, 20.0f, paint);

        paint.setColor(Color.WHITE); // 设置产品名称字体颜色
        paint.setTextSize(50); // 设置产品名称字体大小
        paint.setTextAlign(Paint.Align.CENTER); // 产品名称居中显示
        if (text != null) {
            canvas.drawText(text, centerX, centerY - 360, paint);// 产品名称
        } else {
            canvas.drawText("示例游戏充值包", centerX, centerY - 360, paint);
        }
        paint.setColor(Color.WHITE); // 设置所需金额字体颜色
        paint.setTextSize(30); // 设置所需金额字体大小
        paint.setTextAlign(Paint.Align.CENTER); // 支付金额居中显示
        // price*count is computed as an int and then multiplied by 0.01 as a double, so price 600
        // and count 2 give 1200 * 0.01, shown as 12.0.
        canvas.drawText("所需金额: " + price * count * 0.01 + " 元", centerX, centerY - 310, paint);// 所需金额

        paint.setColor(Color.WHITE); // 设置二维码说明字体颜色
        paint.setTextSize(30); // 设置二维码说明字体大小
        // The instruction is three separately centred strings at x offsets -200, +50 and +250;
        // changing one string's length means moving the others to keep the line even.
        canvas.drawText("请在手机上使用 ", centerX - 200, centerY - 270, paint);

        paint.setColor(Color.rgb(80, 209, 146)); // 设置二维码说明字体颜色
        paint.setTextSize(30); // 设置二维码说明字体大小
        canvas.drawText("微信->发现 ->扫一扫 ", centerX + 50, centerY - 270, paint);

        paint.setColor(Color.WHITE); // 设置二维码说明字体颜色
        paint.setTextSize(30); // 设置二维码说明字体大小
        canvas.drawText("进行支付", centerX + 250, centerY - 270, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // The QR code is drawn only when a bitmap was given; after scaling to 90% its top-left is
        // at (735, 290), so a 500-px code becomes 450 px and spans x 735-1185, centred on 960.
        if (canvas != null && qrCode != null && paint != null) {
            Matrix matrix = new Matrix();
            matrix.postScale(0.90f, 0.90f); //长和宽放大缩小的比例
            qrCode = Bitmap.createBitmap(qrCode, 0, 0, qrCode.getWidth(), qrCode.getHeight(), matrix, true);
            canvas.drawBitmap(qrCode, centerX - 225, centerY - 250, paint);
        }

        paint.setColor(Color.WHITE); // 设置客服电话联系方式字体颜色
        paint.setTextSize(30); // 设置客服电话联系方式字体大小
        // Contact lines start left-aligned at x 660 and y 790 and step down 50 px per line, with
        // some right-aligned companions on the same rows.
        paint.setTextAlign(Paint.Align.LEFT); // 客服电话靠左显示
        canvas.drawText("客服电话: 010-00000000", centerX - 300, centerY + 250, paint);// 客服电话
        paint.setTextAlign(Paint.Align.RIGHT); // 客服qq靠右显示
        canvas.drawText("QQ: 000000000", centerX + 280, centerY + 250, paint);// 客服qq

        paint.setColor(Color.WHITE); // 设置客服邮箱联系方式字体颜色
        paint.setTextSize(30); // 设置客服邮箱联系方式字体大小
        paint.setTextAlign(Paint.Align.LEFT); // 客服邮箱靠左显示
        canvas.drawText("客服邮箱: support@gamevendor.example", centerX - 300, centerY + 300, paint);// 客服邮箱

        paint.setColor(Color.WHITE); // 设置客服时间字体颜色
        paint.setTextSize(30); // 设置客服时间字体大小
        paint.setTextAlign(Paint.Align.LEFT); // 客服时间靠左显示
        canvas.drawText("客服时间: 周一到周日", centerX - 300, centerY + 350, paint);// 客服时间
        paint.setTextAlign(Paint.Align.RIGHT); // 客服时间靠右显示
        canvas.drawText("9:30-24:00", centerX + 150, centerY + 350, paint);// 客服时间

        paint.setColor(Color.WHITE); // 设置官网地址字体颜色
        paint.setTextSize(30); // 设置官网地址字体大小
        paint.setTextAlign(Paint.Align.LEFT); // 官网地址靠左显示
        canvas.drawText("示例官网: gamevendor.example", centerX - 300, centerY + 400, paint);// 官网

    }

    /**
     * 返回类按键及指定扫描码的按键关闭支付界面，其他按键被屏蔽
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back, Escape and the Select button close the window; returning false leaves the event
        // unconsumed.
        if ((KeyEvent.KEYCODE_ESCAPE == event.getKeyCode() || KeyEvent.KEYCODE_BACK == event.getKeyCode()
                || KeyEvent.KEYCODE_ESCAPE == event.getKeyCode() || KeyEvent.KEYCODE_BUTTON_SELECT == event
                .getKeyCode())) {
            PtFacade.getInstance().dismissPayment();
            return false;
        } else {
            // 指定扫描码的按键同样关闭支付界面
            int scancode = event.getScanCode();
            boolean inScancode = false;
            for (int i = 0; i < dismissScanCodes.length; i++) {
                if (scancode == dismissScanCodes[i]) {
                    inScancode = true;
                    break;
                }
            }
            if (inScancode) {
                PtFacade.getInstance().dismissPayment();
                return false;
            }
        }
        // Any other key is reported as consumed, so it goes no further.
        return true;
    }
}
