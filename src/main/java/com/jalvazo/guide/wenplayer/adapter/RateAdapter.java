/*
 * List adapter for quality entries that shows each entry's name and highlights the one whose name
 * matches the current stream name from RateControl. It keeps streamList next to the ArrayAdapter's
 * own items: getView and getItem read streamList, while clear and addAll update both lists.
 */
package com.jalvazo.guide.wenplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.media.wenplayer.container.inter.Quality;
import com.jalrelix.skacademy.R;
import com.jalvazo.guide.wenplayer.gui.contoller.RateControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public class RateAdapter extends ArrayAdapter<Quality> {

    private ArrayList<Quality> streamList = new ArrayList<Quality>();
    private LayoutInflater inflater;
    private ViewHolder holder;

    RateControl control;

    /**
     * The layout passed to the superclass is not used to build rows; getView inflates its own
     * layout.
     */
    public RateAdapter(Context context, ArrayList<Quality> list, RateControl control) {
        super(context, R.layout.layout_rate_cell, list);
        streamList = list;
        this.control = control;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if(streamList == null || streamList.size() < position) return null;

        final Quality item = streamList.get(position);

        // A row is inflated only when none is handed back; text and colour are set on every call,
        // so a recycled row shows its new item.
        if (v == null) {
            // Logged only when a new row is inflated, not when a row is recycled.
            Log.d("STREAM LIST", streamList.toString());
            Log.d("GET_STREAM", item.toString());
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.layout_rate_cell, null);

            holder = new ViewHolder();

            holder.rate = v.findViewById(R.id.lrc_tv_rate);
            holder.body = v.findViewById(R.id.layout_rate);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.rate.setText(item.getName());

        // The current stream gets one colour and every other entry the second. Objects.equals
        // treats two null names as a match and a single null as no match, without throwing.
        if(Objects.equals(item.getName(), control.getStreamName())){
            holder.rate.setTextColor(Color.parseColor("#00A500"));
        } else {
            holder.rate.setTextColor(Color.parseColor("#FFFFFF"));
        }

        return v;
    }

    @Override
    public Quality getItem(int i) {
        if(streamList == null || streamList.size() < i)
            return null;
        return streamList.get(i);
    }

    @Override
    public void clear() {
        // Both lists are emptied so the row count and the lookups stay in step.
        super.clear();
        streamList.clear();
    }

    /**
     * Replaces the rows with a copy of the passed collection. The ArrayAdapter's own items get
     * the same ones, so the count follows and the list is redrawn.
     */
    @Override
    public void addAll(Collection<? extends Quality> collection) {
        streamList = new ArrayList<Quality>(collection);
        // Emptying the adapter's items first means super.addAll replaces the old rows instead of
        // appending to them.
        super.clear();
        super.addAll(streamList);
    }


    public class ViewHolder {
        TextView rate;
        LinearLayout body;
    }
}
