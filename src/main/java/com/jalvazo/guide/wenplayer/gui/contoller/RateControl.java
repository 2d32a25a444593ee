/*
 * Shows the player's available qualities and switches to the one the user taps. The list is
 * refilled from the player's quality list in the constructor and again on each getControl call, so
 * it follows any change in what the player offers. A tap changes the quality through the fragment,
 * and the back button saves the player settings. Both paths end by showing the settings panel.
 */
package com.jalvazo.guide.wenplayer.gui.contoller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.media.wenplayer.container.inter.Quality;
import com.jalrelix.skacademy.R;
import com.jalvazo.guide.wenplayer.adapter.RateAdapter;
import com.jalvazo.guide.wenplayer.gui.WNPlayerFragment;

import java.util.ArrayList;

public class RateControl implements View.OnClickListener, AdapterView.OnItemClickListener {

    public WNPlayerFragment fragment = null;
    public LayoutInflater mInflater;
    public ViewGroup layout;
    private ListView streamListView;
    private RateAdapter adapter;
    private ArrayList<Quality> streamList = new ArrayList<Quality>();
    private ImageView back;

    public RateControl(WNPlayerFragment fragment) {
        this.fragment = fragment;

        mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.layout_rate, null, false);

        streamListView = view.findViewById(R.id.stream_list);

        // The clone replaces streamList before the adapter is built, so the adapter receives the
        // cloned list.
        streamList = (ArrayList<Quality>) streamList.clone();
        adapter = new RateAdapter(fragment.getContext(), streamList, this);
        streamListView.setAdapter(adapter);
        streamListView.setOnItemClickListener(this);

        layout = view.findViewById(R.id.layout_rates);

        back = view.findViewById(R.id.btn_back);
        back.setOnClickListener(this);
        updateSteamList();
    }

    public ViewGroup getControl() {
        updateSteamList();
        return layout;
    }

    /**
     * Each refresh empties the adapter and the list, copies the qualities in player order, adds
     * them to the adapter and sets it on the ListView again so the rows redraw.
     */
    void updateSteamList() {
        adapter.clear();
        streamList.clear();
        for (Quality q : fragment.getWnPlayer().getQualityList()) {
            streamList.add(q);
        }
        adapter.addAll(streamList);
        streamListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Only the back view gets this listener and the handler does not check the id, so any
        // click saves player info and returns to the settings panel.
        fragment.controlDelayTime();
        fragment.savePlayerInfo();
        fragment.showControl(WNPlayerFragment.SETTING_CONTROL);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Quality selQuality = adapter.getItem(position);
        fragment.changeQuality(selQuality);
        fragment.showControl(WNPlayerFragment.SETTING_CONTROL);
    }

    public String getStreamName() {
        // Returns the player's current quality value as given, with no lookup in streamList.
        return fragment.getWnPlayer().getPlayingQuality();
    }
}
