/*
 * Opens the URL from the "url" intent extra in a single WebviewUI, with no exit confirmation. A
 * back press is first offered to the newest layout in rootLayout, and the activity exits only if
 * that layout declines it. Incoming push intents are not processed.
 */
package com.jalrelix.skacademy;

import android.content.Intent;
import android.os.Bundle;

import com.jalrelix.skacademy.ui.WebviewUI;
import com.velsavik.lib.hybrid.HybridActivity;
import com.velsavik.lib.layout.AbstractBaseLayout;

public class WebActivity extends HybridActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //- Confirm을 적용하지 않으려면 아래 코드 필요
        setExitConfirm(false);

        setDefaultLayout();

        String url = getIntent().getStringExtra("url");
        addLayout(new WebviewUI(this, url), false);
    }

    @Override
    public void onBackPressed() {
        int cnt = rootLayout.getChildCount();
        // An empty rootLayout gives index -1, for which getChildAt returns null; that case exits
        // directly.
        AbstractBaseLayout view = (AbstractBaseLayout) rootLayout.getChildAt(cnt - 1);
        if( view == null ) {
            onExit(false);
            return;
        }

        // A true result means the layout consumed the back press, for example by handling it
        // inside the page.
        boolean isPro = view.onBack();
        if( isPro ) return;

        onExit(false);
    }

    ////////////////////////////////////////////////////////////////////
    /// 클라이언트 구현 영역 (Push Intent 처리)
    ////////////////////////////////////////////////////////////////////
    @Override
    public void processPushData(Intent intent) {
    }

}
