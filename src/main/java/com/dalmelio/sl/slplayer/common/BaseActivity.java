package com.dalmelio.sl.slplayer.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.dalmelio.sl.slplayer.R;

public abstract class BaseActivity extends Activity {

    protected ProgressDialog progress;
    protected Context context;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        
        CommonFucn.NETWORKCONNECT();
        setupProgress();
    }
    
    public void setupProgress() {
        if(Build.VERSION.SDK_INT >= 11) {
            progress = new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
        } else {
            progress = new ProgressDialog(context);
        }
        progress.setMessage(getString(R.string.progress_msg_wait));
        progress.setCancelable(true);
    }
    
    public void showProgress() {
        progress.show();
    }
    
    public void hideProgress() {
        progress.hide();
    }
}
