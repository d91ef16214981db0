/*
 * A Glide bitmap transformation that redraws the loaded bitmap with rounded corners at its own
 * size, ignoring the requested output size. The radius is converted from dp to pixels once, in the
 * constructor. transform draws the source through a clamped BitmapShader into an ARGB_8888 bitmap,
 * taken from Glide's pool when one is free. The disk cache key includes the class name and the
 * radius.
 */
package com.brilezo.utils.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * Each instance keeps its own radius, so requests with different radii do not share one.
     */
    private final float radius;

    public RoundedCornersTransformation(Context context,int radius) {
        // Uses the system display density. For example, radius 8 at density 2.0 gives 16 pixels
        // for both corner axes.
        this.radius = radius * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used, so the result always has the same size as
        // toTransform.
        return roundBitmap(pool,toTransform);
    }

    /**
     * 绘制圆角
     *
     * @param bitmap 原Bitmap
     * @return 带有圆角的Bitmap
     */
    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The pool returns a recycled bitmap of this exact size and config, or null, so a new
        // bitmap is created only when there is no match.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP repeats edge pixels, but the rect below covers the bitmap exactly, so it only
        // decides what happens at the outer edge. The anti-aliasing keeps the curved corners
        // smooth.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        // Everything outside the rounded rect stays transparent in the new bitmap, which makes the
        // corners see-through.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The radius is part of the key, so one image cached at two radii keeps both.
        messageDigest.update((getClass().getName() + radius).getBytes());
    }
}
