/*
 * Draws bookmark pins and A and B repeat pins over a SeekBar's track. Callers hand in bookmarks, a
 * repeat range and the duration; the first two trigger a redraw. onDraw turns each time into a
 * pixel offset using the width inside the padding divided by videoDuration. It draws the pins
 * first and then the bar itself. positionPerSecond is recomputed on every draw and shared by all
 * pins.
 */
package com.jalvazo.guide.wenplayer.gui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.media.wenplayer.container.PlayRepeat;
import com.media.wenplayer.container.inter.Bookmark;
import com.jalrelix.skacademy.R;

import java.util.ArrayList;

public class CustomSeekbar extends SeekBar {
    /**
     * Kept in step with bookmarksRect: every add or clear touches both lists, so they always have
     * the same length.
     */
    private ArrayList<Bookmark> bookmarks = new ArrayList<>();
    private ArrayList<Rect> bookmarksRect = new ArrayList<>();
    private PlayRepeat repeat = new PlayRepeat();
    private Rect startRepeatRect = new Rect();
    private Rect endRepeatRect = new Rect();

    private float positionPerSecond = 0;
    private Bitmap bookmarkBitmap;
    private Bitmap startRepeatBitmap;
    private Bitmap endRepeatBitmap;
    private int videoDuration;


    private int bookmarkColor;
    private int bookmarkWidth;
    private int repeatColor;
    private int repeatWidth;

    public CustomSeekbar(Context context) {
        super(context);
        init(context);
    }

    public CustomSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes missing from the layout fall back to colour 0 and width 2.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CustomSeekbar,
                0, 0);

        bookmarkColor = a.getColor(R.styleable.CustomSeekbar_bookmarkColor, 0);
        bookmarkWidth = a.getInt(R.styleable.CustomSeekbar_bookmarkWidth, 2);
        // These read the same styleable entries as the bookmark values above, with the same
        // defaults.
        repeatColor = a.getColor(R.styleable.CustomSeekbar_bookmarkColor, 0);
        repeatWidth = a.getInt(R.styleable.CustomSeekbar_bookmarkWidth, 2);

        init(context);

    }

    /**
     * Decodes the three pin images once; onDraw reuses them on every frame.
     */
    private void init(Context context){
        Resources resource = context.getResources();

        bookmarkBitmap = BitmapFactory.decodeResource(resource, R.mipmap.pin_bookmark);
        startRepeatBitmap = BitmapFactory.decodeResource(resource, R.mipmap.pin_a);
        endRepeatBitmap = BitmapFactory.decodeResource(resource, R.mipmap.pin_b);
    }


    public void addBookmark(Bookmark bookmark){
        bookmarks.add(bookmark);
        bookmarksRect.add(new Rect(0,0,0,0));
        invalidate();
    }

    public void clearBookmark(){
        bookmarks.clear();
        bookmarksRect.clear();
    }

    /**
     * The previous repeat's rectangles are replaced along with it, and invalidate() schedules a
     * redraw with the new pins.
     */
    public void addRepeat(PlayRepeat repeat){
        this.repeat = repeat;
        this.startRepeatRect = new Rect(0,0,0,0);
        this.endRepeatRect = new Rect(0,0,0,0);
        invalidate();
    }

    public void clearRepeat(){
        // An empty PlayRepeat rather than null, so onDraw still enters its repeat branches and
        // parses its times.
        this.repeat = new PlayRepeat();
        this.startRepeatRect = new Rect(0,0,0,0);
        this.endRepeatRect = new Rect(0,0,0,0);
    }


    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        Rect rectBookmark, rectRepeat;

        int horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
        float distance = getWidth() - horizontalPadding;
        // Example: a 1000 px width with no padding and a duration of 100000 gives 0.01 px per
        // unit.
        positionPerSecond = distance/videoDuration;

        for(int i=0; i < bookmarks.size(); i++){
            rectBookmark = new Rect(0,0,0,0);
            // When the ratio is zero, as with a zero-width view, no bookmark pin is drawn.
            if(positionPerSecond != 0){
                int width = bookmarkBitmap.getWidth();
                int height = bookmarkBitmap.getHeight();

                rectBookmark.top = (getHeight() / 2) - height - 5;
                rectBookmark.bottom = (getHeight() / 2);

                int bookmarkInSecond = (int) bookmarks.get(i).getTime();
                // Times are scaled by 1000 before the ratio is applied. With 0.01 px per unit, a
                // bookmark at 30 and a 20 px bitmap give left = 300 + 20 + 5 = 325 and right =
                // 350.
                rectBookmark.left = (int) (bookmarkInSecond * positionPerSecond*1000.0f) + width + 5;
                rectBookmark.right = rectBookmark.left + width + 5;
                canvas.drawBitmap(bookmarkBitmap, null, rectBookmark, null);
            }
        }

        if(repeat != null){
            rectRepeat = new Rect(0,0,0,0);

            // Start and end times are strings and are parsed on every draw; negative values hide
            // the pin.
            if( Integer.parseInt(repeat.getStartTime()) >= 0){
                // Top stays 0, so the pin is stretched from the view's top to 30 px above its
                // bottom, with a fixed 50 px width.
                rectRepeat.bottom = getHeight() -30;
                rectRepeat.left =  (int) (Integer.parseInt(repeat.getStartTime()) * positionPerSecond*1000.0f) - 15;
                rectRepeat.right = rectRepeat.left + 50;

                canvas.drawBitmap(startRepeatBitmap, null, rectRepeat, null);
            }
        }
        rectRepeat = new Rect(0,0,0,0);

        if(repeat != null && Integer.parseInt(repeat.getEndTime()) >= 0){
            rectRepeat.bottom = getHeight() -30;
            // The B pin sits 30 px to the right of its time, while the A pin sits 15 px to the
            // left.
            rectRepeat.left =  (int) (Integer.parseInt(repeat.getEndTime()) * positionPerSecond*1000.0f) + 30;
            rectRepeat.right = rectRepeat.left + 50;

            canvas.drawBitmap(endRepeatBitmap, null, rectRepeat, null);
        }
        // Drawing the parent last paints the track and thumb over the pins.
        super.onDraw(canvas);
    }
}
