/*
 * Abstract base for NestedScrollView scroll listeners; it declares nothing, so subclasses supply
 * onScrollChange.
 */
package com.brilezo.utils.helper;

import android.support.v4.widget.NestedScrollView;

public abstract class OnNestedScrollViewBottomListener implements NestedScrollView.OnScrollChangeListener {
}
