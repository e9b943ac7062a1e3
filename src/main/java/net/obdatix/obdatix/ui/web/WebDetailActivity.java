/*
 * Shows one web page in a WebView whose title and address arrive as Intent extras written by
 * start. initHolder reads the extras, sets up the WebView (JavaScript, DOM storage, mixed content,
 * multiple windows), installs a chrome client that swaps the WebView for a full-screen video
 * container, and loads the page. The JavaScript bridge and the chrome client both call fullScreen,
 * which flips the requested orientation between portrait and landscape. Back navigation, from the
 * system key or the on-screen back row, steps back through the WebView history before leaving the
 * screen, and WebView timers follow onResume and onPause.
 */
package net.obdatix.obdatix.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.mvp.base.BaseActivity;

public class WebDetailActivity extends BaseActivity implements View.OnClickListener{

    private static final String WEB_TITLE_KEY = "web_title_key";
    private static final String WEB_URL_KEY = "web_url_key";

    /**
     * Puts title and url under the two private keys that initHolder reads back, then launches this
     * activity from the given context.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebDetailActivity.class);
        intent.putExtra(WEB_TITLE_KEY, title);
        intent.putExtra(WEB_URL_KEY, url);
        context.startActivity(intent);
    }

    private String mURL;
    private WebView wvDetail;
    private FrameLayout mVideoContainer;
    private WebChromeClient.CustomViewCallback mCallBack;
    private LinearLayout llBack;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_web_detail;
    }

    @Override
    protected void initData() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initHolder() {

        // Without the extras, mURL stays null when loadUrl is reached further down.
        Intent intent = getIntent();
        if(intent != null) {
            String titleName = intent.getStringExtra(WEB_TITLE_KEY);
            mURL = intent.getStringExtra(WEB_URL_KEY);
            setSubPageTitle(titleName,false);
        }

        llBack = (LinearLayout)findViewById(R.id.ll_back);
        llBack.setVisibility(View.VISIBLE);

        wvDetail = (WebView) findViewById(R.id.wv_detail);
        mVideoContainer = (FrameLayout) findViewById(R.id.videoContainer);

        //设置支持https和http混合使用
        WebSettings settings = wvDetail.getSettings();
        // setMixedContentMode exists only from API 21, so older devices skip it and keep their
        // default mixed-content handling.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //让WebView支持JavaScript脚本
        settings.setJavaScriptEnabled(true);
        //为 JavaScript 开启 window.open()
        settings.setSupportMultipleWindows(true);
        //开启 DOM 存储 API 功能
        settings.setDomStorageEnabled(true);

        //加载 Flash 插件支持
        settings.setPluginState(WebSettings.PluginState.ON);
        //关闭自适应屏幕大小
        settings.setLoadWithOverviewMode(false);

        //设置WebChromeClient用于处理全屏视频
        wvDetail.setWebChromeClient(new CustomWebViewChromeClient());
        //设置WebViewClient用于处理页面请求事件
        wvDetail.setWebViewClient(new CustomWebClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs beginning with either listed prefix are consumed by returning true, so the
                // WebView never tries to load them. Every other URL gets the default WebViewClient
                // decision.
                if (!url.startsWith("intent") && !url.startsWith("youku"))
                    return super.shouldOverrideUrlLoading(view, url);
                else
                    return true;
            }
        });

        //加载需要显示的网页
        wvDetail.loadUrl(mURL);

        //JsObject 是前端h5页面调用的js方法，即前端h5调用android原生代码的方式
        //onClick 是前端h5页面那边调用该js方法的变量名
        wvDetail.addJavascriptInterface(new JsObject(), "onClick");
    }

    @Override
    public void initListener() {
        super.initListener();
        llBack.setOnClickListener(this);
    }

    private class JsObject {
        @JavascriptInterface
        public void fullscreen(){
            fullScreen();
        }
    }




    private class CustomWebViewChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Rotates the screen, hides the WebView and shows the player view inside
            // mVideoContainer. It keeps the callback so onHideCustomView can tell the WebView the
            // custom view has gone.
            fullScreen();
            wvDetail.setVisibility(View.GONE);
            mVideoContainer.setVisibility(View.VISIBLE);
            mVideoContainer.addView(view);
            mCallBack = callback;
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // Reverses onShowCustomView. fullScreen toggles rather than sets, so the screen
            // returns to its first orientation only if it was not rotated while the video played.
            fullScreen();
            if (mCallBack != null) {
                mCallBack.onCustomViewHidden();
                }
            wvDetail.setVisibility(View.VISIBLE);
            mVideoContainer.removeAllViews();
            mVideoContainer.setVisibility(View.GONE);
            super.onHideCustomView();
        }
    }

    /**
     * Only forwards onPageFinished; the anonymous subclass in initHolder adds the URL filtering.
     */
    private class CustomWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through page history first, so leaving the activity needs a back press on the
        // first page.
        if (wvDetail != null && wvDetail.canGoBack()) {
            wvDetail.goBack();
            } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wvDetail != null) {
            wvDetail.destroy();
        }
        // Ends the whole process, not just this screen, after the WebView is destroyed.
        System.exit(0);
    }

    @Override
    public void onClick(View v) {
        // Gives the on-screen back row the same history-first behaviour as onBackPressed, but
        // calls finish directly.
        if(v.getId() == R.id.ll_back) {
            if (wvDetail != null && wvDetail.canGoBack()) {
                wvDetail.goBack();
                } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, not only wvDetail.
        wvDetail.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wvDetail.pauseTimers();
    }

    /**
     * 切换横竖屏
     */
    private void fullScreen() {
        // Example: in portrait it requests landscape. In landscape, or any orientation that is not
        // portrait, it requests portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
