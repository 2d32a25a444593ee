package com.dalmelio.sl.slplayer.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalmelio.sl.slplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 기본 WebChromeClient 설정
 * </pre>
 * - JS 알림/확인 창, 파일 선택을 처리함.
 */
public class BaseWebChromeClient extends WebChromeClient {
    
    private static final String TAG = "APPLOG";
    
    /**
     * tempFile is the path a camera app writes its photo to, and it is kept until the next file
     * selection.
     */
    protected File tempFile, tempDir = new File(Environment.getExternalStorageDirectory()+File.separator+"didimdol");
    protected ValueCallback<Uri> fileUploadValue;
    protected ValueCallback<Uri[]> fileUploadValues;
    
    /**
     * BaseActivity.onActivityResult matches this code to route the result back.
     */
    public static final int REQUEST_FILECHOOSER = 767;
    
    Activity _activity;
    Context _context;
    
    ProgressBar _proProgressBar;

    
    /**
     * Leaves _context and _activity null, so file selection needs one of the other constructors.
     */
    public BaseWebChromeClient() {
        super();
    }
    public BaseWebChromeClient(Activity activity, Context context) {
        super();
        _activity = activity;
        _context = context;
    }
    public BaseWebChromeClient(Context context, ProgressBar proProgressBar) {
        super();
    	_context = context;
    	// _activity is set only when the context is an Activity, and startActivityForResult needs
    	// it.
    	if (context instanceof Activity) _activity = (Activity) context;
    	_proProgressBar = proProgressBar;
    }
    
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.i(TAG, "onConsoleMessage : " + consoleMessage.message() + " -- From Line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
        // Returning true marks the message as handled.
        return true;
    }
    
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The JsResult must be resolved for the page to continue. setCancelable(false) makes the
        // button the only way out, so confirm is always called.
        new AlertDialog.Builder(view.getContext())
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        result.confirm();
                    }
                })
                .setCancelable(false)
                .create()
                .show();

        // true means this client showed the dialog, so the WebView does not show its own.
        return true;
    }
    
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // OK confirms and makes the JavaScript confirm return true; Cancel cancels and makes it
        // return false.
        new AlertDialog.Builder(view.getContext())
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();

        return true;
    }

    /**
     * Only logs the load percentage, from 0 to 100.
     */
    public void onProgressChanged(WebView view, int progress) {
    	Log.i("TEST", "progress=" + progress);
    }
    
    public void openFileChooser(ValueCallback<Uri> filePathCallback) {
        openFileChooser(filePathCallback, "*/*");
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
        fileUploadValue = filePathCallback;
        processFileSelect(acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        openFileChooser(filePathCallback, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        fileUploadValues = filePathCallback;
        String[] types = fileChooserParams.getAcceptTypes();
        if(types == null || types.length == 0) {
            processFileSelect("*/*");
        } else {
            processFileSelect(types[0]);
        }

        // true means the callback will be answered later, in BaseActivity.onActivityResult.
        return true;
    }
    
    private void processFileSelect(String acceptType) {
        // Deletes the previous selection's photo file so that each selection starts fresh.
        if(tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
        
        if(!tempDir.exists()) {
            tempDir.mkdir();
        }
        
        List<Intent> intents = null;
        if("image/*".compareTo(acceptType) == 0) {      //--------------- 카메라기능 ---------------
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The timestamp keeps photo names from colliding.
            tempFile = new File(tempDir, "photo_"+System.currentTimeMillis()+".jpg");
            intents = new ArrayList<Intent>();
            // One explicit intent is built per camera app, each told through EXTRA_OUTPUT to write
            // to tempFile.
            for(ResolveInfo ri: _context.getPackageManager().queryIntentActivities(intent, 0)) {
                String packageName = ri.activityInfo.packageName;
                Intent finalIntent = new Intent(intent);
                finalIntent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                finalIntent.setPackage(packageName);
                finalIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                intents.add(finalIntent);
            }
        }
        
        // The content picker is filtered by acceptType. Camera intents, when present, are added to
        // the chooser as extra entries.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);       //--------------- 갤러리 기능 ---------------
        intent.addCategory(Intent.CATEGORY_OPENABLE);
       
        intent.setType(acceptType);
        Intent chooser = Intent.createChooser(intent, _context.getString(R.string.popup_title_file));
        if(intents != null) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
        }
        
      //간접참조(입력 및 결과값 받기 위해)
        _activity.startActivityForResult(chooser, REQUEST_FILECHOOSER);
    }
}
