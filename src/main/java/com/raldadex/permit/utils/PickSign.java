/*
 * Separates foreground marks such as writing from a plain background in a bitmap. It treats the
 * top-left pixel as the background colour. Pixels within a per-channel tolerance of that colour
 * get the fill colour, and the remaining pixels are darkened. The result is drawn through a
 * zero-saturation filter into a new ARGB_8888 bitmap and is scaled down when it is wider than the
 * requested width.
 */
package com.raldadex.permit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * @描述：抠出图片中的文字 只对单色背景有效。 纯色背景：白色背景变白色前景，蓝色背景变蓝色前景。
 **/
public class PickSign {
    /**
     * Per-channel tolerance: a pixel counts as background when each of its red, green and blue
     * values is within ±30 of the sample.
     */
    private static final int range = 30; // 范围色差
    /**
     * Amount subtracted from each channel of a foreground pixel, clamped at 0.
     */
    private static final int deepen = 144; // 前景色的加深度

    public static final Bitmap getTextFromImage(Context context, Bitmap src) {
        // The new empty Rect selects the whole bitmap. Fill 0 makes the background transparent,
        // and because tWidth equals the source width the result is never scaled.
        return getTextFromImage(context, src, new Rect(), 0, range, deepen, src.getWidth());
    }

    public static final Bitmap getTextFromImage(Context context, Bitmap src, Rect rc) {
        return getTextFromImage(context, src, rc, 0, range, deepen, src.getWidth());
    }

    public static Bitmap getTextFromImage(Context context, Bitmap src, Rect rc, int tFillColor, int tRange, int tDeepen, int tWidth) {
        // An empty Rect is overwritten with the full bounds, so the caller's Rect is changed. A
        // non-empty Rect crops the source to that area first.
        if (rc.isEmpty()) {
            rc.set(0, 0, src.getWidth(), src.getHeight());
        } else {
            src = Bitmap.createBitmap(src, rc.left, rc.top, rc.width(), rc.height());
        }
        // A mutable copy is needed for setPixel, and it keeps the caller's bitmap unchanged.
        src = src.copy(src.getConfig(), true);
        BitmapDrawable dstDrawable = new BitmapDrawable(context.getResources(), src);
        ColorMatrix colorMatrix = new ColorMatrix();
        // The grey filter acts only when the drawable is drawn; getPixel and setPixel below see
        // the unfiltered colours.
        colorMatrix.setSaturation(0);// 饱和度
        dstDrawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        int nSamplePixel = dstDrawable.getBitmap().getPixel(0, 0);// 顶点像素为背景色象素。

        for (int y = 0; y < rc.height(); y++) {
            for (int x = 0; x < rc.width(); x++) {
                int nPixelColor = dstDrawable.getBitmap().getPixel(x, y);
                // For example, with sample (240,240,240), the pixel (225,250,230) is within 30 on
                // every channel and becomes the fill colour, while (100,120,200) is outside it.
                if ((Color.red(nPixelColor) <= Color.red(nSamplePixel) + tRange && Color.red(nPixelColor) >= Color.red(nSamplePixel) - tRange) && (Color.green(nPixelColor) <= Color.green(nSamplePixel) + tRange && Color.green(nPixelColor) >= Color.green(nSamplePixel) - tRange) && (Color.blue(nPixelColor) <= Color.blue(nSamplePixel) + tRange && Color.blue(nPixelColor) >= Color.blue(nSamplePixel) - tRange)) {
                    dstDrawable.getBitmap().setPixel(x, y, tFillColor);
                } else {
                    // That outside pixel becomes opaque (0,0,56), since 100−144 and 120−144 clamp
                    // to 0 and 200−144 is 56.
                    dstDrawable.getBitmap().setPixel(x, y, Color.argb(0XFF, Math.max(Color.red(nPixelColor) - tDeepen, 0), Math.max(Color.green(nPixelColor) - tDeepen, 0), Math.max(Color.blue(nPixelColor) - tDeepen, 0)));
                }
            }
        }
        Bitmap dst = Bitmap.createBitmap(rc.width(), rc.height(), Bitmap.Config.ARGB_8888);
        dstDrawable.setBounds(0, 0, rc.width(), rc.height());
        dstDrawable.draw(new Canvas(dst));
        // For example, a 800-pixel-wide area with tWidth 400 gives ratio 0.5, halving both width
        // and height with filtering. A tWidth of 0 or less turns scaling off.
        if (tWidth > 0 && rc.width() > tWidth) {
            float nRatio = (float) tWidth / rc.width();
            Matrix matrix = new Matrix();
            matrix.postScale(nRatio, nRatio);
            dst = Bitmap.createBitmap(dst, 0, 0, dst.getWidth(), dst.getHeight(), matrix, true);
        }
        return dst;
    }


}
