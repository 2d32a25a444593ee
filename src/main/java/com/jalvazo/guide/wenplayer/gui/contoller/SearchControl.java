/*
 * Builds the panel for choosing the skip interval (10, 20, 30 or 60) from layout_search and
 * highlights the interval the player currently holds. A tapped choice is written back to the
 * player through the fragment. The constructor inflates and wires the views once. getControl
 * refreshes the highlight each time the fragment asks for the panel. onClick stores the new value,
 * saves player info and returns to the settings panel.
 */
package com.jalvazo.guide.wenplayer.gui.contoller;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelix.skacademy.R;
import com.jalvazo.guide.wenplayer.gui.WNPlayerFragment;

public class SearchControl implements View.OnClickListener {
    public TextView search60;
    public TextView search30;
    public TextView search20;
    public TextView search10;
    public WNPlayerFragment fragment = null;
    public LayoutInflater mInflater;
    public ViewGroup layout;

    public SearchControl(WNPlayerFragment fragment) {
        this.fragment = fragment;
        this.mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent and without attaching, so the returned layout stays detached
        // until the fragment places it.
        View v = this.mInflater.inflate(R.layout.layout_search, null, false);
        this.layout = v.findViewById(R.id.layout_search);
        this.search60 = v.findViewById(R.id.search_60);
        this.search30 = v.findViewById(R.id.search_30);
        this.search20 = v.findViewById(R.id.search_20);
        this.search10 = v.findViewById(R.id.search_10);
        // Runs before back is looked up, which works because initSetting touches only the four
        // interval labels.
        initSetting();
        back = v.findViewById(R.id.btn_back);
        this.search60.setOnClickListener(this);
        this.search30.setOnClickListener(this);
        this.search20.setOnClickListener(this);
        this.search10.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    public ViewGroup getControl() {
        // Re-reads the skip time on every call so the highlight follows changes made since the
        // panel was built.
        initSetting();
        return this.layout;
    }

    void initSetting() {
        // A skip time other than 10, 20, 30 or 60 matches no case and leaves the label colours as
        // they were.
        switch (fragment.getWnPlayer().getSkipTime()) {
            case 10:
                this.initColor(this.search10);
                break;
            case 20:
                this.initColor(this.search20);
                break;
            case 30:
                this.initColor(this.search30);
                break;
            case 60:
                this.initColor(this.search60);
                break;
        }
    }

    /**
     * All four labels go white first and then search turns green, so exactly one label stays
     * highlighted; search must be one of the four and not null.
     */
    void initColor(TextView search) {
        this.search10.setTextColor(Color.parseColor("#FFFFFF"));
        this.search20.setTextColor(Color.parseColor("#FFFFFF"));
        this.search30.setTextColor(Color.parseColor("#FFFFFF"));
        this.search60.setTextColor(Color.parseColor("#FFFFFF"));
        search.setTextColor(Color.parseColor("#00A500"));
    }

    private ImageView back;

    @Override
    public void onClick(View v) {
        // Runs on every click, back included, before the id is examined.
        fragment.controlDelayTime();
        int id = v.getId();
        if (id == R.id.search_60) {
            fragment.getWnPlayer().setSkipTime(60);
            initColor(this.search60);
        } else if (id == R.id.search_30) {
            fragment.getWnPlayer().setSkipTime(30);
            initColor(this.search30);
        } else if (id == R.id.search_20) {
            fragment.getWnPlayer().setSkipTime(20);
            initColor(this.search20);
        } else if (id == R.id.search_10) {
            fragment.getWnPlayer().setSkipTime(10);
            initColor(this.search10);
        } else if (id == R.id.btn_back) {
            // Back returns early, so it neither changes the skip time nor saves player info.
            fragment.showControl(WNPlayerFragment.SETTING_CONTROL);
            return;
        }
        // Each interval choice is saved before the panel switches back to the settings list.
        fragment.savePlayerInfo();
        fragment.showControl(WNPlayerFragment.SETTING_CONTROL);
    }
}
