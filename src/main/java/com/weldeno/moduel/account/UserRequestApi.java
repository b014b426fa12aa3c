/*
 * Builds and sends the SDK's server requests for user info, password change, service info, account
 * upgrade, gifts, video-ad reports and payments. Each method fills a new Params with an endpoint
 * path, short-keyed fields and the session token. It then posts through HttpClient, using
 * postGetMap or postGetJsonArray according to the reply shape. getPayOrder wraps its listener to
 * turn the reply map into an order-number and amount list. verifyPayOrder sends purchases
 * serialized to a JSON array string by listConvertString.
 */
package com.weldeno.moduel.account;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.local.SdkSession;
import com.weldeno.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class UserRequestApi {

    private static final String TAG = UserRequestApi.class.getSimpleName();

    /**
     * <p>获取用户信息（积分，等级，邮箱）</p>
     */
    public static void getUserInfo(IRequestListener<Map<String, String>> listener) {
        Params params = new Params();
        params.setPassportUrl("user/getUserInfo");
        params.setTokenID();
        HttpClient.postGetMap(params, listener);
    }

    /**
     * <p>修改账户密码</p>
     * @param oldPwd   旧密码
     * @param newPwd   新密码
     */
    public static void modifyPwd(String oldPwd, String newPwd,IRequestListener<Map<String, String>> listener) {
        // Passwords are sent exactly as given; ModifyPwdDialog passes MD5 digests.
        Params params = new Params();
        params.setPassportUrl("user/modifyUserPassword");
        params.setKV("pw", oldPwd);
        params.setKV("np", newPwd);
        // The new password is sent twice, as np and as rp.
        params.setKV("rp", newPwd);
        params.setTokenID();
        HttpClient.postGetMap(params, listener);
    }

    /**
     * <p>获取客服信息</p>
     */
    public static void getServiceInfo(IRequestListener<Map<String, String>> listener) {
        Params params = new Params();
        params.setPassportUrl("game/serviceInfo");
        params.setTokenID();
        HttpClient.postGetMap(params, listener);
    }

    /**
     * <p>发送更新账号的验证码</p>
     * @param email    用户邮箱
     */
    public static void sendAccountUpdateCode(String email, IRequestListener<Map<String, String>> listener) {
        // The email goes in field e, the same key updateAccount uses.
        Params params = new Params();
        params.setPassportUrl("user/sendUpgradeCode");
        params.setKV("e", email);
        params.setTokenID();
        HttpClient.postGetMap(params, listener);
    }

    /**
     * <p>升级账户</p>
     * @param email    用户邮箱
     * @param password 密码
     * @param code     验证码
     */
    public static void updateAccount(String email, String password, String code, IRequestListener<Map<String, String>> listener) {
        // Unlike modifyPwd's caller, nothing here hashes the password; it is sent as passed in.
        Params params = new Params();
        params.setPassportUrl("user/accountUpgrade");
        params.setKV("e", email);
        params.setKV("pw", password);
        params.setKV("ac", code);
        params.setTokenID();
        HttpClient.postGetMap(params, listener);
    }

    /**
     * <p>获取所有礼包列表</p>
     */
    public static void getAllGiftInfo(IRequestListener<JSONArray> listener) {
        // The two gift-list requests differ only in path, and both expect a JSON array reply.
        Params params = new Params();
        params.setPassportUrl("gift/allGiftsInfo");
        params.setTokenID();
        HttpClient.postGetJsonArray(params, listener);
    }

    /**
     * <p>获取我的礼包列表</p>
     */
    public static void getMyGiftInfo(IRequestListener<JSONArray> listener) {
        Params params = new Params();
        params.setPassportUrl("gift/myGiftsInfo");
        params.setTokenID();
        HttpClient.postGetJsonArray(params, listener);
    }

    /**
     * <p>领取礼包</p>
     * @param giftId  礼包ID
     */
    public static void collectGift(String giftId, IRequestListener<Map<String, String>> listener) {
        // The gift id is sent under the key gi.
        Params params = new Params();
        params.setKV("gi", giftId);
        params.setPassportUrl("gift/getGift");
        params.setTokenID();
        HttpClient.postGetMap(params, listener);
    }

    /**
     * <p>上报视频广告信息</p>
     * @param adInfo   广告信息
     */
    public static void upVideoInfo(String adInfo, IRequestListener<Map<String, String>> listener) {
        // The ad info string is sent unchanged under the key adi.
        Params params = new Params();
        params.setKV("adi", adInfo);
        params.setPassportUrl("sdk/upvideoinfo");
        params.setTokenID();
        HttpClient.postGetMap(params, listener);
    }

    /**
     * <p>获取支付订单</p>
     * @param gameOrderId 游戏订单号
     * @param gameMoney   游戏货币金额
     * @param gameExtra   游戏数据
     * @param goodsName   商品名称
     * @param details     商品详情
     */
    public static void getPayOrder (final String gameOrderId, int gameMoney, String gameExtra, String goodsName, SkuDetails details,
                                    final IRequestListener<List<String>> listener) {
        // Payment requests use setPayUrl, not setPassportUrl, and also add local id, source, game
        // and device data.
        Params params = new Params();
        params.setPayUrl("pay/orderInfo");
        params.setTokenID();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setGameInfo();
        params.setDeviceNo();
        params.setKV("un", SdkSession.getInstance().getUserName());
        params.setKV("co", gameOrderId);
        // pt is always 1 for this request.
        params.setKV("pt", 1);

        params.setKV("pi", details.getSku());
        params.setKV("ge", gameExtra);
        params.setKV("gm", gameMoney);
        params.setKV("gp", goodsName);
        // Micros are turned into whole units by long division, so the fraction is dropped:
        // 4,990,000 micros becomes 4.
        params.setKV("pa", details.getOriginalPriceAmountMicros() / 1000000);
        params.setKV("u",  details.getPriceCurrencyCode()); //支付货币类型

        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> source) {
                // A reply counts as valid only with a non-empty sdk_orderno; a missing money value
                // defaults to "1". Example: {"sdk_orderno":"A1"} gives the list ["A1","1"].
                if (source != null) {
                    String order    = source.get("sdk_orderno");
                    String money    = source.get("money");
                    if (!TextUtils.isEmpty(order)) {
                        if (listener != null) {
                            List<String> list = new ArrayList<>();
                            list.add(order);
                            list.add(TextUtils.isEmpty(money) ? "1" : money);
                            listener.success(list);
                        }
                        // With a valid order but a null listener, the result is silently dropped
                        // and no failure is reported.
                        return;
                    }
                }
                // A null map or an empty order number goes through this wrapper's failed method,
                // so the caller gets code 0.
                failed(0, "Unknown response error(1005)");
            }

            @Override
            public void failed(int code, String message) {
                if (listener != null) {
                    listener.failed(code, message);
                }
            }
        });
    }

    /**
     * <p>发送支付成功的数据到服务器，验证</p>
     * @param listener 回调
     */
    public static void verifyPayOrder(List<Purchase> purchaseList, final IRequestListener<JSONArray> listener) {
        // The caller's listener is handed straight to HttpClient, with no null check like the one
        // in getPayOrder.
        Params params = new Params();
        params.setPayUrl("pay/verifyOrder");
        params.setTokenID();
        params.setPlatformId();
        params.setDeviceNo();
        params.setServerId();
        params.setSourceInfo(true, false);
        params.setKV("un", SdkSession.getInstance().getUserName());
        params.setKV("oi", listConvertString(purchaseList));
        HttpClient.postGetJsonArray(params, listener);

    }

    /**
     * <p>将购买记录列表转换成JSON数组字符串</p>
     */
    private static String listConvertString(List<Purchase> purchaseList) {
        // Builds the array by string concatenation, with a comma only before the second and later
        // items; an empty list gives "[]". Two purchases give "[{...},{...}]".
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < purchaseList.size(); i++) {
            Purchase p = purchaseList.get(i);
            if (i > 0) {
                sb.append(",");
            }
            sb.append("{");
            sb.append("\"sign\":\"" + p.getSignature() + "\"");
            sb.append(",");
            // Every purchase object gets the same mg_orderid, read from stored preferences with ""
            // as the default.
            sb.append("\"mg_orderid\":\"" + SpUtil.getString(SdkSession.getInstance().getAppContext(), "Muu_Order_key", "") + "\"");
            sb.append(",");
            // The purchase's original JSON is embedded as a nested object, not as a quoted string.
            sb.append("\"data\":" + p.getOriginalJson());
            sb.append("}");
        }
        sb.append("]");

        return sb.toString();
    }

}
