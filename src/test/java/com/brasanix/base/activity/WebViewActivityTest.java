/*
 * Checks WebViewActivity from the outside under Robolectric: which address the web view loads,
 * what the title, ad box and menu show, what reaches the clipboard or a started intent, and which
 * ForumApplication cache flags get set. Views and strings are looked up by resource name, the way
 * MCResource does. Each test calls start(), which replaces the controller and activity fields that
 * every helper reads. The helpers therefore always act on the screen started last.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.database.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.pelmevex.app118842.ForumApplication;

import java.io.File;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String URL = "https://forum.test/page";
    private static final String NEXT = "https://forum.test/next";

    /**
     * The same application object is kept across start() calls within one test, so cache flags set
     * by one activity stay visible to the next.
     */
    private final ForumApplication app = (ForumApplication) RuntimeEnvironment.getApplication();
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;

    private Intent intent() {
        return new Intent(app, WebViewActivity.class).putExtra("webViewUrl", URL);
    }

    private WebViewActivity start(Intent intent) {
        // setup() runs create, start and resume and makes the window visible, so the test can
        // click views and query the web clients right away.
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        return activity = controller.get();
    }

    private <T extends View> T view(String name) {
        // A misspelt name gives id 0 from getIdentifier, so no view is found.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private ShadowWebView web() {
        return shadowOf((WebView) view("mc_forum_webview_browser"));
    }

    private void click(String name) {
        view(name).performClick();
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private boolean shown(String name) {
        return view(name).getVisibility() == View.VISIBLE;
    }

    private String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    @Test
    public void opensPage() {
        // webTitle is expected to become the title text, and adPosition 7 to reach AdView.showAd,
        // which writes "Ad 7".
        start(intent().putExtra("webTitle", "Rules").putExtra("adPosition", 7));
        assertEquals(URL, web().getLastLoadedUrl());
        assertTrue(((WebView) view("mc_forum_webview_browser")).getSettings().getJavaScriptEnabled());
        assertEquals("Rules", text("mc_forum_webview_title_text"));
        assertEquals("Ad 7", text("mc_ad_box"));
    }

    @Test
    public void missingAddressTitleAndAdPosition() {
        // With no extras at all, the test expects the URL-error toast and finish(). The title
        // falls back to app_name, and the ad box shows "Ad " followed by the
        // mc_forum_webview_position string.
        start(new Intent(app, WebViewActivity.class));
        assertEquals(string("mc_forum_webview_url_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(string("app_name"), text("mc_forum_webview_title_text"));
        assertEquals("Ad " + string("mc_forum_webview_position"), text("mc_ad_box"));
    }

    @Test
    public void activityTopicUrlCarriesStoredTokenAndTopic() {
        // commit() writes synchronously, so the token and secret are stored before the activity is
        // created.
        app.getSharedPreferences("mc_forum_shared_preferences", Context.MODE_PRIVATE).edit()
                .putString("accessToken", "tok").putString("accessSecret", "sec").commit();
        start(new Intent(app, WebViewActivity.class)
                .putExtra("IsActivitionTopic", true).putExtra("topicId", 42L).putExtra("webType", "join"));
        // No webViewUrl is given for an activity topic. The expected address is the base request
        // URL plus the topic-activity path, followed in this order by token, secret, topicId as
        // tid, webType as act and a fixed sdkVersion, e.g. ...&tid=42&act=join.
        String page = string("mc_discuz_base_request_url") + string("mc_forum_topic_activity");
        assertEquals(page + "&accessToken=tok&accessSecret=sec&tid=42&act=join&sdkVersion=2.2.2", web().getLastLoadedUrl());
    }

    @Test
    public void tappedLinkLoadsInPlaceAndReturnViewMarksCache() {
        start(intent());
        // A true result means the client handled the link itself by loading it into the same view,
        // and the screen stays open.
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(null, NEXT));
        assertEquals(NEXT, web().getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // A URL that contains the mc_forum_topic_activity_return_view string, here as a query
        // value, is expected to close the screen and set activityTopic. rateSucc stays false
        // unless webType is "rate".
        String returnUrl = "https://forum.test/?r=" + string("mc_forum_topic_activity_return_view");
        web().getWebViewClient().shouldOverrideUrlLoading(null, returnUrl);
        assertTrue(activity.isFinishing());
        assertTrue(app.getForumCacheData().isActivityTopic());
        assertFalse(app.getForumCacheData().isRateSucc());

        // A fresh activity on the same application, so activityTopic is still true from above and
        // only rateSucc is newly checked.
        start(intent().putExtra("webType", "rate"));
        web().getWebViewClient().shouldOverrideUrlLoading(null, returnUrl);
        assertTrue(app.getForumCacheData().isRateSucc());
    }

    @Test
    public void loadingShowsProgress() {
        start(intent());
        WebView webView = view("mc_forum_webview_browser");
        // Page events are fired by hand. A finished page hides mc_forum_web_progressbar and a
        // started one shows it again. onProgressChanged drives a second bar,
        // mc_forum_webview_progressbar, e.g. 40 sets its progress to 40.
        web().getWebViewClient().onPageFinished(webView, URL);
        assertFalse(shown("mc_forum_web_progressbar"));
        web().getWebViewClient().onPageStarted(webView, NEXT, null);
        assertTrue(shown("mc_forum_web_progressbar"));
        web().getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, ((ProgressBar) view("mc_forum_webview_progressbar")).getProgress());
    }

    @Test
    public void moreMenuTogglesAndCoverClosesIt() {
        start(intent());
        // Each tap on the more button toggles the dropdown together with the mc_forum_loading_box
        // cover. An ACTION_DOWN on the cover is expected to close the dropdown as well.
        click("mc_forum_more_btn");
        assertTrue(shown("mc_forum_dropdown_select_box") && shown("mc_forum_loading_box"));
        click("mc_forum_more_btn");
        assertFalse(shown("mc_forum_dropdown_select_box") || shown("mc_forum_loading_box"));
        click("mc_forum_more_btn");
        view("mc_forum_loading_box").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(shown("mc_forum_dropdown_select_box"));
    }

    @Test
    public void copyLinkWithoutToken() {
        // The extra already carries &accessToken=tok. Copying is expected to strip that parameter,
        // leaving the bare URL in the clipboard and showing the success toast.
        start(intent().putExtra("webViewUrl", URL + "&accessToken=tok"));
        click("mc_forum_copy_url");
        assertEquals(URL, ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(string("mc_forum_webview_copy_url_succ"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openInBrowserWithCurrentUrlWithoutToken() {
        start(intent());
        // Following NEXT with &accessSecret=sec makes it the current page. Open-in-browser is
        // expected to send ACTION_VIEW for NEXT with the secret removed.
        web().getWebViewClient().shouldOverrideUrlLoading(null, NEXT + "&accessSecret=sec");
        click("mc_forum_open_in_browser");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse(NEXT), next.getData());
    }

    @Test
    public void titleBackGoesThroughHistoryThenMenuThenLeaves() {
        start(intent());
        // With two history entries the first title back calls goBack once and reveals the close
        // text. A back tap while the menu is open only closes the menu. The hardware back key does
        // the same, returning false and not finishing. The next back tap, with the menu shut,
        // finishes the screen.
        web().pushEntryToHistory(URL);
        web().pushEntryToHistory(NEXT);
        click("mc_forum_back_btn");
        assertEquals(1, web().getGoBackInvocations());
        assertTrue(shown("mc_forum_close_text"));
        click("mc_forum_more_btn");
        click("mc_forum_back_btn");
        assertFalse(shown("mc_forum_dropdown_select_box"));
        click("mc_forum_more_btn");
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(shown("mc_forum_dropdown_select_box") || activity.isFinishing());
        click("mc_forum_back_btn");
        assertTrue(activity.isFinishing());

        // On a fresh screen the close text finishes the activity directly.
        start(intent());
        click("mc_forum_close_text");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbar() {
        start(intent());
        web().pushEntryToHistory(URL);
        web().pushEntryToHistory(NEXT);
        // Each toolbar button maps to one WebView call, counted by the shadow: back, forward and
        // refresh once each. The close button finishes the screen.
        click("mc_forum_webview_back_btn");
        click("mc_forum_webview_forward_btn");
        click("mc_forum_webview_refresh_btn");
        assertEquals(1, web().getGoBackInvocations());
        assertEquals(1, web().getGoForwardInvocations());
        assertEquals(1, web().getReloadInvocations());
        click("mc_forum_webview_close_btn");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadGoesToSystemBrowserElsePlainView() {
        Uri apk = Uri.parse("https://forum.test/app.apk");
        start(intent());
        // Robolectric does not check whether an activity resolves by default, so the first
        // download is expected to target the named system browser component and finish the screen.
        web().getDownloadListener().onDownloadStart(apk.toString(), "", "", "", 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.browser.BrowserActivity", next.getComponent().getClassName());
        assertEquals(apk, next.getData());
        assertTrue(activity.isFinishing());

        // With checkActivities(true), starting an unresolvable intent throws. Only a plain
        // ACTION_VIEW handler is registered here, so the second download is expected to fall back
        // to an intent with no component.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, apk), new ResolveInfo());
        start(intent());
        web().getDownloadListener().onDownloadStart(apk.toString(), "", "", "", 0);
        next = shadowOf(activity).getNextStartedActivity();
        assertNull(next.getComponent());
        assertEquals(apk, next.getData());
    }

    @Test
    public void uploadHandsPickedFileToPageElseNull() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        File picked = File.createTempFile("pic", ".png");
        start(intent());
        List<Uri> received = new ArrayList<>();
        web().getWebChromeClient().openFileChooser(received::add, "", "");
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // There are five results: a cancel, a path whose file does not exist, a cursor without the
        // DATA column, an empty cursor, and a real temp file. Only the last should deliver a file
        // Uri; the others deliver null, and the latest toast reads "choose img error".
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        for (String path : new String[] {"/none.png", "/nocolumn", "/empty", picked.getPath()}) {
            web().getWebChromeClient().openFileChooser(received::add, "", "");
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + path)));
        }
        assertEquals("choose img error", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(null, null, null, null, Uri.fromFile(picked)), received);
    }

    @Test
    public void leavingFinishesAndFreesViews() {
        start(intent());
        // onBackPressed finishes the screen. The full teardown afterwards should destroy the web
        // view and call AdView.free, whose setText(null) leaves the text empty.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(web().wasDestroyCalled());
        assertEquals("", text("mc_ad_box"));
    }

    /** A picked Uri's path is its file's path; "/nocolumn" and "/empty" lack it. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The column depends on the path: /nocolumn gets _id and every other path gets DATA. Any
         * path except /empty gets one row holding the path itself, so /none.png names a file that
         * does not exist.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            MatrixCursor cursor = new MatrixCursor(new String[] {path.equals("/nocolumn") ? "_id" : MediaStore.Images.Media.DATA});
            if (!path.equals("/empty")) cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
