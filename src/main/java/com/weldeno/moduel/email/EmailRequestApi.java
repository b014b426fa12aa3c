/*
 * Each method builds a fresh Params with a passport URL path and short keys, then sends it
 * asynchronously through HttpClient. The two bind calls attach the login token through setTokenID;
 * the code-sending and reset calls for a forgotten password do not. The reset call answers with a
 * JSONObject, the others with a map of strings.
 */
package com.weldeno.moduel.email;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;

import java.util.Map;

import org.json.JSONObject;

public class EmailRequestApi {

    /**
     * <p>发送找回密码的验证码</p>
     * @param email 绑定的邮箱
     */
    public static void sendCode(String email, IRequestListener<Map<String, String>> listener) {
        Params params = new Params();
        params.setPassportUrl("email/sendCode");
        // The email goes under key "e", the same key every method here uses.
        params.setKV("e", email);
        HttpClient.postGetMap(params, listener);
    }

    /**
     * <p>用验证码重置密码</p>
     * @param email  绑定的邮箱
     * @param code   验证码
     * @param md5Pwd 新密码(md5)
     */
    public static void modifyPwd(String email, String code, String md5Pwd, IRequestListener<JSONObject> listener) {
        Params params = new Params();
        params.setPassportUrl("email/modifyPwd");
        params.setKV("e", email);
        // "vc" carries the code and "pw" the already-hashed password; nothing is hashed here.
        params.setKV("vc", code);
        params.setKV("pw", md5Pwd);
        HttpClient.postGetJson(params, listener);
    }

    /**
     * <p>发送绑定邮箱的验证码</p>
     * @param email 要绑定的邮箱
     */
    public static void sendBindCode(String email, IRequestListener<Map<String, String>> listener) {
        Params params = new Params();
        params.setPassportUrl("email/sendBindCode");
        params.setKV("e", email);
        // Added because binding applies to the account that is logged in.
        params.setTokenID();
        HttpClient.postGetMap(params, listener);
    }

    /**
     * <p>绑定邮箱</p>
     * @param email 要绑定的邮箱
     * @param code  验证码
     */
    public static void bindEmail(String email, String code, IRequestListener<Map<String, String>> listener) {
        Params params = new Params();
        params.setPassportUrl("email/bindEmail");
        params.setKV("e", email);
        params.setKV("vc", code);
        // Same keys as modifyPwd for email and code, plus the token.
        params.setTokenID();
        HttpClient.postGetMap(params, listener);
    }
}
