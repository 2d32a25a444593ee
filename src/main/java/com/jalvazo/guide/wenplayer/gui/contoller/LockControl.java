/*
 * Provides the lock overlay, whose single unlock button asks the fragment to toggle its lock
 * state; getControl returns the same inflated panel each time with no refresh.
 */
package com.jalvazo.guide.wenplayer.gui.contoller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrelix.skacademy.R;
import com.jalvazo.guide.wenplayer.gui.WNPlayerFragment;

public class LockControl implements View.OnClickListener {

    public WNPlayerFragment fragment = null;
    public ViewGroup layout;
    public LayoutInflater mInflater;
    public ImageView lockBtn;

    public LockControl(WNPlayerFragment fragment) {
        this.fragment = fragment;

        mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.layout_lock, null, false);

        layout = view.findViewById(R.id.layout_lock);
        lockBtn = view.findViewById(R.id.btn_unlock);
        lockBtn.setOnClickListener(this);

    }

    public ViewGroup getControl() {
        return layout;
    }

    @Override
    public void onClick(View view) {
        // The listener is attached only to lockBtn, so its clicks pass this check; any other id
        // does nothing.
        if (view.getId() == R.id.btn_unlock) {
            fragment.toggleLockControl();
        }
    }
}
