/*
 * Draws a ring in onDraw: the track as a full oval, then the progress arc over it; setProgress
 * stores the value and invalidates so the next draw uses it. Both paints share one stroke width
 * set in the constructor.
 */
package taldator.internetsecurity.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc, from the top and clockwise, fills the share of the circle that the progress
 * (a percent) gives, over a grey track.
 */
public class CircularProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels: at density 2 the stroke is 16 px.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0xFFCFD8DC);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(0xFF1565C0);
    }

    /**
     * Shows that percent (0 to 100) of the ring filled.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the stroke's outer edge touches the view's edge;
        // at 16 px the inset is 8.
        float inset = trackPaint.getStrokeWidth() / 2;
        // The ring fits the smaller side and sits at the top left; a wider view leaves space on
        // the right.
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        canvas.drawOval(bounds, trackPaint);
        // -90 degrees is twelve o'clock; progress 25 sweeps 90 degrees, ending at three o'clock.
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, progressPaint);
    }
}
