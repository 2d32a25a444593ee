package com.jalvazo.guide.wenplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.media.wenplayer.container.inter.Subtitle;
import com.jalrelix.skacademy.R;
import com.jalvazo.guide.wenplayer.gui.contoller.CaptionControl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One row per subtitle track. The track whose name equals the control's current caption name is
 * drawn green and the others white.
 */
public class CaptionAdapter extends ArrayAdapter<Subtitle> {

    private ArrayList<Subtitle> trackList = new ArrayList<Subtitle>();
    private LayoutInflater inflater;
    private ViewHolder holder;

    CaptionControl control;

    public CaptionAdapter(Context context, ArrayList<Subtitle> list, CaptionControl control) {
        super(context, R.layout.layout_rate_cell, list);
        trackList = list;
        this.control = control;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if(trackList == null || trackList.size() < position) return null;

        final Subtitle item = trackList.get(position);

        // A row is inflated only when none is handed back; text and colour are set on every call,
        // so a recycled row shows its new item.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.layout_caption_cell, null);

            holder = new ViewHolder();

            holder.rate = v.findViewById(R.id.lrc_tv_caption);
            holder.body = v.findViewById(R.id.layout_caption_cell);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // item.getName() must be non-null here, since equals is called on it.
        if(item.getName().equals(control.getCaptionName())){
            holder.rate.setTextColor(Color.parseColor("#00A500"));
        } else {
            holder.rate.setTextColor(Color.parseColor("#FFFFFF"));
        }
        holder.rate.setText(item.getName());

        return v;
    }

    @Override
    public Subtitle getItem(int i) {
        if(trackList == null || trackList.size() < i)
            return null;
        return trackList.get(i);
    }


    @Override
    public void clear() {
        super.clear();
        trackList.clear();
    }

    /**
     * Replaces the rows with a copy of the passed collection. The ArrayAdapter's own item list
     * gets the same items, so the count follows and the list is redrawn.
     */
    @Override
    public void addAll(Collection<? extends Subtitle> collection) {
        trackList = new ArrayList<Subtitle>(collection);
        super.clear();
        super.addAll(trackList);
    }


    public class ViewHolder {
        TextView rate;
        LinearLayout body;
    }
}
