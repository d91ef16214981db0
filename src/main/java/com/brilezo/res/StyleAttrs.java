package com.brilezo.res;

import com.brilezo.R;

/**
 * Attribute sets read by the app's own views.
 */
public class StyleAttrs {
    /**
     * ScaleImageView: index 0 heightRatio, index 1 widthRatio.
     */
    public static final int[] ScaleImage = R.styleable.ScaleImageView;
}
