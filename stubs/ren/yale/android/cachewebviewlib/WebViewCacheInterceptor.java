// Stand-in for the WebView cache library's interceptor: answers asset files from the assets dir, other GETs through an okhttp3 disk cache.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebViewCacheInterceptor {

    private final Context context;
    private final String assetsDir;
    private final boolean assetsSuffixMod;
    private final Set<String> assetFiles = new HashSet<>();
    private final OkHttpClient client;

    WebViewCacheInterceptor(Builder builder) {
        context = builder.context;
        assetsDir = builder.assetsDir;
        assetsSuffixMod = builder.assetsSuffixMod;
        client = new OkHttpClient.Builder()
                .cache(new Cache(builder.cachePath, builder.cacheSize))
                .connectTimeout(builder.connectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeoutSecond, TimeUnit.SECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        if (response.header("Cache-Control") != null) {
                            return response;
                        }
                        // The game server may send no cache headers: keep such answers for a day.
                        return response.newBuilder().header("Cache-Control", "max-age=86400").build();
                    }
                })
                .build();
    }

    void initAssetsData() {
        if (assetsDir != null) {
            try {
                listAssets("");
            } catch (IOException e) {
                assetFiles.clear();
            }
        }
    }

    private void listAssets(String relative) throws IOException {
        String[] names = context.getAssets().list(relative.isEmpty() ? assetsDir : assetsDir + "/" + relative);
        if (names == null || names.length == 0) {
            if (!relative.isEmpty()) {
                assetFiles.add(relative);
            }
            return;
        }
        for (String name : names) {
            listAssets(relative.isEmpty() ? name : relative + "/" + name);
        }
    }

    WebResourceResponse interceptRequest(String url) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        String asset = findAsset(String.join("/", httpUrl.pathSegments()));
        try {
            if (asset != null) {
                return new WebResourceResponse(guessMimeType(asset), null,
                        context.getAssets().open(assetsDir + "/" + asset));
            }
            return fromNetwork(url);
        } catch (IOException e) {
            return null;
        }
    }

    private String findAsset(String path) {
        if (!assetsSuffixMod) {
            return assetFiles.contains(path) ? path : null;
        }
        int start = 0;
        while (true) {
            String suffix = path.substring(start);
            if (assetFiles.contains(suffix)) {
                return suffix;
            }
            int slash = path.indexOf('/', start);
            if (slash < 0) {
                return null;
            }
            start = slash + 1;
        }
    }

    private WebResourceResponse fromNetwork(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            return null;
        }
        MediaType type = response.body().contentType();
        String mimeType = type == null ? guessMimeType(url) : type.type() + "/" + type.subtype();
        String encoding = type == null || type.charset() == null ? null : type.charset().name();
        WebResourceResponse resource = new WebResourceResponse(mimeType, encoding, response.body().byteStream());
        Map<String, String> headers = new HashMap<>();
        for (String name : response.headers().names()) {
            headers.put(name, response.header(name));
        }
        resource.setResponseHeaders(headers);
        return resource;
    }

    private static String guessMimeType(String name) {
        String mimeType = URLConnection.guessContentTypeFromName(name);
        return mimeType == null ? "application/octet-stream" : mimeType;
    }

    public static class Builder {

        private final Context context;
        private File cachePath;
        private long cacheSize = 100 * 1024 * 1024;
        private long connectTimeoutSecond = 20;
        private long readTimeoutSecond = 20;
        private String assetsDir;
        private boolean assetsSuffixMod;

        public Builder(Context context) {
            this.context = context;
            cachePath = new File(context.getCacheDir(), "web_cache");
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            this.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            this.readTimeoutSecond = readTimeoutSecond;
            return this;
        }

        public Builder setAssetsDir(String assetsDir) {
            this.assetsDir = assetsDir;
            return this;
        }

        public Builder isAssetsSuffixMod(boolean assetsSuffixMod) {
            this.assetsSuffixMod = assetsSuffixMod;
            return this;
        }
    }
}
