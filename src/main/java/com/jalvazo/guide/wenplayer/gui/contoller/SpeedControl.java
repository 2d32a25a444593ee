/*
 * Builds the playback-speed panel from layout_speed with eight choices from 0.5 to 2.0. The panel
 * keeps two marks: green text for the fragment's current speed and an underline for the player's
 * one-touch speed. A tap sets the speed, records a matching index in the static mVideoSpeed,
 * updates the marks, then returns to the settings panel and saves player info. setSpeed and
 * getVideoSpeedIndex store a float speed as that index and read it back. setSpeedLayout recolours
 * the choices for a speed set elsewhere.
 */
package com.jalvazo.guide.wenplayer.gui.contoller;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelix.skacademy.R;
import com.jalvazo.guide.wenplayer.gui.WNPlayerFragment;

public class SpeedControl implements View.OnClickListener {

    /**
     * Static, so the index is shared by every SpeedControl instance and outlives any one panel; it
     * starts at 3, the VIDEO_SPEED_10 index.
     */
    public static int mVideoSpeed = 3;
    public WNPlayerFragment fragment = null;
    public LayoutInflater mInflater;
    public ViewGroup layout;
    public TextView speed20;
    public TextView speed18;
    public TextView speed16;
    public TextView speed14;
    public TextView speed12;
    public TextView speed10;
    public TextView speed08;
    public TextView speed05;
    /**
     * Indices run from 1 for 0.5 up to 8 for 2.0, one per choice in ascending speed order.
     */
    public static int VIDEO_SPEED_20 = 8;
    public static int VIDEO_SPEED_18 = 7;
    public static int VIDEO_SPEED_16 = 6;
    public static int VIDEO_SPEED_14 = 5;
    public static int VIDEO_SPEED_12 = 4;
    public static int VIDEO_SPEED_10 = 3;
    public static int VIDEO_SPEED_08 = 2;
    public static int VIDEO_SPEED_05 = 1;

    public SpeedControl(WNPlayerFragment fragment) {
        this.fragment = fragment;
        this.mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated detached (null root, no attach); the fragment adds the returned layout itself.
        View v = this.mInflater.inflate(R.layout.layout_speed, null, false);
        this.layout = v.findViewById(R.id.layout_speed);
        this.speed20 = v.findViewById(R.id.speed_20);
        this.speed18 = v.findViewById(R.id.speed_18);
        this.speed16 = v.findViewById(R.id.speed_16);
        this.speed14 = v.findViewById(R.id.speed_14);
        this.speed12 = v.findViewById(R.id.speed_12);
        this.speed10 = v.findViewById(R.id.speed_10);
        this.speed08 = v.findViewById(R.id.speed_08);
        this.speed05 = v.findViewById(R.id.speed_05);
        back = v.findViewById(R.id.btn_back);

        this.speed20.setOnClickListener(this);
        this.speed18.setOnClickListener(this);
        this.speed16.setOnClickListener(this);
        this.speed14.setOnClickListener(this);
        this.speed12.setOnClickListener(this);
        this.speed10.setOnClickListener(this);
        this.speed08.setOnClickListener(this);
        this.speed05.setOnClickListener(this);
        // Runs after all eight labels are found, since both initUnderLine and initColor write to
        // every one of them.
        initSetting();
        back.setOnClickListener(this);
    }

