/*
 * Draws the loading window: a purple rounded panel, a row of six yellow squares, a green square
 * behind the one chosen by selectedIndex, and a waiting message. Coordinates are laid out for
 * 1920x1080 around (960, 540), and the canvas is scaled by 0.667 unless the display exceeds
 * 1800x900. setSelectedIndex only stores the index, so a caller must invalidate the view to see
 * the change, as ProgressTimerTask does with postInvalidate.
 */
package com.talsavia.pdk.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Display;
import android.view.View;

final class LoadingView extends View {

    /* 画笔 */
    private Paint paint;

    /* 是否是大屏 */
    private boolean largeScreen = true;

    /* 绘制的中心坐标 */
    private int centerX = 960;

    private int centerY = 540;

    /* 启动进度条的计数器 */
    private int selectedIndex = 0;

    private Matrix matrix = null;

    private Display display;

    public LoadingView(Context context, Display display) {
        super(context);
        this.display=display;
    }

    /**
     * Values 1 to 6 highlight a square; any other value, including the initial 0, draws no
     * highlight.
     */
    public final void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paint and Matrix are rebuilt on every draw, so no style from an earlier frame carries
        // over.
        paint = new Paint();
        matrix = new Matrix();
        paint.setAntiAlias(true);
        // Both dimensions must exceed the thresholds; a 1280x720 display gets scaled, so the panel
        // from x 500 to 1420 lands at about 333 to 947.
        if(display.getHeight() > 900&&display.getWidth() > 1800)
            largeScreen = true;
        else
            largeScreen = false;
        if (!largeScreen) {
            canvas.scale(0.667f, 0.667f);
            matrix.setScale(0.667f, 0.667f);
        }

        paint.setColor(Color.rgb(108, 17, 166));
        paint.setTextAlign(Paint.Align.CENTER);
        // The panel spans x 500-1420 and y 300-780, a 920x480 box centred on (960, 540).
        canvas.drawRoundRect(new RectF(500.0f, 300.0f, 1420.0f, 780.0f), 20.0f, 20.0f, paint);

        paint.setColor(Color.GREEN);
        // Each green square is 60 px and extends 10 px beyond the matching 40-px yellow square
        // drawn over it, so it shows as a frame; index 3 covers x 860-920, y 460-520.
        switch (selectedIndex) {
            case 1:
                canvas.drawRect(new RectF(centerX - 380, centerY - 80, centerX - 320, centerY - 20), paint);
                break;

            case 2:
                canvas.drawRect(new RectF(centerX - 240, centerY - 80, centerX - 180, centerY - 20), paint);
                break;

            case 3:
                canvas.drawRect(new RectF(centerX - 100, centerY - 80, centerX - 40, centerY - 20), paint);
                break;

            case 4:
                canvas.drawRect(new RectF(centerX + 40, centerY - 80, centerX + 100, centerY - 20), paint);
                break;

            case 5:
                canvas.drawRect(new RectF(centerX + 180, centerY - 80, centerX + 240, centerY - 20), paint);
                break;

            case 6:
                canvas.drawRect(new RectF(centerX + 320, centerY - 80, centerX + 380, centerY - 20), paint);
                break;

            default:
                break;
        }

        // Yellow squares sit 140 px apart and symmetric about centerX, with centres from -350 to
        // +350.
        paint.setColor(Color.YELLOW);
        canvas.drawRect(new RectF(centerX - 370, centerY - 70, centerX - 330, centerY - 30), paint);
        canvas.drawRect(new RectF(centerX - 230, centerY - 70, centerX - 190, centerY - 30), paint);
        canvas.drawRect(new RectF(centerX - 90, centerY - 70, centerX - 50, centerY - 30), paint);
        canvas.drawRect(new RectF(centerX + 50, centerY - 70, centerX + 90, centerY - 30), paint);
        canvas.drawRect(new RectF(centerX + 190, centerY - 70, centerX + 230, centerY - 30), paint);
        canvas.drawRect(new RectF(centerX + 330, centerY - 70, centerX + 370, centerY - 30), paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(35);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("正在加载，请稍后....", centerX, centerY + 60, paint);// 加载提示文字
    }
}
