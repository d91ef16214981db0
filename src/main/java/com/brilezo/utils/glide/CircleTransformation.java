/*
 * Glide bitmap transformation that makes any image circular. The square's side is the shorter edge
 * of the source, a shader paints the source centred in that square, and only a circle of that
 * diameter is drawn. equals, hashCode and the disk cache key all rest on one fixed ID, so every
 * instance counts as the same transformation for caching.
 */
package com.brilezo.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops the centre square of the source and draws it inside a circle, the same way
 * RoundedCornersTransformation draws its rounded rect.
 */
public class CircleTransformation extends BitmapTransformation {

    private static final String ID = "com.brilezo.utils.glide.CircleTransformation";

    public CircleTransformation(Context context) {
        // The Context is not used.
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored; the result's size comes from the source alone.
        return circleBitmap(pool, toTransform);
    }

    /**
     * 裁剪为圆形
     *
     * @param bitmap 原Bitmap
     * @return 圆形Bitmap，边长为原图较短的一边
     */
    private static Bitmap circleBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Reuses a pooled bitmap of that size when one is available, and otherwise allocates a new
        // one.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Moves the centre of the source onto the centre of the square.
        Matrix matrix = new Matrix();
        // Example: a 400x300 source gives size 300 and shifts x by -50, so source columns 50 to
        // 349 fill the square.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Anti-aliasing smooths the circle's edge.
        paint.setAntiAlias(true);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // These key bytes must stay equal to the ID, or results cached earlier will no longer be
        // found.
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }
}
