/*
 * Prepares signed request bodies and sends them over HTTP or through a WebView. Every path ends in
 * getBodyParameter: the parameter map is joined as sorted key=value pairs, hashed with the app key
 * into "sn", stored back into the same map, and the whole map is serialized to JSON and
 * Base64-encoded as one "data" value. The asynchronous post methods pass the body to xUtils
 * HttpUtils, along with a callback object that receives both the Params and the listener.
 * postSyncJson blocks, reads the response itself and retries after a successful token refresh.
 */
package com.weldeno.http;

import android.text.TextUtils;
import android.webkit.WebView;

import com.weldeno.local.SdkSession;
import com.weldeno.moduel.game.TokenRefresh;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.JsonUtil;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.rallero.api.RalleRo;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

	private static final String TAG = HttpClient.class.getSimpleName();

	/**
	 * Returns at once; the outcome reaches requestListener only through JsonHttpCallBack. The
	 * sibling methods differ only in the callback type.
	 */
	public static void postGetJson(Params params,
			final IRequestListener<JSONObject> requestListener) {
		LogUtil.debugLog(TAG, "postGetJson:" + params.getUrl());
		// The timeout comes from Params, which starts it at 15000 unless setTimeOut changed it.
		HttpUtils httpUtils = new HttpUtils(params.getTimeOut());
		RequestParams requestParams = getRequestParams(params.getData());
		httpUtils.send(HttpMethod.POST, params.getUrl(), requestParams,
				new JsonHttpCallBack(params, requestListener));
	}

	public static void postGetJsonArray(Params params,
			final IRequestListener<JSONArray> requestListener) {
		LogUtil.debugLog(TAG, "postGetJsonArray:" + params.getUrl());
		HttpUtils httpUtils = new HttpUtils(params.getTimeOut());
		RequestParams requestParams = getRequestParams(params.getData());
		httpUtils.send(HttpMethod.POST, params.getUrl(), requestParams,
				new JsonArrayHttpCallBack(params, requestListener));
	}

	public static void postGetMap(final Params params,
			final IRequestListener<Map<String, String>> requestListener) {
		LogUtil.debugLog(TAG, "postGetMap:" + params.getUrl());
		HttpUtils httpUtils = new HttpUtils(params.getTimeOut());
		RequestParams requestParams = getRequestParams(params.getData());
		httpUtils.send(HttpMethod.POST, params.getUrl(), requestParams,
				new MapHttpCallBack(params, requestListener));
	}

	public static void postGetString(final Params params,
			final IRequestListener<String> requestListener) {
		LogUtil.debugLog(TAG, "postGetString:" + params.getUrl());
		HttpUtils httpUtils = new HttpUtils(params.getTimeOut());
		RequestParams requestParams = getRequestParams(params.getData());
		httpUtils.send(HttpMethod.POST, params.getUrl(), requestParams,
				new BaseHttpCallBack(params, requestListener));
	}

	/**
	 * Blocks the calling thread. Local codes are -1 for IOException, -2 for HttpException, -3 for
	 * an empty body, -4 for unparseable JSON and -5 for a failed token refresh. Any other code is
	 * the server's own, and data is filled only when that code is 200.
	 */
	public static RequestSyncResult<JSONObject> postSyncJson(final Params params) {
		LogUtil.debugLog(TAG, "postSyncJson: url_" + params.getUrl());
		HttpUtils httpUtils = new HttpUtils(params.getTimeOut());
		RequestParams requestParams = getRequestParams(params.getData());
		RequestSyncResult<JSONObject> requestResult = new RequestSyncResult<JSONObject>();
		String result = null;
		try {
			ResponseStream responseStream = httpUtils.sendSync(
					HttpMethod.POST, params.getUrl(), requestParams);
			try {
				result = responseStream.readString();
			} finally {
				// Closing in finally releases the stream even when readString throws.
				responseStream.close();
			}
			if (TextUtils.isEmpty(result)) {
				requestResult.code = -3;
				requestResult.msg = "Lỗi không rõ";
			} else {
				try {
					JSONObject resultJson = new JSONObject(result);
					requestResult.code = JsonUtil.getStatusCode(resultJson);
					requestResult.msg = JsonUtil.getServerMsg(resultJson);
					if (requestResult.code == 200) {
						requestResult.data = JsonUtil.getJsonData(resultJson);
					} else if (HttpConsts.isTokenInvalid(requestResult.code,
							requestResult.msg)) {
						// After a refresh, the new token and user id replace the old ones and "sn"
						// is dropped, so the retry signs fresh values. The recursion repeats as
						// long as the server reports an invalid token and each refresh succeeds.
						if (TokenRefresh.tokenRefreshSync()) {
							params.setTokenID();
							params.clearSn();
							return postSyncJson(params);
						} else {
							requestResult.code = -5;
						}
					}
				} catch (JSONException e) {
					LogUtil.errorLog(TAG, "postSyncJson: JSONException_"
							+ e.getMessage() + ", result_" + result);
					requestResult.code = -4;
					requestResult.msg = "Lỗi không rõ";
				}
			}
		} catch (IOException e) {
			requestResult.code = -1;
			requestResult.msg = "Lỗi không rõ";
			LogUtil.errorLog(TAG, "postSync IOException_" + e.getMessage());
		} catch (HttpException e) {
			requestResult.code = -2;
			// The HttpException's cause picks the localized text; see getExceptionMsg.
			requestResult.msg = getExceptionMsg(e, null);
			LogUtil.errorLog(TAG, "postSync HttpException_" + e.getMessage());
		}
		LogUtil.debugLog(TAG, "postSync: result_" + result + ", msg:"
				+ requestResult.msg);
		return requestResult;
	}

	public static void postWebUrl(WebView webView, Params params) {
		// The body is the same Base64 value used for HTTP posts, sent as form-style "data=..."
		// bytes in the platform default charset.
		String content = "data=" + getBodyParameter(params.getData());
		webView.postUrl(params.getUrl(), content.getBytes());
	}

	public static void getWebUrl(WebView webView, Params params) {
		String getData = "?data=" + getBodyParameter(params.getData());
		webView.loadUrl(params.getUrl() + getData);
	}

	public static String getWebData(Params params) {
		return getBodyParameter(params.getData());
	}

	/**
	 * The server receives a single body field, "data"; no parameter is sent separately.
	 */
	static RequestParams getRequestParams(Map<String, String> parMap) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("data", getBodyParameter(parMap));
		return requestParams;
	}

	/**
	 * Signs the parameters, adds the signature as "sn" and returns the map
	 * as Base64-encoded JSON.
	 */
	private static String getBodyParameter(Map<String, String> parMap) {
		// The string to sign is built before "sn" is added, so the signature never covers itself.
		// This call also mutates the caller's map, leaving "sn" in Params afterwards.
		String params = convertMapToString(parMap);
		LogUtil.debugLog(TAG, "post: params_" + params);
		parMap.put("sn", signAppKey(params));
		JSONObject jsonObject = new JSONObject(parMap);
		return CryptionUtil.enBase64(jsonObject.toString());
	}

	/**
	 * The app key is appended after the joined parameters, e.g. MD5("g=7&ts=5" + appKey). The hex
	 * digest is uppercased with a fixed locale so the result does not depend on the device locale.
	 */
	private static String signAppKey(String params) {
		return CryptionUtil.encodeMd5(params
				+ SdkSession.getInstance().getAppKey()).toUpperCase(
				Locale.ENGLISH);
	}

	/**
	 * Joins the map as key=value pairs sorted by key and separated by "&".
	 */
	private static String convertMapToString(Map<String, String> map) {
		// A null or empty map signs just the app key.
		if (map == null || map.size() == 0) {
			return "";
		}
		StringBuilder stringBuilder = new StringBuilder();
		Object[] keys = map.keySet().toArray();
		// The keys are Strings, so the sort is natural and case-sensitive: "Z" comes before "a".
		// For example, keys ts, g and pf yield "g=..&pf=..&ts=..".
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++) {
			if (i != 0) {
				stringBuilder.append("&");
			}
			Object key = keys[i];
			stringBuilder.append(key);
			stringBuilder.append("=");
			// A null value would append "null"; Params.setKV stores "" instead.
			stringBuilder.append(map.get(key));
		}
		return stringBuilder.toString();
	}

	/**
	 * A non-null httpException takes precedence over errorMsg. When both are absent, the plain
	 * unknown-error string is returned with no numeric suffix. Each branch appends a distinct
	 * number, 1010 to 1018, so the returned text shows which case was taken.
	 */
	public static String getExceptionMsg(HttpException httpException,
			String errorMsg) {
		String msg = ViewUtil.getString(SdkSession.getInstance().getAppContext(), "string_unknown_error");
		if (httpException != null) {
			LogUtil.errorLog(TAG, "Request Exception:"+httpException.getMessage());
			Throwable cause = httpException.getCause();
			if (cause != null) {
				if (cause instanceof UnknownHostException) {
					// This branch and the final else branch read the string from
					// RalleRo.getLanguageContext() instead of the app context.
					msg = ViewUtil.getString(RalleRo.getLanguageContext(), "string_network_error") + "(1010)";
				} else if (cause instanceof ConnectTimeoutException) {
					msg = ViewUtil.getString(SdkSession.getInstance().getAppContext(), "string_network_error") + "(1011)";
				} else if (cause instanceof SocketTimeoutException) {
					msg = ViewUtil.getString(SdkSession.getInstance().getAppContext(), "string_network_error") + "(1013)";
				} else if (cause instanceof NoHttpResponseException) {
					msg = ViewUtil.getString(SdkSession.getInstance().getAppContext(), "string_network_error") + "(1014)";
				} else {
					msg = ViewUtil.getString(RalleRo.getLanguageContext(), "string_network_error") + "(1015)";
				}
			} else {
				// An HttpException with no cause gets suffix 1016.
				msg = ViewUtil.getString(SdkSession.getInstance().getAppContext(), "string_network_error") + "(1016)";
			}
		} else if (!TextUtils.isEmpty(errorMsg)) {
			LogUtil.errorLog(TAG, "Request Exception errorMsg: "+errorMsg);
			String lowerCaseErrorMsg = errorMsg.toLowerCase(Locale.ENGLISH);
			// The check ignores case, so "IOException" matches and gives 1017; any other text
			// gives 1018. errorMsg itself never appears in the returned text.
			if (lowerCaseErrorMsg.contains("java")
					|| lowerCaseErrorMsg.contains("exception")
					|| lowerCaseErrorMsg.contains(".net")) {
				msg = ViewUtil.getString(SdkSession.getInstance().getAppContext(), "string_unknown_error") + "(1017)";
			} else {
				msg = ViewUtil.getString(SdkSession.getInstance().getAppContext(), "string_unknown_error") + "(1018)";
			}
		}
		return msg;
	}
}
