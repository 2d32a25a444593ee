/*
 * SurfaceView whose onDraw and scale setters simply call the parent's versions.
 */
package com.jalvazo.guide.wenplayer.gui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class WenSurfaceView extends SurfaceView {
    /**
     * Public fields that start at 1.0; the setters below change only the view's own scale, not
     * these fields.
     */
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;

    public WenSurfaceView(Context context) {
        super(context);
    }

    public WenSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WenSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setScaleX(float value) {
        super.setScaleX(value);
    }

    public void setScaleY(float value) {
        super.setScaleY(value);
    }
}
