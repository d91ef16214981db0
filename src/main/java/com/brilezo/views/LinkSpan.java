/*
 * A clickable text span that draws its text in a given color resource without an underline and
 * passes clicks to an optional listener.
 */
package com.brilezo.views;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {
    View.OnClickListener listener;
    private Context context;
    private int colorRes;

    public LinkSpan(Context context, View.OnClickListener listener, int colorRes) {
        super();
        this.listener = listener;
        this.context = context;
        this.colorRes = colorRes;
    }

    @Override
    public void updateDrawState(TextPaint ds) {// 改变文字颜色
        // The color is looked up from the resource on each draw, so colorRes must be a color
        // resource id.
        ds.setColor(context.getResources().getColor(colorRes));
        ds.setUnderlineText(false);
    }


    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }
}
