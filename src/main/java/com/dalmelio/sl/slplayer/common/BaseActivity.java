/*
 * Base Activity that sets up the screen's context, the StrictMode policy from
 * CommonFucn.NETWORKCONNECT and a cancelable wait dialog in onCreate. Subclasses call showProgress
 * and hideProgress around their work. It also receives the result of the file chooser that
 * BaseWebChromeClient starts, and hands the chosen Uri to whichever web-page callback is waiting.
 */
package com.dalmelio.sl.slplayer.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.dalmelio.sl.slplayer.R;

public abstract class BaseActivity extends Activity {

    protected ProgressDialog progress;
    protected Context context;
    /**
     * Set by BaseWebViewSetting.setStting. It must be set before a chooser result arrives, since
     * onActivityResult dereferences it.
     */
    protected BaseWebChromeClient webChromeClient;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        
        CommonFucn.NETWORKCONNECT();
        // Must follow the context assignment, because setupProgress builds the dialog from
        // context.
        setupProgress();
    }
    
    public void setupProgress() {
        // On API 11 and later, the dialog is wrapped in the Holo light dialog theme.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
        // hide keeps the dialog so that showProgress can reuse it.
        progress.hide();
    }

    /**
     * 파일 선택 결과를 웹페이지로 전달 (선택하지 않으면 null)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode != BaseWebChromeClient.REQUEST_FILECHOOSER) {
            return;
        }
        Uri uri = null;
        // A picked document comes back as the data Uri. A camera capture has no data Uri and is
        // read from the temp file it was told to write.
        if(resultCode == RESULT_OK && data != null && data.getData() != null) {
            uri = data.getData();
        } else if(resultCode == RESULT_OK && webChromeClient.tempFile != null && webChromeClient.tempFile.exists()) {
            uri = Uri.fromFile(webChromeClient.tempFile);     // 카메라 촬영
        }
        if(webChromeClient.fileUploadValues != null) {
            // Passing null tells the page that nothing was chosen.
            webChromeClient.fileUploadValues.onReceiveValue(uri == null ? null : new Uri[]{uri});
        }
        if(webChromeClient.fileUploadValue != null) {
            webChromeClient.fileUploadValue.onReceiveValue(uri);
        }
        // Both callbacks are cleared so that a later result cannot reach a page request that was
        // already answered.
        webChromeClient.fileUploadValues = null;
        webChromeClient.fileUploadValue = null;
    }
}
