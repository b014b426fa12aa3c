/*
 * Runs an HTML5 game in a full-screen WebView and links it to native code. onCreate publishes the
 * activity in static fields, starts the SDK through Tools, sets up the resource cache and shows
 * the splash. initCfg then builds a locale-tagged URL, which init loads into a newly created
 * WebView. Its WebViewClient serves resources through the cache interceptor, hides the splash once
 * a page starts, and passes non-http links to other apps. Lifecycle callbacks ask the page to play
 * or stop music.
 */
package meng52;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rallero.api.RalleRo;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainActivity extends Activity {
    /**
     * Current game WebView; init replaces it and destroys the previous one, and onDestroy destroys
     * it and sets it to null.
     */
    private WebView mWeb;
    public static MainActivity self;
    public static Splash mSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which runs later inside
        // init.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮

        self = this;
        // Tools.init starts the SDK with Tools.mMainActivity, so that field is assigned first.
        Tools.mMainActivity = MainActivity.this;
        Tools.init();
        // Set up before init creates the WebView, because its WebViewClient sends every resource
        // request to this interceptor singleton.
        initCache();
        mSplash = new Splash(MainActivity.this);
        // Shown before any page loads, and dismissed one second after the first page starts.
        mSplash.show();
        initCfg();
    }

    // 按系统语言加载游戏页面
    private void initCfg(){
        // On Android N and above the first entry of the user's locale list is used; a device set
        // to Vietnamese in Vietnam gives lanstr=vi&plocal=VN.
        Locale systemLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemLocale = LocaleList.getDefault().get(0);
        }else{
            systemLocale = Locale.getDefault();
        }
        String lanStr = systemLocale.getLanguage();
        String pLocal = systemLocale.getCountry();

        // The millisecond time as v makes each launch request a distinct URL.
        String url = "https://cdn.example/static/h5/zqwz-viet.html?v="+ System.currentTimeMillis() +"&lanstr="+lanStr+"&plocal="+pLocal+"&andd=1";
        init(url,false);

    }

    // OKHTTP异步请求
    public void sendRequestWithOkhttp(final String address,Callback back){
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(address).build();
        client.newCall(request).enqueue(back);
    }

    Handler urlHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            if (data.equals("error")){
                showNormalDialog("网络异常，请检查网络重试");
            }else {
                getURLjson(data);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void getURLjson(String data){
        try {
            JSONObject jsonBase = new JSONObject(data);

            String package_name = this.getPackageName() + Tools.chName_package;

            String url = jsonBase.getString(package_name);

            boolean isLocal = false;
            // 判断后台是否自定义参数
            if(jsonBase.has("localHtml")){
                JSONObject localHtml = jsonBase.getJSONObject("localHtml");
                baseJs = localHtml.getJSONArray("js");

                JSONObject subPackage = localHtml.optJSONObject(package_name);
                if (subPackage!=null){
                    isLocal = true;
                    addJs = subPackage.getJSONArray("js");
                    init(subPackage.getString("cfg"),true);
                }
            }

            if (!isLocal && !url.isEmpty()){
                init(url,isLocal);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both stay null unless a localHtml config fills them; onPageFinished injects scripts only
     * when both are set.
     */
    private JSONArray baseJs = null;
    private JSONArray addJs = null;

    /**
     * For each URL in baseJs and then addJs, adds statements that create a script element with
     * that src and append it to the body; a.js and b.js in baseJs give game_js0 and game_js1.
     */
    private String gameJS(){
        String js = "";

        try{
            for(int i=0;i<baseJs.length();i++){
                js += "var game_js"+i+" = document.createElement(\"script\");";

                js += "game_js"+i+".src=\""+baseJs.getString(i)+"\";";

                js += "document.body.appendChild(game_js"+i+");";
            }

            for(int i=0;i<addJs.length();i++){
                js += "var game_js"+i+" = document.createElement(\"script\");";

                js += "game_js"+i+".src=\""+addJs.getString(i)+"\";";

                js += "document.body.appendChild(game_js"+i+");";
            }

            return js;
        }catch(Exception e){
            return "";
        }
    }

    /**
     * 缓存init
     */
    private void initCache() {

        // The cache lives in game_cache under the app's files directory, capped at 1024*1024*1024
        // bytes (1 GiB), with 30 s connect and 20 s read timeouts.
        WebViewCacheInterceptor.Builder builder=new WebViewCacheInterceptor.Builder(this);
        builder.setCachePath(new File(getApplicationContext().getFilesDir(),"game_cache"))
                .setCacheSize(1024*1024*1024)
                .setConnectTimeoutSecond(30)
                .setReadTimeoutSecond(20);

        // 指定需要缓存的assets目录
        builder.setAssetsDir("game_local_assets");
        // 后缀名修改
        builder.isAssetsSuffixMod(true);

        WebViewCacheInterceptorInst.getInstance().init(builder);
        WebViewCacheInterceptorInst.getInstance().initAssetsData();
    }

    /**
     * 创建WebView并加载页面
     * @param _url 页面地址，本地模式下为game.html的参数
     */
    private void init(String _url,Boolean isLocal) {
        // The old WebView stays until the new one is the content view, and is destroyed only then.
        WebView oldWeb = mWeb;
        mWeb = new WebView(this);
        mWeb.setWebViewClient(mWebViewClient);
        // Pages loaded after this call reach native code through a global object named BindingJs,
        // so it is added before loadUrl.
        mWeb.addJavascriptInterface(new BindingJs( this), "BindingJs");
        WebSettings webSettings = mWeb.getSettings();

        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);//开启数据库存储
        webSettings.setAppCacheEnabled(true);//是否使用缓存
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);//开启缩放功能
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //允许多媒体自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        setContentView(mWeb);
        if (oldWeb != null) {
            oldWeb.destroy();
        }

        if(isLocal){
            String url = "file:///android_asset/game.html" + _url;
            mWeb.loadUrl(url);

        }else{
            mWeb.loadUrl(_url);
        }
        mWeb.setDownloadListener(mDownloadListener);
    }

    /**
     * Reloads the current page; does nothing before the first init or after onDestroy. Tools calls
     * it on an SDK account logout.
     */
    public void reLoad() {
        if (mWeb != null) {
            mWeb.reload();
        }
    }

    // webview下载事件
    private DownloadListener mDownloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Each download URL is opened by whichever app handles it as a browsable link; the
            // user agent, MIME type and size are ignored.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(uri);
            Tools.mMainActivity.startActivity(intent);
        }
    };

    // webview的加载事件
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page, reloads included.
            if(baseJs!=null&&addJs!=null){
                mWeb.loadUrl("javascript:"+gameJS());
            }
        }
        //在开始加载网页时会回调
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Hiding begins when loading starts, not when it ends, after the one second delay in
            // dismissSplash.
            mSplash.dismissSplash();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Nullable
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Lollipop and later use this overload, and older versions use the URL one below; a
            // null result lets the WebView fetch the resource itself.
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
        }

        @Override
        @Nullable
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
        }

        @Override
        @Nullable
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Schemes other than http and https, such as tel: or market:, go to another app and
            // return true so the WebView does not load them, even if no app opened them; http and
            // https load in place.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Tools.mMainActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }
    };
    // WebChromeClient web视觉加载事件
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };

    // java call js
    public void callJs(String data) {
            // WebView methods must run on the UI thread, so the call is posted there from whatever
            // thread calls callJs.
            runOnUiThread(
                    new Runnable() {
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            String encodeRet="";
                            try{
                                // URL-encoding keeps quotes and line breaks from ending the JS
                                // string literal: a b"c becomes a+b%22c, which fromAndroidCall
                                // receives as is.
                                encodeRet= URLEncoder.encode(data,"utf-8");
                            }catch(Exception e){
                                e.printStackTrace();
                                Log.e("===error===callJs1===",data);
                            }
                            mWeb.evaluateJavascript("javascript:fromAndroidCall(\""+encodeRet+"\")",
                                    new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                        }
                                    });
                        }
                    });
    }

    private void showNormalDialog(String error_text){
        AlertDialog.Builder normalDialog= new AlertDialog.Builder(MainActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(error_text);
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        initCfg();
                    }
                });
        normalDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed to the RalleRo SDK.
        RalleRo.handleActivityResult(this, data, requestCode, resultCode);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        // Coming to the foreground asks the page to play music, and onStop sends music_stop; both
        // are skipped once the WebView is gone.
        if (mWeb!=null){
            BindingJs.callJs("music_play", 1);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (mWeb!=null){
            BindingJs.callJs("music_stop", 1);
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The null lets reLoad and the lifecycle checks skip the destroyed view.
        if (mWeb != null) {
            mWeb.destroy();
            mWeb = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The SDK decides what back does; the activity finishes only if the SDK runs this
        // Runnable.
        RalleRo.handleBackAction(this, new Runnable() {
            @Override
            public void run() {
                MainActivity.this.finish();
            }
        });
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
