/*
 * Robolectric tests of file transfer from the app's WebView screens. A download is handed to the
 * WebView's download listener with the headers a real fetch returned. It is not enqueued with
 * DownloadManager until storage permission is granted. Once granted, the request must carry the
 * file's name, a Download destination and the login headers. A page's file input must, after
 * camera and storage permission, open a chooser that holds a content picker and a camera. The Uri
 * that is picked, or the camera's output Uri, is then handed back to the page's callback.
 */
package com.jalrelix.skacademy;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Pair;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velsavik.lib.layout.AbstractBaseLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.SchoolPart;

import static com.jalrelix.skacademy.AppStartTest.web;
import static com.jalrelix.skacademy.BridgeTest.headers;
import static com.jalrelix.skacademy.BridgeTest.link;
import static com.jalrelix.skacademy.BridgeTest.page;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Downloads and uploads from a page (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class WebFileTest {

    @Before
    public void setUp() throws Exception {
        // Every test here builds its screens through BridgeTest helpers, so BridgeTest is reset
        // before each one.
        BridgeTest.reset();
    }

    /**
     * One grant result, one entry per permission in the single-permission request the download
     * test answers.
     */
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};

    @Test
    public void downloadFromAPageAsksForStorageThenRequestsTheFileWithItsNameAndTheLoginHeaders() throws Exception {
        MainActivity main = BridgeTest.mainScreen("1001", "student01");
        AbstractBaseLayout home = main.getCurrentLayout();
        // Resolving the link's href against the main URL turns a relative href into the absolute
        // file URL the listener is given.
        String file = new URL(new URL(SchoolPart.MAIN_URL), link(page(home), "학습안내 받기")).toString();
        // the WebView follows the link and, on an attachment, hands it to the download listener
        HttpURLConnection c = (HttpURLConnection) new URL(file).openConnection();
        headers(home).forEach(c::setRequestProperty);
        assertEquals(200, c.getResponseCode());
        WebView w = web(home);
        // The listener is called directly, with the same arguments a WebView passes when it meets
        // an attachment.
        shadowOf(w).getDownloadListener().onDownloadStart(file, "Mozilla/5.0", c.getHeaderField("Content-Disposition"),
                c.getContentType(), c.getContentLengthLong());

        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Nothing is enqueued yet, because the download waits for the permission answer.
        assertEquals(0, shadowOf(dm).getRequestCount());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Feeds the grant back under the request code the activity expects for this download; only
        // this answer lets the request through.
        main.onRequestPermissionsResult(205, asked, GRANTED);

        assertEquals(1, shadowOf(dm).getRequestCount());
        ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals(file, r.getUri().toString());
        // The title and the saved file name both come from the Content-Disposition name, not from
        // the URL.
        assertEquals("학습안내.pdf", r.getTitle().toString());
        assertTrue(r.getDestination().getPath().endsWith("/Download/학습안내.pdf"));
        assertTrue(r.getRequestHeaders().contains(new Pair<>("uid", "student01")));
        // getRequestHeaders is a list of pairs, so it is copied into a map to look up loginKey by
        // name.
        Map<String, String> sent = new java.util.HashMap<>();
        for (Pair<String, String> h : r.getRequestHeaders()) sent.put(h.first, h.second);
        assertEquals(headers(home).get("loginKey"), sent.get("loginKey"));
        assertEquals(main.getString(R.string.velsavik_popup_msg_download_start), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadWithoutContentDispositionOrWithAPercentInItsNameIsRequested() throws Exception {
        MainActivity main = BridgeTest.mainScreen("1001", "student01");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView w = web(main.getCurrentLayout());
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        String file = SchoolPart.BASE + "/files/guide.pdf";

        // With no Content-Disposition, the name falls back to the URL's last path segment, here
        // guide.pdf.
        shadowOf(w).getDownloadListener().onDownloadStart(file, "Mozilla/5.0", null, "application/pdf", 10);
        assertEquals("guide.pdf", shadowOf(shadowOf(dm).getRequest(0)).getTitle().toString());
        // Permission was granted beforehand, so each call is enqueued at once, with no prompt in
        // between.
        shadowOf(w).getDownloadListener().onDownloadStart(file, "Mozilla/5.0",
                "attachment; filename=\"할인 50%.pdf\"", "application/pdf", 10);
        // The shadow keeps earlier requests, so the second download is at index 1; the percent
        // sign in the quoted name stays as it is, not URL-decoded.
        assertEquals("할인 50%.pdf", shadowOf(shadowOf(dm).getRequest(1)).getTitle().toString());
    }

    /** What a page's <input type="file" accept="..."> asks the WebView for. */
    public static class Accept extends WebChromeClient.FileChooserParams {
        /**
         * The one MIME type handed back from getAcceptTypes.
         */
        final String type;
        public Accept(String type) { this.type = type; }
        /**
         * MODE_OPEN asks for a single existing file.
         */
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{type}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        /**
         * No ready-made intent is offered, so the chooser checked in the upload test has to be
         * built by the activity itself.
         */
        public Intent createIntent() { return null; }
    }

    /** A camera app that answers ACTION_IMAGE_CAPTURE. */
    public static void camera() {
        // Registers one activity that resolves ACTION_IMAGE_CAPTURE, so the chooser gets exactly
        // one camera intent naming this class.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void uploadOffersPickerAndCameraAndHandsTheChosenFileToThePage() throws Exception {
        camera();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", BridgeTest.NOTICE);
        WebActivity act = Robolectric.buildActivity(WebActivity.class, start).setup().get();
        // Lets the notice page finish loading before the WebView and its chrome client are used.
        BridgeTest.settle();
        WebView w = web(act.getCurrentLayout());
        List<Uri[]> given = new ArrayList<>();
        // Records every Uri array delivered to the page, in order, so each round can be checked by
        // its index.
        ValueCallback<Uri[]> page = given::add;

        // True means the app has taken the callback and will answer it later.
        assertTrue(shadowOf(w).getWebChromeClient().onShowFileChooser(w, page, new Accept("image/*")));
        String[] asked = shadowOf(act).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Both results are granted, in the same order as the two permissions asked for.
        act.onRequestPermissionsResult(201, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The chooser must be started for a result under request code 0x2FF; the replies below are
        // sent back through that same intent.
        IntentForResult chooser = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(0x2FF, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Initial intents are the extra choices shown next to the picker; the fake camera is the
        // only one.
        Parcelable[] cams = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, cams.length);
        assertEquals("com.example.camera.Capture", ((Intent) cams[0]).getComponent().getClassName());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picked file comes back as the result's data Uri and is passed to the page unchanged.
        shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, given.get(0));

        // again, and this time the camera writes the photo where it was told
        shadowOf(w).getWebChromeClient().onShowFileChooser(w, page, new Accept("image/*"));
        chooser = shadowOf(act).getNextStartedActivityForResult();
        Intent cam = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // EXTRA_OUTPUT is the file the camera was told to write the photo to.
        Uri photo = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(photo.getPath()).toPath(), new byte[]{1, 2, 3});
        // A result with no data still counts, because the page is given the camera's output Uri,
        // as the next assertion checks.
        shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, given.get(1));
    }
}
