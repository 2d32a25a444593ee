/*
 * Builds the top-level settings panel from layout_setting, showing the skip time, subtitle,
 * quality, speed and repeat count read through the fragment. Taps on each row go to the matching
 * sub-panel through showControl. The constructor inflates the views and fills the labels once.
 * getControl refills them and decides which rows are shown every time the fragment requests the
 * panel, so a value changed in a sub-panel appears only after getControl runs again.
 */
package com.jalvazo.guide.wenplayer.gui.contoller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.media.wenplayer.core.WNPlayer;
import com.jalrelix.skacademy.R;
import com.jalvazo.guide.wenplayer.gui.WNPlayerFragment;

public class SettingControl implements View.OnClickListener {
    public LinearLayout captionArea;
    public LinearLayout repeatArea;
    public LinearLayout searchArea;
    public LinearLayout speedArea;
    public LinearLayout qualityArea;
    public TextView captionTxt;
    public TextView repeatTxt;
    public TextView searchTxt;
    public TextView speedTxt;
    public TextView qualityTxt;
    public ViewGroup layout;
    public LayoutInflater mInflater;
    WNPlayerFragment wnPlayerFragment;

    public SettingControl(WNPlayerFragment wnPlayerFragment) {
        this.wnPlayerFragment = wnPlayerFragment;
        this.mInflater = (LayoutInflater) wnPlayerFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated detached (null root, no attach) so the fragment can add the returned layout to
        // its own container.
        View v = this.mInflater.inflate(R.layout.layout_setting, null, false);
        this.layout = v.findViewById(R.id.layout_setting);
        this.searchArea = v.findViewById(R.id.search_area);
        this.searchTxt = v.findViewById(R.id.search);
        this.searchArea.setOnClickListener(this);
        this.captionArea = v.findViewById(R.id.caption_area);
        this.captionTxt = v.findViewById(R.id.caption);
        this.captionArea.setOnClickListener(this);
        this.qualityArea = v.findViewById(R.id.quality_area);
        this.qualityTxt = v.findViewById(R.id.quality);
        this.qualityArea.setOnClickListener(this);
        this.repeatArea = v.findViewById(R.id.repeat_area);
        this.repeatTxt = v.findViewById(R.id.repeat);
        this.repeatArea.setOnClickListener(this);
        this.speedArea = v.findViewById(R.id.speed_area);
        this.speedTxt = v.findViewById(R.id.speed);
        this.speedArea.setOnClickListener(this);
        back = v.findViewById(R.id.btn_back);
        back.setOnClickListener(this);
        // Called last, after every label view has been looked up, since it writes to all five.
        initSetting();
    }

    public ViewGroup getControl() {
        // Labels are refreshed before row visibility is set, so values changed in sub-panels such
        // as the speed or skip panel show up here.
        initSetting();
        // speed and repeat settings are only offered in modes 2 and above
        if (wnPlayerFragment.getWnPlayer().mode >= WNPlayer.MODE_PLUS)
        {
            speedArea.setVisibility(View.VISIBLE);
            repeatArea.setVisibility(View.VISIBLE);
        } else {
            speedArea.setVisibility(View.GONE);
            repeatArea.setVisibility(View.GONE);
        }
        // Only a media source of type 0 keeps the caption and quality rows; any other type hides
        // both.
        if (wnPlayerFragment.getWnPlayer().getCurrentMediaSource().getType() != 0) {
            captionArea.setVisibility(View.GONE);
            qualityArea.setVisibility(View.GONE);
        } else {
            captionArea.setVisibility(View.VISIBLE);
            qualityArea.setVisibility(View.VISIBLE);
        }
        return this.layout;
    }

    public void initSetting() {
        // The skip time is followed by a fixed unit suffix, e.g. a skip of 30 displays as 30 with
        // that suffix appended.
        this.searchTxt.setText(wnPlayerFragment.getWnPlayer().getSkipTime() + "초");

        // An empty subtitle name shows a fixed placeholder label instead of a blank; any other
        // name is shown as it is.
        this.captionTxt.setText(wnPlayerFragment.getWnPlayer().getPlayingSubtitle().getName().equals("") | wnPlayerFragment.getWnPlayer().getPlayingSubtitle().getName().equals("") ? "사용안함" : wnPlayerFragment.getWnPlayer().getPlayingSubtitle().getName());
        this.qualityTxt.setText(wnPlayerFragment.getWnPlayer().getPlayingQuality());
        // Speed comes from the fragment, not the player, and gets an "x" suffix, e.g. a speed of
        // 1.2 appears as 1.2x.
        this.speedTxt.setText(wnPlayerFragment.getCurrentSpeed() + "x");
        // A max repeat of 0 shows a fixed label in place of a count; any other value is shown as
        // the number with a suffix, e.g. 3 displays as 3 followed by it.
        this.repeatTxt.setText(wnPlayerFragment.getWnPlayer().getRepeat().getMaxRepeat() == 0 ? "무제한" : wnPlayerFragment.getWnPlayer().getRepeat().getMaxRepeat() + "회");
    }

    private ImageView back;


    @Override
    public void onClick(View v) {
        // Runs on every tap, back included, before the id is dispatched.
        wnPlayerFragment.controlDelayTime();
        int id = v.getId();
        if (id == R.id.search_area) {
            wnPlayerFragment.showControl(WNPlayerFragment.SEARCH_CONTROL);
        } else if (id == R.id.caption_area) {
            wnPlayerFragment.showControl(WNPlayerFragment.CAPTION_CONTROL);
        } else if (id == R.id.quality_area) {
            // With one quality or none there is nothing to choose, so the tap does nothing and
            // this panel stays open.
            if (wnPlayerFragment.getWnPlayer().getQualityList().size() > 1)
                wnPlayerFragment.showControl(WNPlayerFragment.RATE_CONTROL);
        } else if (id == R.id.repeat_area) {
            wnPlayerFragment.showControl(WNPlayerFragment.REPEAT_CONTROL);
        } else if (id == R.id.speed_area) {
            wnPlayerFragment.showControl(WNPlayerFragment.SPEED_CONTROL);
        } else if (id == R.id.btn_back) {
            // Back here closes the controls entirely, while the sub-panels' back buttons return to
            // SETTING_CONTROL.
            wnPlayerFragment.hideControl();
        }
    }
}
