/*
 * Shows a web page inside the app, with a title bar, a drop-down menu (open in browser, copy
 * link), back/forward/refresh/close buttons, a page progress bar and an ad box. initData reads the
 * address, title, type, topic id and ad position from the launching intent and fills in defaults
 * from resources. initViews uses those values, and initWidgetActions uses the views that initViews
 * finds, so they must run in that order. The shared url field starts as the chosen address and is
 * replaced by each link the page follows, so the menu actions act on the current page.
 * MyWebViewClient drives the loading indicator and can close the activity, while MyWebChromeClient
 * feeds the progress bar and starts an image picker whose result onActivityResult hands back to
 * the page through mUploadMsg.
 */
package com.brasanix.base.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.activity.view.MCWebview;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.lowest.android.ui.module.ad.widget.AdView;
import com.brasanix.lowest.base.utils.StringUtil;

import java.io.File;

/**
 * @说明  该类方法是打开webview
 */

public class WebViewActivity extends BaseFragmentActivity implements MCConstant{

   
    /**
     * Address currently shown: set once in initViews, then overwritten by shouldOverrideUrlLoading
     * on every followed link; the copy and open-in-browser actions read it.
     */
    private String url;
    /**
     * Address passed in the "webViewUrl" extra; it is loaded only when the page is not an activity
     * topic.
     */
    private String webUrl;  //其他网页
    
    private Button backBtn;
    private Button moreBtn;
    private TextView closeText;
    
    /**
     * Drop-down menu; the back button, back key, overlay touch and menu actions all close it.
     */
    private LinearLayout dropLayout;
    private TextView openInBrowser;
    private TextView copyUrl;

    /**
     * Overlay shown and hidden together with the drop-down; touching it closes the menu.
     */
    private  RelativeLayout  mcForumLoadingbox;
    
    private TextView titleText;
    
    private MCWebview webviewBrowser; //显示网页
    private ProgressBar webviewProgressbar; //网页加载百分比
    
    private ImageButton webviewRefreshBtn;
    private ImageButton webviewCloseBtn;
    private ImageButton webviewForwardBtn;
    private ImageButton webviewBackBtn;    
    
    private String title;
    private AdView adView;

    private WebView web;
    /**
     * Ad slot for the AdView; 0 means the intent gave none, and a resource value is used instead.
     */
    private int adPosition;
    /**
     * Loading indicator, shown when a page starts and hidden when it finishes.
     */
    private MCProgressBar progressBar;
    
    private long topicId;
    /**
     * When true, the page address is built from the topic id and type instead of taken from
     * webUrl.
     */
    private boolean isActivity; //是活动的网页
    /**
     * Sent as the act parameter of an activity-topic address; the value "rate" also marks a rating
     * as done when the page returns.
     */
    private String type;
    
