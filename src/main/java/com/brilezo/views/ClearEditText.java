/*
 * Edit text that shows a clear icon at its right end while it has focus and holds text, and
 * empties itself when that icon is tapped. The icon is shown or hidden by putting it in or taking
 * it out of the right compound drawable slot. The focus and text listeners decide visibility, and
 * the touch handler acts only when the drawable is present. A static helper also builds a
 * horizontal shake animation.
 */
package com.brilezo.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.brilezo.R;

public class ClearEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {
    private Drawable clearDrawable;
    /**
     * Copied in onFocusChange so that onTextChanged can tell whether the icon may be shown.
     */
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs,android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 is the right drawable, so a right drawable given in XML becomes the icon;
        // otherwise the default selector is used.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.delete_selector);
        }
        // Bounds are required because setCompoundDrawables draws each drawable at its current
        // bounds.
        clearDrawable.setBounds(0, 0,clearDrawable.getIntrinsicWidth(),clearDrawable.getIntrinsicHeight());
        // Starts hidden, so even a right drawable from XML disappears until the field has focus
        // and text.
        setClearIconVisible(false);
        // A view holds one focus listener, so a listener set later from outside stops the icon
        // from following focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit area lies between the total right padding, which includes the drawable,
                // and the plain right padding. E.g. width 500, total right padding 60 and padding
                // 10 mean an x strictly between 440 and 490 clears.
                boolean isInnerWidth = event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight();
                if (isInnerWidth) {
                    this.setText("");
                }
            }
        }

        // Runs for every event, including the clearing tap, so the normal focus and cursor
        // handling still happens.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        this.hasFocus = focused;
        if (focused) {
            setClearIconVisible(getText().length() > 0);
        }else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],getCompoundDrawables()[1],right,getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 设置晃动动画
     */
    public void setShakeAnimation() {
        this.setAnimation(createShakeAnimation(5));
    }
    /**
     * 晃动动画
     * @param counts 1秒钟晃动多少下
     */
    public static Animation createShakeAnimation(int counts) {
        // Moves from 0 to 10 px along x. CycleInterpolator repeats counts sine cycles within the
        // 1000 ms duration, so counts 5 gives five shakes in one second.
        Animation translateAnimation = new TranslateAnimation(0,10,0,0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }
}
