/*
 * Shows the main layout and, when started with a GETJSONURL extra, passes that value unchanged to
 * PlayerWebViewActivity under the same key.
 */
package com.dalmelio.sl.slplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalmelio.sl.slplayer.CustomPlayer.PlayerWebViewActivity;
import com.dalmelio.sl.slplayer.common.BaseActivity;

public class MainActivity extends BaseActivity {

    Context context;

    String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;

        testfunc();
        // Without the extra the activity only shows its layout and never starts the player.
        if (getIntent().hasExtra("GETJSONURL")) callVideoActivity(getIntent().getStringExtra("GETJSONURL"));

    }

    void testfunc(){

    }


    void callVideoActivity(String url){
        Log.i(TAG,"call Activity");
        Intent intent = new Intent(this, PlayerWebViewActivity.class);
        intent.putExtra("GETJSONURL", url);
        startActivity(intent);
    }


}