    public void initSetting() {
        // The speed is turned into its string form for the switch, so a float 2 must read "2.0" to
        // match; a value with no case, such as 1.0, leaves the underlines as they were.
        switch (fragment.getWnPlayer().getOneTouchSpeed() + "") {
            case "0.5":
                this.initUnderLine(this.speed05);
                break;
            case "0.8":
                this.initUnderLine(this.speed08);
                break;
            case "1.2":
                this.initUnderLine(this.speed12);
                break;
            case "1.4":
                this.initUnderLine(this.speed14);
                break;
            case "1.6":
                this.initUnderLine(this.speed16);
                break;
            case "1.8":
                this.initUnderLine(this.speed18);
                break;
            case "2.0":
                this.initUnderLine(this.speed20);
                break;
        }
        // Same string matching for the current speed, which here includes 1.0; an unmatched value
        // leaves the colours unchanged.
        switch (fragment.getCurrentSpeed() + "") {
            case "0.5":
                this.initColor(this.speed05);
                break;
            case "0.8":
                this.initColor(this.speed08);
                break;
            case "1.0":
                this.initColor(this.speed10);
                break;
            case "1.2":
                this.initColor(this.speed12);
                break;
            case "1.4":
                this.initColor(this.speed14);
                break;
            case "1.6":
                this.initColor(this.speed16);
                break;
            case "1.8":
                this.initColor(this.speed18);
                break;
            case "2.0":
                this.initColor(this.speed20);
                break;
        }
    }

    public ViewGroup getControl() {
        // Refreshes both marks on every request so the panel reflects speeds changed since it was
        // built.
        initSetting();
        return this.layout;
    }

    /**
     * Every label is rewritten as plain text first, which clears any earlier underline, and then
     * option's text is wrapped in u tags through Html.fromHtml; passing null leaves all eight
     * plain.
     */
    void initUnderLine(TextView option) {
        this.speed20.setText("2.0");
        this.speed18.setText("1.8");
        this.speed16.setText("1.6");
        this.speed14.setText("1.4");
        this.speed12.setText("1.2");
        this.speed10.setText("1.0");
        this.speed08.setText("0.8");
        this.speed05.setText("0.5");
        if (option != null)
            option.setText(Html.fromHtml("<u>" + option.getText() + "</u>"));
    }

    /**
     * option must not be null. Every option is reset to white before the one passed in turns
     * green.
     */
    void initColor(TextView option) {
        this.speed20.setTextColor(Color.parseColor("#FFFFFF"));
        this.speed18.setTextColor(Color.parseColor("#FFFFFF"));
        this.speed16.setTextColor(Color.parseColor("#FFFFFF"));
        this.speed14.setTextColor(Color.parseColor("#FFFFFF"));
        this.speed12.setTextColor(Color.parseColor("#FFFFFF"));
        this.speed10.setTextColor(Color.parseColor("#FFFFFF"));
        this.speed08.setTextColor(Color.parseColor("#FFFFFF"));
        this.speed05.setTextColor(Color.parseColor("#FFFFFF"));
        option.setTextColor(Color.parseColor("#00A500"));
    }

    private ImageView back;

