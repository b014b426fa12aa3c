// Stand-in for the WebView cache library's singleton: holds the one interceptor the WebView client asks.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    private volatile WebViewCacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        interceptor = new WebViewCacheInterceptor(builder);
    }

    public void initAssetsData() {
        if (interceptor != null) {
            interceptor.initAssetsData();
        }
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    public WebResourceResponse interceptRequest(String url) {
        return interceptor == null ? null : interceptor.interceptRequest(url);
    }
}
