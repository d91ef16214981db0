/*
 * Image view whose height follows its width by a fixed ratio. The width comes from the parent's
 * constraint, and the height becomes width times heightRatio divided by widthRatio. Both ratios
 * are read as dimension attributes and share one default, so the view is square when neither is
 * set.
 */
package com.brilezo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.brilezo.R;

public class ScaleImageView extends AppCompatImageView {
    private int widthRatio = 0;
    private int heightRatio = 0;
    /**
     * Takes the default ratios, as the other constructors do when no ratio attribute is given.
     */
    public ScaleImageView(Context context) {
        super(context);
        readAttributes(context,null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context,attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context,attrs);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ScaleImageView);
        // 2dp in pixels, rounded: density 3 gives 6.5, then 6. Only the ratio between the two
        // values matters.
        int defaultValue = (int) ((context.getResources().getDisplayMetrics().density * 2) + 0.5f);
        widthRatio = typedArray.getDimensionPixelOffset(R.styleable.ScaleImageView_widthRatio, defaultValue);
        heightRatio = typedArray.getDimensionPixelOffset(R.styleable.ScaleImageView_heightRatio, defaultValue);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a suggested size of 0, the width is the spec size for EXACTLY or AT_MOST and 0 for
        // UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0,widthMeasureSpec),getDefaultSize(0,heightMeasureSpec));
        int width = getMeasuredWidth();
        // Multiplies before dividing: width 1080, heightRatio 18 and widthRatio 32 give 19440 / 32
        // = 607. Both specs are EXACTLY, so the parent class keeps these sizes.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(width * heightRatio/widthRatio,MeasureSpec.EXACTLY));
    }
}
