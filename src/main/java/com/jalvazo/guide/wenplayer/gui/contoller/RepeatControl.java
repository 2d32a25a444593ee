/*
 * Shows the repeat-count choices (none, 1 to 5, 10 and 20) and keeps the player's repeat setting
 * and the highlighted option in step. initSetting reads the player's current maximum and
 * highlights the matching option through initColor. It runs at construction and on every
 * getControl call, so the highlight follows changes made elsewhere. Clicking an option writes the
 * new count to the player, re-highlights and returns to the settings panel, while back returns
 * without changing anything. The player's repeat object holds the count, and the views only mirror
 * it through their colours.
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

public class RepeatControl implements View.OnClickListener {

    public WNPlayerFragment fragment = null;
    public LayoutInflater mInflater;
    public ViewGroup layout;
    /**
     * Each field is named for the count it sets in onClick; for example, repeat05 sets 5 and
     * repeatNone sets 0.
     */
    public TextView repeat20;
    public TextView repeat10;
    public TextView repeat05;
    public TextView repeat04;
    public TextView repeat03;
    public TextView repeat02;
    public TextView repeat01;
    public TextView repeatNone;
    private ImageView back;

    public RepeatControl(WNPlayerFragment fragment) {
        this.fragment = fragment;

        mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.layout_repeat, null, false);

        layout = view.findViewById(R.id.layout_repeat);
        repeatNone = view.findViewById(R.id.none);
        repeat20 = view.findViewById(R.id.repeat_20);
        repeat10 = view.findViewById(R.id.repeat_10);
        repeat05 = view.findViewById(R.id.repeat_05);
        repeat04 = view.findViewById(R.id.repeat_04);
        repeat03 = view.findViewById(R.id.repeat_03);
        repeat02 = view.findViewById(R.id.repeat_02);
        repeat01 = view.findViewById(R.id.repeat_01);
        back = view.findViewById(R.id.btn_back);

        repeatNone.setOnClickListener(this);
        repeat20.setOnClickListener(this);
        repeat10.setOnClickListener(this);
        repeat05.setOnClickListener(this);
        repeat04.setOnClickListener(this);
        repeat03.setOnClickListener(this);
        repeat02.setOnClickListener(this);
        repeat01.setOnClickListener(this);
        // initSetting runs before the back listener is attached. The order has no effect, since it
        // only reads the count and sets colours.
        initSetting();
        back.setOnClickListener(this);
    }

    public ViewGroup getControl() {
        // Re-reading on each show means a count changed while the panel was hidden appears once it
        // opens again.
        initSetting();
        return layout;
    }

    /**
     * Every option is reset to white, then the given option is painted green, so exactly one
     * option is highlighted afterwards. It must be one of the eight option views.
     */
    void initColor(TextView option) {
        repeatNone.setTextColor(Color.parseColor("#FFFFFF"));
        repeat01.setTextColor(Color.parseColor("#FFFFFF"));
        repeat02.setTextColor(Color.parseColor("#FFFFFF"));
        repeat03.setTextColor(Color.parseColor("#FFFFFF"));
        repeat04.setTextColor(Color.parseColor("#FFFFFF"));
        repeat05.setTextColor(Color.parseColor("#FFFFFF"));
        repeat10.setTextColor(Color.parseColor("#FFFFFF"));
        repeat20.setTextColor(Color.parseColor("#FFFFFF"));
        option.setTextColor(Color.parseColor("#00A500"));
    }

    void initSetting() {
        // For example, a maximum of 10 takes case 10 and paints repeat10 green, with the other
        // seven options white.
        int repeatCnt = fragment.getWnPlayer().getRepeat().getMaxRepeat();
        // A count other than 0 to 5, 10 or 20 matches no case, so the colours stay as the previous
        // call or the layout left them.
        switch (repeatCnt) {
            case 0:
                initColor(repeatNone);
                break;
            case 1:
                initColor(repeat01);
                break;
            case 2:
                initColor(repeat02);
                break;
            case 3:
                initColor(repeat03);
                break;
            case 4:
                initColor(repeat04);
                break;
            case 5:
                initColor(repeat05);
                break;
            case 10:
                initColor(repeat10);
                break;
            case 20:
                initColor(repeat20);
                break;
        }
    }

    /**
     * Each option writes its count to the player's repeat setting before recoloring. Back returns
     * early so showControl(SETTING_CONTROL) runs once. An unmatched id falls through to the final
     * call without changing the count.
     */
    @Override
    public void onClick(View view) {
        fragment.controlDelayTime();
        int id = view.getId();
        if (id == R.id.none) {
            fragment.getWnPlayer().getRepeat().setMaxRepeat(0);
            initColor(repeatNone);
        } else if (id == R.id.repeat_20) {
            fragment.getWnPlayer().getRepeat().setMaxRepeat(20);
            initColor(repeat20);
        } else if (id == R.id.repeat_10) {
            fragment.getWnPlayer().getRepeat().setMaxRepeat(10);
            initColor(repeat10);
        } else if (id == R.id.repeat_05) {
            fragment.getWnPlayer().getRepeat().setMaxRepeat(5);
            initColor(repeat05);
        } else if (id == R.id.repeat_04) {
            fragment.getWnPlayer().getRepeat().setMaxRepeat(4);
            initColor(repeat04);
        } else if (id == R.id.repeat_03) {
            fragment.getWnPlayer().getRepeat().setMaxRepeat(3);
            initColor(repeat03);
        } else if (id == R.id.repeat_02) {
            fragment.getWnPlayer().getRepeat().setMaxRepeat(2);
            initColor(repeat02);
        } else if (id == R.id.repeat_01) {
            fragment.getWnPlayer().getRepeat().setMaxRepeat(1);
            initColor(repeat01);
        } else if (id == R.id.btn_back) {
            fragment.showControl(WNPlayerFragment.SETTING_CONTROL);
            return;
        }
        // Every option branch ends with the same showControl(SETTING_CONTROL) call as back.
        fragment.showControl(WNPlayerFragment.SETTING_CONTROL);
    }
}
