/*
 * Transparent, titleless activity that can appear over the lock screen and shows a push title in a
 * dialog. When the bundle has a key, the dialog offers move and close. Move finishes this screen
 * and starts MainActivity with the same bundle. Without a key, only close is offered.
 */
package com.jalrelix.skacademy.fcm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalrelix.skacademy.MainActivity;
import com.jalrelix.skacademy.R;
import com.jalrelix.skacademy.api.ApiConstant;
import com.velsavik.lib.dialog.CommonAlertDialog;
import com.velsavik.lib.util.StringUtils;

/**
 * FCM 수신 알림창
 */
public class GCMMsgPopup extends Activity {

    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SHOW_WHEN_LOCKED and FLAG_TURN_SCREEN_ON let the popup appear and wake the display
        // while the device is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        // The activity expects the PUSH_BUNDLE extra set by the notification intent. Without it,
        // bundle is null and the next line throws.
        bundle = getIntent().getBundleExtra(ApiConstant.PUSH_BUNDLE);

        final String title = bundle.getString("title");
        final String value = bundle.getString("key");

        CommonAlertDialog dialog = new CommonAlertDialog(this);
        // A non-empty key picks the two-button dialog. An empty or null key picks the single close
        // button.
        if (StringUtils.isNotEmpty(value)) {
            dialog.init("PUSH 알림",
                    title,
                    getString(R.string.velsavik_button_move),
                    getString(R.string.velsavik_button_close),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // finish only schedules the close, so openNew still runs afterwards
                            // with this activity as its context.
                            finish();
                            openNew();
                        }
                    },
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        } else {
            // Passing null for the second label and its listener leaves one close button.
            dialog.init("PUSH 알림",
                    title,
                    getString(R.string.velsavik_button_close),
                    null,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    },
                    null);
        }

        dialog.show();
    }

    private void openNew() {
        final Intent intent = new Intent(this, MainActivity.class);
        // MainActivity receives the bundle under the same key a direct notification tap would use,
        // so both paths look the same to it.
        intent.putExtra(ApiConstant.PUSH_BUNDLE, bundle);
        startActivity(intent);
    }
}
