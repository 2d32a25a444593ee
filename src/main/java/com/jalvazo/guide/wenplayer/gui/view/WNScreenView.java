/*
 * Video surface that zooms with a pinch and keeps the pinch's focus point in place. Touches go to
 * a ScaleGestureDetector, and its listener steps the shared zoomRate within zoomMin and zoomMax.
 * displayZoom then applies that rate as scale and translation. displayMove pans within bounds set
 * by the same rate. The zoomable flag gates every change.
 */
package com.jalvazo.guide.wenplayer.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

public class WNScreenView extends TextureView {
    private boolean zoomable = true;
    private float zoomMax = 3.0f;
    private float zoomMin = 1.0f;
    private float zoomRate = 1.0f;
    private float zoomGap = 0.05f;
    private float zoomDoubleGap = 1f;
    /**
     * Field initialisers run after the superclass constructor, so getContext() already returns the
     * context here.
     */
    private ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getContext(),new WNScaleListener());


    public WNScreenView(Context context) {
        super(context);
    }

    public WNScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WNScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event goes to the scale detector first; its result is ignored and the parent's
        // answer is returned.
        scaleGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Sizes come from the display metrics, not the view. The focus point stays where it is: width
     * 1080, focusX 810 and zoom 2 give a translation of -(270 / 540) * (2 - 1) * 540 = -270, and
     * zoom 1 gives none.
     */
    private void displayZoom(int focusX, int focusY) {
        if (!zoomable) return;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int viewWidth = dm.widthPixels;
        int viewHeight= dm.heightPixels;
        int centerX = viewWidth / 2;
        int centerY = viewHeight / 2;
        setScaleX(zoomRate);
        setScaleY(zoomRate);
        setTranslationX(-(float)(focusX - centerX) / centerX * (zoomRate - 1) * viewWidth / 2F);
        setTranslationY(-(float)(focusY - centerY) / centerY * (zoomRate - 1) * viewHeight / 2F);
    }
    private void doubleTabZoom(int focusX, int focusY){

        if(!zoomable) return;

        // The loop counter is not used in the body, so each pass makes the same check. With min 1,
        // gap 1 and max 3, a rate of 1 becomes 2, and a rate of 2 is left as it is.
        for(float i = zoomMin; i < zoomMax; i+=zoomDoubleGap){
            if (zoomMin + zoomDoubleGap >= zoomMax){
                zoomRate = zoomMin;
            }else if(zoomMin <= zoomRate && zoomRate < zoomMin+zoomDoubleGap){
                zoomRate = zoomMin+zoomDoubleGap;
            }
        }
        displayZoom(focusX, focusY);
    }
    /**
     * Both callbacks return the default behaviour.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onDoubleTap(MotionEvent e) {


            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }
    };


    private void displayMove(int movedX, int movedY) {
        if (!zoomable) return;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int viewWidth = dm.widthPixels;
        int viewHeight= dm.heightPixels;
        float nextTranslateX = getTranslationX() + movedX;
        float nextTranslateY = getTranslationY() + movedY;
        // Panning is limited to half the screen size times the zoom. At zoom 2 and a width of
        // 1080, x stays within -1080 and 1080.
        if ((nextTranslateX > zoomRate * viewWidth / 2F) && (nextTranslateX > 0)) {
            nextTranslateX = zoomRate * viewWidth / 2F;
        }else if ((nextTranslateX < -zoomRate * viewWidth / 2F) && (nextTranslateX < 0)) {
            nextTranslateX = -zoomRate * viewWidth / 2F;
        }
        if ((nextTranslateY > zoomRate * viewHeight / 2F) && (nextTranslateY > 0)) {
            nextTranslateY = zoomRate * viewHeight / 2F;
        }else if ((nextTranslateY < -zoomRate * viewHeight / 2F) && (nextTranslateY < 0)) {
            nextTranslateY = -zoomRate * viewHeight / 2F;
        }
        setTranslationX(nextTranslateX);
        setTranslationY(nextTranslateY);
    }


    private class WNScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
        @Override
        public boolean onScale(ScaleGestureDetector gestureDetector) {
            // Each callback moves exactly one zoomGap step whatever the factor's size, and a
            // factor of exactly 1 counts as shrinking. At 2.98, growing clamps to 3.0 because 2.98
            // + 0.05 >= 3.
            if(gestureDetector.getScaleFactor() > 1) {
                if (zoomRate + zoomGap >= zoomMax) {
                    zoomRate = zoomMax;
                }else{
                    zoomRate += zoomGap;
                }
            }else {
                if(zoomRate - zoomGap <= zoomMin){
                    zoomRate = zoomMin;
                }else{
                    zoomRate -= zoomGap;
                }
            }
            displayZoom((int)gestureDetector.getFocusX(), (int) gestureDetector.getFocusY());
            return super.onScale(gestureDetector);
        }
    }
}
