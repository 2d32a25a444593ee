package com.jalrelix.skacademy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalrelix.skacademy.preferences.Preferences;
import com.jalrelix.skacademy.ui.IntroUI;
import com.jalrelix.skacademy.ui.WebviewUI;
import com.velsavik.lib.hybrid.HybridActivity;
import com.velsavik.lib.util.StringUtils;

import java.io.IOException;

public class MainActivity extends HybridActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //- 아래는 기본 레이아웃 적용 코드.
        //- 커스텀인 경우 필요에 따라 구현
        setDefaultLayout();

        Preferences pref = Preferences.getInstance(context);
        String uri = getIntent().getDataString();


        //- smka 스킴도 skma 스킴으로 처리
        if( uri != null && uri.startsWith("smka")) {
            uri = uri.replace("smka", "skma");
        }
        if( uri != null && uri.startsWith("skma://applink")) {
            pref.schemeParam = uri.replace("skma://applink?","");
            Log.i("applink re", uri.replace("skma://applink?","") );
        }
        if( uri != null ) Log.i("applink", uri );

        if(StringUtils.isEmpty(Preferences.getInstance(context).newTokenID)){
            //- 저장된 토큰이 없으면 별도 스레드에서 인스턴스 ID를 삭제한다.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }



        addLayout(new IntroUI(this), false);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();

        if(uri != null) {
            finish();
            Intent tmp = new Intent(this, MainActivity.class);
            tmp.setData(uri);
            startActivity( tmp );
            return;
        }

        //- 푸시 파라미터 처리
        processPushData(intent);
    }

    ////////////////////////////////////////////////////////////////////
    /// 클라이언트 구현 영역 (Push Intent 처리)
    ////////////////////////////////////////////////////////////////////
    @Override
    public void processPushData(Intent intent) {
        //- 상태에 따라서 변경이 필요할 수 있다.
        //- 외부 등록 파라미터도 체크해야한다.
        //- Intent 에 파라미터가 pass 되고 있다고 가정
        Bundle pushData = intent.getBundleExtra("PushData");
        if( pushData != null ) {
            //- 푸시 파라미터 처리
            //- 필요한 파라미터를 추출
            String code = pushData.getString("key");
            if( StringUtils.isEmpty(code) ) return;
            //로그인 후에만 푸시처리 하는 부분.
            if(StringUtils.isEmpty(Preferences.getInstance(context).loginKey)) {
                return;
            }
            //- 이후로는 PushData 메모리만 삭제하면 된다.
            intent.removeExtra("PushData");


            String pushUrl = "http://mobile.sample-school.example/app/p.asp?PPush_id=" + code;
            Log.d("SKMA", "push url : " + pushUrl);
            addLayout(new WebviewUI(this, pushUrl), true);
        }
    }

}
