// Stand-in for ENPlayView (not served by any registry): a plain play/pause button that draws a
// triangle while paused and two bars while playing, with no animation.
package moe.codeest.enviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ENPlayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private int duration;

    public ENPlayView(Context context) {
        this(context, null);
    }

    public ENPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        setClickable(true);
    }

    /**
     * The value is stored but never read, and play and pause just redraw; in the real ENPlayView
     * it sets the length of the animated morph between play and pause.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void play() {
        playing = true;
        invalidate();
    }

    public void pause() {
        playing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), s = Math.min(w, h) / 3;
        float cx = w / 2, cy = h / 2;
        if (playing) {
            canvas.drawRect(cx - s, cy - s, cx - s / 3, cy + s, paint);
            canvas.drawRect(cx + s / 3, cy - s, cx + s, cy + s, paint);
        } else {
            Path path = new Path();
            path.moveTo(cx - s * 0.8f, cy - s);
            path.lineTo(cx + s, cy);
            path.lineTo(cx - s * 0.8f, cy + s);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
