/*
 * Collects the request parameters that HttpClient signs and encodes. The constructor fills in
 * common fields from SdkSession: platform, app id, device numbers, SDK version, timestamp, source
 * user and language. Optional setters add token, location, game and source fields before the
 * request is sent. Every value passes through setKV, so null or empty values are stored as "".
 */
package com.weldeno.http;

import android.text.TextUtils;

import com.weldeno.local.SdkSession;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.init.InitRequestApi;
import com.weldeno.moduel.init.SourceInfo;
import com.weldeno.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class Params {
	private String url;
	/**
	 * Passed to HttpUtils as its timeout.
	 */
	private int timeOut = 15000;
	/**
	 * getData exposes this map itself, so HttpClient's added "sn" stays in it until clearSn.
	 */
	private Map<String, String> dataMap = new HashMap<String, String>();
	private SdkSession session = SdkSession.getInstance();

	public Params() {
		setDefault();
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPassportUrl(String methodUrl) {
		// The base comes from the "sdk.api.url" system property, falling back to the built-in
		// default, and methodUrl is appended directly. setPayUrl builds the URL the same way.
		this.url = System.getProperty("sdk.api.url", "https://api.example/") + methodUrl;
	}

	public void setPayUrl(String methodUrl) {
		this.url = System.getProperty("sdk.api.url", "https://api.example/") + methodUrl;
	}

	public String getUrl() {
		return url;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public Map<String, String> getData() {
		return dataMap;
	}

	public void setKV(String k, String v) {
		// Storing "" for null keeps the map free of nulls, so convertMapToString never writes
		// "null".
		dataMap.put(k, TextUtils.isEmpty(v) ? "" : v);
	}

	public void setKV(String k, int v) {
		setKV(k, String.valueOf(v));
	}

	public void setKV(String k, long v) {
		setKV(k, String.valueOf(v));
	}

	private void setDefault() {
		// setPlatformId can later overwrite this default "pf" value of 1.
		setKV("pf", 1);
		setKV("g", session.getAppId());
		setDeviceNo();
		setDeviceId();
		setKV("v", session.getSdkVersion());
		// The timestamp is fixed at construction, so a reused Params, such as on the token retry,
		// keeps it.
		setKV("ts", DeviceUtil.getUnixTimestamp());

		SourceInfo sourceInfoEntry = session.getSourceInfoEntry();
		if (sourceInfoEntry != null) {
			setKV("cu", sourceInfoEntry.userId);
		} else {
			// With no source info, "cu" is 0.
			setKV("cu", 0);
		}
		
		setKV("ln", session.getAppContext().getResources().getConfiguration().locale.getLanguage());
		
	}

	private void setDeviceId() {
		String i = "";
		try {
			// Any exception is swallowed, leaving "i" as "".
			i = SdkSession.getInstance().getAdid();
		} catch (Exception e) {
		}
		setKV("i", i);

	}

	/**
	 * Sets the token and the current user id
	 */
	public void setTokenID() {
		// postSyncJson calls this again after a token refresh so the retry carries the new values.
		setKV("t", session.getToken());
		setKV("ui", session.getCurrentUserId());
	}
	
	public void setDeviceNo() {
		setKV("dn", session.getDeviceNo());
	}
	
	public void setPlatformId(){
		setKV("pf", session.getPlatformId());
	}
	
	/**
	 * Sets the longitude and latitude
	 */
	public void setLongLatitude() {
		String[] location = InitRequestApi.getLocation(session.getAppContext());
		String lat = null;
		String lng = null;
		if (location != null && location.length > 1) {
			lat = location[0];
			lng = location[1];
		}
		setKV("lng", lng);
		setKV("lat", lat);
		setKV("la", InitRequestApi.getCity(session.getAppContext()));
	}


	/**
	 * Sets the device id, ssn and ai
	 */
	public void setLocalId() {
		String i = null;
		String ssn = null;
		String ai = null;
		// "ssn" and "ai" end up "" whether or not getAdid throws, because a null becomes "" in
		// setKV.
		try {
			i = SdkSession.getInstance().getAdid();
			ssn = "";
			ai = "";
		} catch (Exception e) {
		}
		setKV("i", i);
		setKV("ssn", ssn);
		setKV("ai", ai);

	}

	/**
	 * set server ID
	 */
	public void setServerId() {
		GameInfo gameInfo = SdkSession.getInstance().getGameInfo();
		String serverId = null;
		if (gameInfo != null) {
			serverId = gameInfo.serverId;
		}
		// With no game info or server id, "si" is "0".
		setKV("si", serverId == null ? "0" : serverId);
	}
	
	/**
	 * set game info
	 */
	public void setGameInfo() {
		GameInfo gameInfo = SdkSession.getInstance().getGameInfo();
		String ps = null;
		String pn = null;
		String cr = null;
		String rn = null;
		String rl = null;
		String ri = null;
		String si = null;
		String ssid = null;
		if (gameInfo != null) {
			ps = gameInfo.serverNo;
			pn = gameInfo.serverName;
			cr = gameInfo.roleId;
			rn = gameInfo.roleName;
			rl = gameInfo.roleLevel;
			si = gameInfo.serverId;
			ri = gameInfo.sdkRoleId;
			ssid = gameInfo.sdkSessionId;
		}
		setKV("ps", ps);
		setKV("pn", pn);
		setKV("cr", cr);
		setKV("rn", rn);
		setKV("rl", rl);
		setKV("ri", ri);
		// This writes "si" under the same rule as setServerId, so calling both gives the same
		// value.
		setKV("si", si == null ? "0" : si);
		setKV("ssid", ssid);
	}

	/**
	 * Sets the source id and the game version when requested
	 */
	public void setSourceInfo(boolean isSetSourceId, boolean isSetGameVersion) {
		SourceInfo sourceInfoEntry = session.getSourceInfoEntry();
		String gv = null;
		int sid = 0;
		if (sourceInfoEntry != null) {
			// With no source info, "sid" is 0 and "gv" is "0".
			gv = String.valueOf(sourceInfoEntry.version);
			sid = sourceInfoEntry.sourceId;
		}
		if (isSetSourceId) {
			setKV("sid", sid);
		}

		if (isSetGameVersion) {
			setKV("gv", gv == null ? "0" : gv);
		}
	}

	/**
	 * Needed before re-sending this object; otherwise the old signature would be included in the
	 * string signed next time.
	 */
	public void clearSn() {
		dataMap.remove("sn");
	}
}
