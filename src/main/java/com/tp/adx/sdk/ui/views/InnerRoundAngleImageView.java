/*
 * An ImageView that paints itself into an offscreen bitmap, clears everything outside a rounded
 * rectangle and copies the result to the real canvas, which gives it rounded corners. The corner
 * radii start at 15 and are scaled to screen density in every constructor. Each draw call creates
 * a full-size bitmap and recycles it afterwards.
 */
package com.tp.adx.sdk.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class InnerRoundAngleImageView extends ImageView {
    /**
     * Radii are in dp until scaleRadiusToDensity turns them into pixels.
     */
    public int cornerRadiusX = 15;
    public int cornerRadiusY = 15;

    public InnerRoundAngleImageView(Context context) {
        super(context);
        scaleRadiusToDensity(context);
    }

    public InnerRoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleRadiusToDensity(context);
    }

    public InnerRoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleRadiusToDensity(context);
    }

    @Override
    public final void draw(Canvas canvas) {

        // 创建一个与自己一样大小的Bitmap
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        // A fresh bitmap is made on each draw, so the recycled check only guards against the one
        // just created being unusable.
        Canvas rCanvas = new Canvas(bitmap);
        if (bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
            rCanvas = new Canvas(bitmap);
        }
        // 让Bitmap执行super.draw中默认的绘制
        super.draw(rCanvas);

        // 画四个邻边的透明区域
        Paint paint = new Paint();
        paint.setAntiAlias(true);  // 抗锯齿
        // CLEAR erases whatever the path covers, back to transparent pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight()), cornerRadiusX, cornerRadiusY, Path.Direction.CW);
        // The inverse fill makes the path cover everything outside the rounded rectangle, so only
        // the corners are erased.
        path.setFillType(Path.FillType.INVERSE_WINDING);

        rCanvas.drawPath(path, paint);

        // 将修改好的Bitmap画到原来的Canvas上
        paint = new Paint();
        paint.setXfermode(null);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Recycling is safe here because drawBitmap has already copied the pixels onto the target
        // canvas.
        bitmap.recycle();

    }

    public final void scaleRadiusToDensity(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // On a density of 2.0, for example, each radius becomes (int) (15 * 2.0) = 30 pixels.
        cornerRadiusX = (int) (cornerRadiusX * density);
        cornerRadiusY = (int) (cornerRadiusY * density);
    }

}
