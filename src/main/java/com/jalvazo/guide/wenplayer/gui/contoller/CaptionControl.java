/*
 * Shows the subtitle track list and lets the user pick a subtitle on the fragment's player or turn
 * it off. The list is rebuilt from the player's subtitle list at construction and on each
 * getControl call. When the player has no subtitles, a single placeholder row with language "0" is
 * shown instead. Picking a real track sets it and returns to the settings panel, while the back
 * button returns there directly.
 */
package com.jalvazo.guide.wenplayer.gui.contoller;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.media.wenplayer.container.inter.Subtitle;
import com.jalrelix.skacademy.R;
import com.jalvazo.guide.wenplayer.adapter.CaptionAdapter;
import com.jalvazo.guide.wenplayer.gui.WNPlayerFragment;

import java.util.ArrayList;

public class CaptionControl implements View.OnClickListener, AdapterView.OnItemClickListener {

    public WNPlayerFragment fragment = null;
    public LayoutInflater mInflater;
    public ViewGroup layout;
    private ListView trackListView;
    private CaptionAdapter adapter;
    private ImageView back;
    private ArrayList<Subtitle> subtitleList = new ArrayList<>();

    public CaptionControl(WNPlayerFragment fragment) {
        this.fragment = fragment;

        mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.layout_caption, null, false);

        trackListView = view.findViewById(R.id.trackListView);
        // The adapter gets subtitleList, which updateTrackList later clears and refills on each
        // refresh.
        adapter = new CaptionAdapter(fragment.getContext(), subtitleList, this);
        trackListView.setAdapter(adapter);
        trackListView.setOnItemClickListener(this);


        layout = view.findViewById(R.id.layout_caption);


        back = view.findViewById(R.id.btn_back);
        back.setOnClickListener(this);
        updateTrackList();
    }

    public ViewGroup getControl() {
        updateTrackList();
        return layout;
    }

    void updateTrackList() {
        adapter.clear();
        subtitleList.clear();
        // An empty player list yields one placeholder row and a non-empty one yields all its
        // entries, so the panel is never empty.
        if (fragment.getWnPlayer().getSubtitleList().size() == 0) {
            Subtitle mSub = new Subtitle();
            mSub.setLanguage("0");
            mSub.setName("사용안함");
            subtitleList.add(mSub);
        } else {
            for (Subtitle sub : fragment.getWnPlayer().getSubtitleList()) {
                subtitleList.add(sub);
            }
        }

        adapter.addAll(subtitleList);
        trackListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        Log.d("TEST", "TEST");
        // controlDelayTime runs for every click, and only the back id then navigates.
        fragment.controlDelayTime();

        if (view.getId() == R.id.btn_back) {
            fragment.showControl(WNPlayerFragment.SETTING_CONTROL);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d("ITEM_CLICK", "CLICKED");
        Subtitle selSub = adapter.getItem(position);
        // The "사용안함" row is marked by its language "0"; it turns the subtitle off.
        if (selSub.getName().equals("") || "0".equals(selSub.getLanguage())) {
            // A row with an empty name is handled like the placeholder. This branch does not call
            // showControl, so the caption panel stays open after the subtitle is removed.
            fragment.getWnPlayer().removeSubtitle();
        } else {
            fragment.getWnPlayer().setSubtitle(selSub);
            fragment.showControl(WNPlayerFragment.SETTING_CONTROL);
        }
    }

    public String getCaptionName() {
        // Reads the name from getPlayingSubtitle() directly, so that call must return a non-null
        // subtitle.
        return fragment.getWnPlayer().getPlayingSubtitle().getName();
    }
}