    @Override
    public void onClick(View v) {
        // Runs on every tap, back included, before the id is dispatched.
        fragment.controlDelayTime();
        int id = v.getId();
        if (id == R.id.speed_20) {
            // Each speed choice except 1.0 sets the player's one-touch speed and the fragment's
            // current speed to the same value and records the index. It then recolours and
            // re-underlines; the order of those two calls varies by branch, since one sets colour
            // and the other sets text.
            fragment.getWnPlayer().setOneTouchSpeed(2);
            fragment.setCurrentSpeed(2);
            mVideoSpeed = VIDEO_SPEED_20;
            initColor(this.speed20);
            initUnderLine(this.speed20);
        } else if (id == R.id.speed_18) {
            fragment.getWnPlayer().setOneTouchSpeed(1.8f);
            fragment.setCurrentSpeed(1.8f);
            mVideoSpeed = VIDEO_SPEED_18;
            initColor(this.speed18);
            initUnderLine(this.speed18);
        } else if (id == R.id.speed_16) {
            fragment.getWnPlayer().setOneTouchSpeed(1.6f);
            fragment.setCurrentSpeed(1.6f);
            mVideoSpeed = VIDEO_SPEED_16;
            initUnderLine(this.speed16);
            initColor(this.speed16);
        } else if (id == R.id.speed_14) {
            fragment.getWnPlayer().setOneTouchSpeed(1.4f);
            fragment.setCurrentSpeed(1.4f);
            mVideoSpeed = VIDEO_SPEED_14;
            initColor(this.speed14);
            initUnderLine(this.speed14);
        } else if (id == R.id.speed_12) {
            fragment.getWnPlayer().setOneTouchSpeed(1.2f);
            fragment.setCurrentSpeed(1.2f);
            mVideoSpeed = VIDEO_SPEED_12;
            initColor(this.speed12);
            initUnderLine(this.speed12);
        } else if (id == R.id.speed_10) {
            // The 1.0 choice changes only the fragment's current speed and the index, leaving the
            // player's one-touch speed and the underline where they were.
            fragment.setCurrentSpeed(1);
            mVideoSpeed = VIDEO_SPEED_10;
            initColor(this.speed10);
        } else if (id == R.id.speed_08) {
            fragment.getWnPlayer().setOneTouchSpeed(0.8f);
            fragment.setCurrentSpeed(0.8f);
            mVideoSpeed = VIDEO_SPEED_08;
            initColor(this.speed08);
            initUnderLine(this.speed08);
        } else if (id == R.id.speed_05) {
            fragment.getWnPlayer().setOneTouchSpeed(0.5f);
            fragment.setCurrentSpeed(0.5f);
            mVideoSpeed = VIDEO_SPEED_05;
            initUnderLine(this.speed05);
            initColor(this.speed05);
        } else if (id == R.id.btn_back) {
            // Back returns early, so no speed changes and nothing is saved.
            fragment.showControl(WNPlayerFragment.SETTING_CONTROL);
            return;
        }
        // After a selection the panel switches back to SETTING_CONTROL first, and the player info is
        // saved afterwards.
        fragment.showControl(WNPlayerFragment.SETTING_CONTROL);
        fragment.savePlayerInfo();
    }

    /**
     * Only recolours; it neither underlines nor changes mVideoSpeed. Matching uses exact float
     * equality, so a value such as 1.5 matches nothing and leaves the colours unchanged.
     */
    public void setSpeedLayout(float speed) {

        if (speed == 2) {
            initColor(this.speed20);
        } else if (speed == 1.8f) {
            initColor(this.speed18);
        } else if (speed == 1.6f) {
            initColor(this.speed16);
        } else if (speed == 1.4f) {
            initColor(this.speed14);
        } else if (speed == 1.2f) {
            initColor(this.speed12);
        } else if (speed == 1) {
            initColor(this.speed10);
        } else if (speed == 0.8f) {
            initColor(this.speed08);
        } else if (speed == 0.5f) {
            initColor(this.speed05);
        }
    }

    /**
     * Returns the static index, e.g. 6 after a 1.6 choice, so every instance reports the same
     * value.
     */
    public int getVideoSpeedIndex() {
        return mVideoSpeed;
    }
    /**
     * Separate ifs rather than else-ifs, of which at most one can match, e.g. setSpeed(1.4f)
     * stores 5. An unlisted speed leaves the index unchanged, and no label is recoloured either
     * way.
     */
    public void setSpeed(float speed) {
        if (speed == 0.5f)
            mVideoSpeed = VIDEO_SPEED_05;
        if (speed == 0.8f)
            mVideoSpeed = VIDEO_SPEED_08;
        if (speed == 1f)
            mVideoSpeed = VIDEO_SPEED_10;
        if (speed == 1.2f)
            mVideoSpeed = VIDEO_SPEED_12;
        if (speed == 1.4f)
            mVideoSpeed = VIDEO_SPEED_14;
        if (speed == 1.6f)
            mVideoSpeed = VIDEO_SPEED_16;
        if (speed == 1.8f)
            mVideoSpeed = VIDEO_SPEED_18;
        if (speed == 2)
            mVideoSpeed = VIDEO_SPEED_20;
    }
}
