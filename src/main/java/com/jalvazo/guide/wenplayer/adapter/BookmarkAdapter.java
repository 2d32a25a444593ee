/*
 * List adapter that shows each bookmark's time as hh:mm:ss with a remove button that hands the
 * bookmark to BookmarkControl. It keeps its own bookmarkList next to the ArrayAdapter's items:
 * getView and getItem read bookmarkList, while clear and addAll update both lists.
 */
package com.jalvazo.guide.wenplayer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.wenplayer.container.inter.Bookmark;
import com.jalrelix.skacademy.R;
import com.jalvazo.guide.wenplayer.gui.contoller.BookmarkControl;

import java.util.ArrayList;
import java.util.Collection;

public class BookmarkAdapter extends ArrayAdapter<Bookmark> {

    private ArrayList<Bookmark> bookmarkList = new ArrayList<Bookmark>();
    private LayoutInflater inflater;
    private ViewHolder holder;

    BookmarkControl control;

    /**
     * The caller's list is passed to the ArrayAdapter and is also kept as bookmarkList until
     * addAll replaces it.
     */
    public BookmarkAdapter(Context context, ArrayList<Bookmark> list, BookmarkControl control) {
        super(context, R.layout.bookmark_cell, list);
        bookmarkList = list;
        this.control = control;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(bookmarkList == null || bookmarkList.size() < position) return null;

        final Bookmark item = bookmarkList.get(position);
        Log.d("BOOKMARK_ADAPTER", item.toString());

        // a fresh cell is inflated every time; convertView is not reused
        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.bookmark_cell, null);

        holder = new ViewHolder();
        holder.positionBtn = v.findViewById(R.id.bookmark_position);
        holder.removeBtn = v.findViewById(R.id.bookmark_remove);

        holder.removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up by position when the button is clicked, not when the row
                // is bound; a position the list no longer holds removes nothing.
                Bookmark mark = getItem(position);
                if (mark != null) control.removeBookmark(mark);
            }
        });

        // The value is cast to int and split as seconds. For example, 3725 gives second 5, then 62
        // minutes, giving minute 2 and hour 1, which displays as "01:02:05".
        int time = (int) item.getTime();

        int second = time % 60;
        time = time / 60;
        int minitue = time % 60;
        int hour = time / 60;

        String secondStr = "" + second;
        if(second < 10){
            secondStr = "0" + second;
        }
        String minStr = "" + minitue;
        if(minitue < 10){
            minStr = "0" + minitue;
        }
        String hourStr = "" + hour;
        // Only values below 10 are padded, so 100 hours or more prints three or more digits.
        if(hour < 10){
            hourStr = "0" + hour;
        }

        String timeStr = hourStr + ":" + minStr + ":" + secondStr;

        Log.d("BOOKMARK_ADAPTER", "position = " + position + ", time =  " + timeStr);
        holder.positionBtn.setText(timeStr);

        v.setTag(holder);

        return v;
    }


    @Override
    public Bookmark getItem(int i) {
        // An index at or beyond the list's size gives null, so the remove button on a row that no
        // longer exists does nothing.
        if(bookmarkList == null || bookmarkList.size() <= i)
            return null;
        return bookmarkList.get(i);
    }


    @Override
    public void clear() {
        // Both lists are emptied, so the shown rows and the lookups in getItem and getView stay in
        // step.
        super.clear();
        bookmarkList.clear();
    }

    /**
     * A copy of the passed collection becomes the backing list, so clear() leaves the caller's
     * list as it is.
     */
    @Override
    public void addAll(Collection<? extends Bookmark> collection) {
        super.addAll(collection);
        bookmarkList = new ArrayList<Bookmark>(collection);
    }




    /**
     * Holds the time text and the remove image of one row.
     */
    public class ViewHolder {
        TextView positionBtn;
        ImageView removeBtn;
    }
}