    @Override
    protected void initData() {
        Intent intent = getIntent();
        webUrl = intent.getStringExtra("webViewUrl");
        adPosition = intent.getIntExtra("adPosition", 0);
        
        title = getIntent().getStringExtra("webTitle");
        type = getIntent().getStringExtra("webType");
        topicId = getIntent().getLongExtra("topicId", 0L);
        isActivity = getIntent().getBooleanExtra("IsActivitionTopic", false);
        
        // getIntExtra yields 0 for a missing extra, so 0 selects the resource default;
        // Integer.parseInt throws NumberFormatException if that resource is not a plain integer.
        if (adPosition == 0) {
            adPosition = Integer.parseInt(resource.getString("mc_forum_webview_position"));
        }
        // A null or empty title falls back to the app name, so the title bar is never blank.
        if(StringUtil.isEmpty(title)){
            title =  resource.getString("app_name");
        }
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_webview_activity"));
     
        mcForumLoadingbox=(RelativeLayout)findViewById(resource.getViewId("mc_forum_loading_box"));
        
        progressBar = (MCProgressBar) findViewById(resource.getViewId("mc_forum_web_progressbar"));
       
        dropLayout = ((LinearLayout)findViewById(resource.getViewId("mc_forum_dropdown_select_box")));
        openInBrowser = ((TextView)findViewById(resource.getViewId("mc_forum_open_in_browser")));
        copyUrl = ((TextView)findViewById(resource.getViewId("mc_forum_copy_url")));
       
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        moreBtn = (Button) findViewById(resource.getViewId("mc_forum_more_btn"));
        
        closeText = (TextView) findViewById(resource.getViewId("mc_forum_close_text"));
       
        titleText = (TextView) findViewById(resource.getViewId("mc_forum_webview_title_text"));       
        titleText.setText(title);
        
        webviewProgressbar = (ProgressBar) findViewById(resource.getViewId("mc_forum_webview_progressbar"));
        
        webviewRefreshBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_webview_refresh_btn"));
        webviewCloseBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_webview_close_btn"));
        webviewForwardBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_webview_forward_btn"));
        webviewBackBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_webview_back_btn"));
        
        webviewBrowser = (MCWebview) findViewById(resource.getViewId("mc_forum_webview_browser"));
        
        webviewBrowser.setWebChromeClient(new MyWebChromeClient());
        // Every download the page starts is handed to downApk rather than saved by the WebView.
        webviewBrowser.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype, long contentLength) {
               downApk(url);
            }

           
        });
        
        webviewBrowser.setWebViewClient(new MyWebViewClient());
        // Starts with a blank view and no history, so on the first page canGoBack is false and the
        // top back button leaves the activity.
        webviewBrowser.clearView();  
        webviewBrowser.clearHistory(); 
        webviewBrowser.getSettings().setJavaScriptEnabled(true);
        // Builds the activity-topic address from the base request URL, the activity path, the
        // stored credentials, tid and act; for example topicId 42 and type "rate" end the address
        // with "&tid=42&act=rate&sdkVersion=2.2.2".
        if(isActivity){
            url = resource.getString("mc_discuz_base_request_url") + resource.getString("mc_forum_topic_activity") 
                    + "&accessToken=" + sharedPreferencesDB.getAccessToken()
                    + "&accessSecret=" + sharedPreferencesDB.getAccessSecret()
                    + "&tid=" + topicId
                    + "&act=" + type
                    + "&sdkVersion=2.2.2";
        } else {
            url = webUrl;
        }
        
        // A missing address shows an error message and finishes the activity.
        if(url == null){
            warnMessageById("mc_forum_webview_url_error");
            finish();
        }
        webviewBrowser.loadUrl(url);
        
        adView = (AdView)findViewById(resource.getViewId("mc_ad_box"));     
        adView.showAd(adPosition);
    }

    @Override
    @SuppressLint("NewApi")
    protected void initWidgetActions() {
        
        // Goes back in page history first and then shows the close text, so the user can still
        // leave in one tap; with no history it closes an open menu, and only then leaves.
        backBtn.setOnClickListener(new View.OnClickListener(){ //Back Onclick

            @Override
            public void onClick(View v) {
                if(null != webviewBrowser && webviewBrowser.canGoBack()){
                    webviewBrowser.goBack();
                    closeText.setVisibility(View.VISIBLE);
                } else if(dropLayout.getVisibility() == View.VISIBLE){
                    dropLayout.setVisibility(View.GONE);
                } else{
                    back();
                }
            }
        });
        
        closeText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                back();
            }
        });
        
        
        // Returning false leaves the touch unconsumed after the menu is hidden.
        mcForumLoadingbox.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if(dropLayout != null && dropLayout.getVisibility() == View.VISIBLE){
                    dropLayout.setVisibility(View.GONE);
                }    
              
                return false;
            
              
            }
        });
        
        // Toggles the menu and its overlay together so their visibility always matches.
        moreBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(dropLayout != null && dropLayout.getVisibility() == View.VISIBLE){
                    dropLayout.setVisibility(View.GONE);
                    mcForumLoadingbox.setVisibility(View.GONE);
                }else{
                    dropLayout.setVisibility(View.VISIBLE);
                    mcForumLoadingbox.setVisibility(View.VISIBLE);
                }
            }
        });
        
        copyUrl.setOnClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View arg0) {
                dropLayout.setVisibility(View.GONE);
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Removes the accessToken and accessSecret parameters before copying;
                // "...&accessToken=abc&accessSecret=xyz&tid=5" becomes "...&tid=5".
                cmb.setText(url.replaceAll("&access(Token|Secret)=[^&]*", ""));
                warnMessageByStr(resource.getString("mc_forum_webview_copy_url_succ"));
            }
        });
        
        openInBrowser.setOnClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Applies the same credential stripping as the copy action before handing the
                // address to another app.
                Uri content_url = Uri.parse(url.replaceAll("&access(Token|Secret)=[^&]*", ""));
                intent.setData(content_url);
                startActivity(intent);
                
                dropLayout.setVisibility(View.GONE);
            }
        });
        
        webviewForwardBtn.setOnClickListener(new View.OnClickListener() { //forward onclick

            @Override
            public void onClick(View v) {
                if(null != webviewBrowser && webviewBrowser.canGoForward()){
                    webviewBrowser.goForward();
                }
            }
            
        });
        
        // Moves only within page history and never leaves the activity, unlike the top back
        // button.
        webviewBackBtn.setOnClickListener(new View.OnClickListener() {  //back Onclick

            @Override
            public void onClick(View v) {
                if(null != webviewBrowser && webviewBrowser.canGoBack()){
                    webviewBrowser.goBack();
                }
            }
        });
        
        // Leaves at once, whatever page history exists.
        webviewCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webviewRefreshBtn.setOnClickListener(new View.OnClickListener() { //refresh Onclick

            @Override
            public void onClick(View v) {
                webviewBrowser.reload();
            }
        });            
    }
    
    
  
    /**
     * Tries the stock browser by explicit class name and closes this activity if that works. If
     * startActivity throws, for example when that browser is not installed, it retries with a
     * plain ACTION_VIEW intent so the system picks a handler, and this activity stays open. A
     * failure of the second attempt is swallowed.
     */
    private void downApk(String downurl) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(downurl);
            intent.setData(content_url);
            intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
            WebViewActivity.this.startActivity(intent);
            WebViewActivity.this.finish();
        } catch (Exception ex) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(downurl);
                intent.setData(content_url);
                WebViewActivity.this.startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MCLogUtil.e("WebViewActivity","onKeyDown");
         // On the first press of the back key (repeat count 0) with the menu open, only the menu
         // is hidden and super.onKeyDown is skipped; held-key repeats and other keys go straight
         // to the superclass.
         if (keyCode == KeyEvent.KEYCODE_BACK
                 && event.getRepeatCount() == 0) {
                if (dropLayout != null 
                         && dropLayout.getVisibility() == View.VISIBLE) {
                       
                         dropLayout.setVisibility(View.GONE);
                         return false;
                     }
             return super.onKeyDown(keyCode, event);
         }
         return super.onKeyDown(keyCode, event);
    }

  //定义变量记录上传的文件
    private ValueCallback<Uri> mUploadMsg;

    /**
     * Delivers the image picker result to the page's pending file-upload callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Acts only while a chooser started by openFileChooser is pending.
        if (mUploadMsg != null) {
             // A cancelled pick or an empty result gives null.
             Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
             Uri fileUri = result != null ? getFileUri(result) : null;
             if (fileUri != null) {
                 // The callback is called exactly once on both paths and then cleared, so the page
                 // is not left waiting for a file.
                 mUploadMsg.onReceiveValue(fileUri);  
                 mUploadMsg=null;
             } else{
                 mUploadMsg.onReceiveValue(null);
                 mUploadMsg=null;
                 // The toast appears only when the user picked something that could not be turned
                 // into a file address.
                 if (resultCode == RESULT_OK) Toast.makeText(getApplicationContext(), "choose img error", 1000).show();
             }
        }
    }
    
    /**
     * Turns a content address into a file address by reading the DATA path column and checking
     * that the file exists; it returns null when the query fails, the column or row is missing,
     * the path is empty, or the file is gone.
     */
    protected Uri getFileUri(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        Uri fileUri = null;
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            // Reads only the first row, and only if the column exists; the cursor is closed before
            // the file check.
            String filePath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
            cursor.close();
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    fileUri = Uri.fromFile(file);
                }
            }
        }

        return fileUri;
    }
 
    final class InJavaScriptLocalObj {  
        public void showSource(String html) {  
            
        }  
    }  
    
    /**
     * Keeps navigation inside this WebView and ties the loading indicator to page start and
     * finish.
     */
    final class MyWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource (WebView view, String url){
            super.onLoadResource(view, url);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Records the new address before loading it, so the menu actions act on the page the
            // user is on.
            WebViewActivity.this.url = url;    

            // When the address contains the activity return marker, it flags the topic in the
            // forum cache, marks a rating success for type "rate", and finishes the activity.
            if (null != url
                    && url.indexOf(resource
                            .getString("mc_forum_topic_activity_return_view")) > -1) {
                application.getForumCacheData().setActivityTopic(true);
                if("rate".equals(type)){
                    application.getForumCacheData().setRateSucc(true);
                }
                finish();
            }
            
            // Loads the link here and returns true, so followed links stay in this WebView rather
            // than opening another app.
            webviewBrowser.loadUrl(url);
            return true;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading();
        }
        
        /**
         * Hides the loading indicator and also makes the progress bar invisible.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoading();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Feeds load progress to the bar and handles file-input requests from the page.
     */
    class MyWebChromeClient extends WebChromeClient {         
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // progress runs from 0 to 100 and is passed to the bar as it is.
            webviewProgressbar.setProgress(progress);
        }
        
      /**
       * Forwards to the three-argument version with no capture value.
       */
      public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
              openFileChooser(uploadMsg, acceptType, null);
      }
      
      /**
       * Forwards with neither an accept type nor a capture value.
       */
      public void openFileChooser(ValueCallback<Uri> uploadMsg) {
          openFileChooser(uploadMsg, null, null);
      }
      
      /**
       * Stores the callback for onActivityResult and opens a picker for openable content with
       * request code 1; acceptType and capture are not read, so the picker always asks for images.
       */
      public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
          mUploadMsg = uploadMsg;
          
          Intent i = new Intent(Intent.ACTION_GET_CONTENT);
          i.addCategory(Intent.CATEGORY_OPENABLE);
          i.setType("image/*");
          startActivityForResult(i, 1);

        }

    }
    
    /**
     * Lets the superclass handle the back action first, then stops any page still loading.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        webviewBrowser.stopLoading();
        MCLogUtil.e("WebViewActivity", "onBackPressed");
        
    }
    
    
    
    /**
     * Frees the ad view when one was found and destroys the web view when the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adView != null){
            adView.free();
        }
        webviewBrowser.onDestroy();
    }
    
    /**
     * Shows the loading indicator; onPageStarted calls it for each page.
     */
    protected void showLoading(){
        progressBar.show();
    }
    
    protected void hideLoading(){
        progressBar.hide();
    }

    
}
