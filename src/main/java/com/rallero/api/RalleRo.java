/*
 * Static entry point the host game calls for SDK setup, login, back-key exit, game-server and role
 * reports, in-app purchase, activity-result forwarding and language switching; the constructor
 * throws, so everything is used statically. A purchase runs in three stages: onlinePay fetches the
 * product's SkuDetails, payToOnline asks the server for an order and saves its id, then the
 * billing flow is launched, and a failure at any stage reaches the same PayCallBack. enterGame and
 * updateLevel write their arguments into the GameInfo held by SdkSession before calling
 * GameHelper. Both setLanguage overloads share the static locale field and push it into a
 * Resources configuration.
 */
package com.rallero.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.Keep;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.weldeno.http.IRequestListener;
import com.weldeno.local.LanguageType;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.account.UserRequestApi;
import com.weldeno.moduel.adjust.AdjustMgr;
import com.weldeno.moduel.game.GameHelper;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.game.GameRequestApi;
import com.weldeno.moduel.google.GoogleProductMgr;
import com.weldeno.moduel.google.PayListener;
import com.weldeno.moduel.google.QueryProductCallBack;
import com.weldeno.moduel.init.InitMgr;
import com.weldeno.moduel.init.MuuFloatClass;
import com.weldeno.moduel.login.FbLogic;
import com.weldeno.moduel.login.GoogleLoginLogic;
import com.weldeno.moduel.login.LoginHelper;
import com.weldeno.moduel.logout.LogoutDialog;
import com.weldeno.moduel.logout.LogoutRequestApi;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NetworkUtils;
import com.weldeno.utils.SpUtil;

import java.util.List;
import java.util.Locale;

/**
 * desc   : SDK 对外访问的相关API
 *
 * SDK初始化 {@link #init(Activity, Application, int, boolean, InitCallBack)}                 => 初始化方法      <br>
 * SDK登录登出 {@link #login(Activity, LoginCallBack, boolean)}                              <br>
 * 账号相关 {@link #onlinePay(Activity, String, String, int, String, String, PayCallBack)}   => 在线支付接入                                <br>
 * <p>
 * 游戏相关
 * 登录游戏服 {@link #enterGame(Activity, String, String, String, String, int, EnterGameCallBack)}
 * 注册游戏服 {@link #rigsterServer(String, String, GameCallBack)}
 * 升级通知 {@link #updateLevel(String, int, GameCallBack)}
 */

public class RalleRo {

    public static final String TAG = "RalleRo";

    /**
     * Returned by getLanguageContext; only setLanguageContext assigns it.
     */
    private static Context mContext;
    /**
     * Last locale chosen by either setLanguage overload and written into the Resources
     * configuration; it stays null until one of them runs.
     */
    private static Locale locale;

    private static float goodsPrice;
    private static boolean isClientConnect;
    private static BillingClient mBillingClient;

    /**
     * Throwing rather than just being private also stops instantiation through reflection.
     */
    private RalleRo() {
        // Unsupported Constructor
        throw new RalleRoException();
    }

    /**
     * 初始化操作
     * @param activity     {@link Activity}对象
     * @param application  {@link Application}对象
     * @param orientation  竖屏/横屏 {@link #PORTRAIT},{@link #LANDSCAPE}
     * @param isLogEnabled 是否开启SDK内部的log日志
     * @param callBack     初始化结果回调
     */
    public static void init(Activity activity, Application application, int orientation, boolean isLogEnabled, InitCallBack callBack) {
        // Fails fast with RalleRoException; application is not checked here and goes straight to
        // InitMgr.
        if (activity == null) {
             throw new RalleRoException("Argument 'activity' in Methed 'RalleRo.init' can't be null !!!");
        }

        // Being offline only produces a toast; the method does not return early, so InitMgr.init
        // still runs.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            CHToast.show(activity, "Network unavailable");
        }

        InitMgr.init(application, activity, orientation, isLogEnabled, callBack);
    }

    /**
     * Values for init's orientation argument, which is passed unchanged to InitMgr.init.
     */
    public static final int PORTRAIT = 1;
    public static final int LANDSCAPE = 2;

    /**
     * 游戏登录Api
     *
     * @param activity   activity
     * @param callBack   SDK登录回调
     * @param isRegister true,注册后登录；false, 直接登录
     * @param isButtonClick 登录按钮
     */
    public static void login(final Activity activity, final LoginCallBack callBack, final boolean isRegister, boolean isButtonClick) {
        // Hands the activity to SdkSession.isContextNull before LoginHelper starts the login;
        // results reach the caller through callBack.
        SdkSession.isContextNull(activity);
        LoginHelper.doLogin(activity, callBack, isRegister);
    }
    /**
     * @param activity   activity
     * @param callBack   SDK登录回调
     * @param isRegister true,注册后登录；false, 直接登录
     */
    public static void login(final Activity activity, final LoginCallBack callBack, final boolean isRegister) {
        // Convenience overload that fixes isButtonClick to true.
        login(activity, callBack, isRegister, true);
    }


    /**
     * 拦截返回键操作
     *
     * @param activity         自己的activity
     * @param exitCallRunnable 退出回调
     */
    public static void handleBackAction(final Activity activity, final Runnable exitCallRunnable) {
        SdkSession.isContextNull(activity);

        // The listener sends both success and failure of the dialog's request into the same exit
        // sequence, so the game still exits when that request fails.
        final LogoutDialog logoutDialog = new LogoutDialog(activity, new IRequestListener<String>() {
            @Override
            public void success(String t) {
                exit();
            }

            @Override
            public void failed(int code, String msg) {
                exit();
            }

            // Teardown order: LogoutRequestApi.exit, then GoogleProductMgr's client, then the
            // floating window, and the caller's runnable last, so host cleanup runs after the SDK
            // has released its parts.
            private void exit(){
                LogoutRequestApi.exit();
                GoogleProductMgr.getInstance().destroyClient();
                MuuFloatClass.getInstance().closeFloatWindow();
                if (exitCallRunnable != null){
                    exitCallRunnable.run();
                }
            }
        });
        // Returns right after showing the dialog; the exit sequence runs only from the listener
        // above.
        logoutDialog.show();
    }


    /**
     * 服务器注册
     *
     * @param serverId  服务器ID
     * @param serverName 服务器名称
     * @param callBack   注册回调
     */
    public static void rigsterServer(String serverId, String serverName, final GameCallBack callBack) {
        // Adapts the request listener so the game gets a no-argument success, or only the message
        // on failure; the numeric code is dropped and a null callBack is allowed.
        GameRequestApi.rigsterServer(serverId, serverName, new IRequestListener<String>() {
            @Override
            public void success(String t) {
                if (callBack != null){
                    callBack.success();
                }
            }

            @Override
            public void failed(int code, String msg) {
                if (callBack != null){
                    callBack.failed(msg);
                }
            }
        });
    }

    /**
     * 进入游戏
     *
     * @param serverId  服务器ID
     * @param serverName 服务器名称
     * @param roleId     角色ID
     * @param roleName   角色名称
     * @param roleLevel  角色等级
     * @param gameCallBack   角色登录回调
     */
    public static void enterGame(Activity activity, String serverId, String serverName, String roleId, String roleName, int roleLevel, EnterGameCallBack gameCallBack) {

        // Reuses the session's GameInfo when one exists, so fields not set here keep their values;
        // a new one is made only when the session has none.
        GameInfo gameInfo = SdkSession.getInstance().getGameInfo();
        if (gameInfo == null) {
            gameInfo = new GameInfo();
        }
        gameInfo.serverNo = serverId;
        gameInfo.serverName = serverName;
        gameInfo.roleId = roleId;
        gameInfo.roleName = roleName;
        // Stored as text, e.g. level 12 becomes "12".
        gameInfo.roleLevel = String.valueOf(roleLevel);
        // Saved to the session before delegating, because GameHelper.enterGame is not given these
        // values directly.
        SdkSession.getInstance().setGameInfo(gameInfo);
        GameHelper.enterGame(activity,gameCallBack,false);
    }

    /**
     * 升级上报
     * @param roleName 角色名称
     * @param roleLevel 角色等级
     * @param gameCallBack 升级上报回调
     */
    public static void updateLevel(String roleName,int roleLevel,GameCallBack gameCallBack) {
        // Only role name and level are overwritten; server and role id keep whatever enterGame
        // last stored, or a new GameInfo's defaults if it has not run.
        GameInfo gameInfo = SdkSession.getInstance().getGameInfo();
        if (gameInfo == null) {
            gameInfo = new GameInfo();
        }
        gameInfo.roleName = roleName;
        gameInfo.roleLevel = String.valueOf(roleLevel);
        SdkSession.getInstance().setGameInfo(gameInfo);
        GameHelper.levelUp(gameCallBack);
    }

    /**
     * 处理OnActivityResult数据
     *
     * @param activity   activity
     * @param data       onActivityResult传参返回的data
     * @param requestCode    onActivityResult传参返回的requestCode
     * @param resultCode     onActivityResult传参返回的resultCode
     */
    public static void handleActivityResult(final Activity activity, Intent data, int requestCode, int resultCode) {
        // FbLogic and GoogleLoginLogic each receive every result whenever they report being
        // initialised, regardless of requestCode and before the null checks on data, so they may
        // also get null data.
        SdkSession.isContextNull(activity);
        if (FbLogic.hasInited()) {
            FbLogic.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (GoogleLoginLogic.hasInited()) {
            GoogleLoginLogic.onActivityResult(requestCode, resultCode, data);
        }

        if (data == null) {
            return;
        }

        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }

    }




    /**
     * 请求GooglePay
     * @param activity   activity
     * @param orderNo 游戏订单号
     * @param productId 商品productId
     * @param payMoney 商品金额（http 支付）
     * @param goodsName 商品名称（http 支付）
     * @param gameExtra 游戏透传（http 支付）
     * @param callback 支付回调
     */
    public static void onlinePay(final Activity activity, final String orderNo, final String productId, final int payMoney, final String goodsName, final String gameExtra, final PayCallBack callback) {
        // This loading dialog covers only the product query; both outcomes stop it before
        // payToOnline starts its own for the order request.
        LoadingDialog.start(activity);
        //1、拉取商品信息
        GoogleProductMgr.getInstance().getProductInfo(activity, productId, new QueryProductCallBack() {
            @Override
            public void success(final SkuDetails skuDetails) {
                LoadingDialog.stop();
                LogUtil.debugLog(TAG, "get product success:" + skuDetails.getOriginalJson());
                // payMoney, goodsName and gameExtra play no part in the product query; they travel
                // with the SkuDetails to the server order request.
                payToOnline(activity, orderNo,payMoney,gameExtra, goodsName, skuDetails, new PayListener() {
                    @Override
                    public void paySuccess(String orderId) {
                        if (callback != null) {
                            callback.success(orderId);
                        }
                    }

                    @Override
                    public void payFail(int errorCode, String errMsg) {
                        if (callback != null) {
                            callback.failed(errorCode, errMsg);
                        }
                    }
                });
            }

            @Override
            public void failed(int errorCode, String errMsg) {
                LoadingDialog.stop();
                if (callback != null) {
                    callback.failed(errorCode, errMsg);
                }
            }
        });
    }


    /**
     * Second and third purchase stages: checks connectivity, obtains a server order, then launches
     * the billing flow with the same PayListener, so the flow's outcome reaches the caller through
     * it.
     */
    private static void payToOnline(final Activity activity, String gameOrderId,int payMoney, String gameExtra, String goodsName, final SkuDetails skuDetails, final PayListener payListener) {
        // Offline fails at once with PayListener.NETWORK_ERROR, without any server request.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            payListener.payFail(PayListener.NETWORK_ERROR, "Network unavailable");
            CHToast.show(activity,"Network unavailable");
            return;
        }

        LoadingDialog.start(activity);
        UserRequestApi.getPayOrder(gameOrderId, payMoney, gameExtra, goodsName, skuDetails, new IRequestListener<List<String>>() {
            @Override
            public void success(List<String> t) {
                LoadingDialog.stop();
                // Only the first element of the server's list is used as the order id; it is saved
                // under "Muu_Order_key" before the billing flow starts.
                String muuOrderId = t.get(0);
                SpUtil.putString(activity, "Muu_Order_key", muuOrderId);
                LogUtil.debugLog(TAG, "get order success:" + muuOrderId);
                GoogleProductMgr.getInstance().launchGoogleFlow(activity, skuDetails, payListener);
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                // A failed order request shows the server's message and forwards its code
                // unchanged.
                CHToast.show(activity, msg);
                if (payListener != null) {
                    payListener.payFail(code, msg);
                }
            }
        });
    }



    /**
     * 游戏启动
     * 独立的方法，SDK内部无需调用
     * @param application application
     */
    @Keep
    public static void appStartUp(Application application){
        // Applies the system-language mapping to the Application's resources through the private
        // overload, so it needs no Activity.
        setLanguage(application);
    }


    @Keep
    public static void tutorialComplete(Context context,String event,int achievedLevel){
        AdjustMgr.getInstance().tutorialComplete();
    }


    /**
     * 设置语言
     *
     * @param activity activity
     * @param locale 语言类型，null时跟随系统语言
     * @param callBack 设置语言回调，有则实现，无则null
     */
    public static void setLanguage(Activity activity, LanguageType locale, LanguageCallBack callBack) {
        LogUtil.debugLog(TAG,"setLanguage_public:"+locale);
        // A null activity returns after logging, leaving locale unchanged and not calling
        // callBack.
        if (activity == null){
            return;
        }

        Resources resources = activity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // With no explicit choice, vi, in and th map to their own language and anything else to
        // English, all with country "CN", e.g. a French system gives en_CN.
        if (locale == null) {
            // 获取系统默认语言
            Locale systemLocale;
            // From API 24 the configuration holds a locale list and its first entry is the top
            // preference; older releases expose a single field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                systemLocale = config.getLocales().get(0);
            } else {
                systemLocale = config.locale;
            }
            String language = systemLocale.getLanguage();
            if (language.equals("vi")) {
                RalleRo.locale = new Locale("vi", "CN");
            } else if (language.equals("in")) {
                RalleRo.locale = new Locale("in", "CN");
            } else if (language.equals("th")) {
                RalleRo.locale = new Locale("th", "CN");
            } else {
                RalleRo.locale = new Locale("en", "CN");
            }
        } else {
            // There is no default branch, so a LanguageType not listed here leaves RalleRo.locale at
            // its previous value.
            switch (locale) {
                // Explicit choices use each language's own country instead, e.g. Vietnamese gives
                // vi_VN and English has an empty country.
                case English:
                    RalleRo.locale = new Locale("en", "");
                    break;
                case Vietnamese:
                    RalleRo.locale = new Locale("vi", "VN");
                    break;
                case Indonesian:
                    RalleRo.locale = new Locale("in", "ID");
                    break;
                case Thai:
                    RalleRo.locale = new Locale("th", "TH");
                    break;
            }
        }
        //应用语言
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(RalleRo.locale);
        } else {
            config.locale = RalleRo.locale;
        }
        // Rewrites the activity's Resources in place, so strings loaded afterwards use the new
        // locale; nothing here refreshes views already on screen.
        resources.updateConfiguration(config, dm);
        if (callBack != null){
            // Called only after the configuration update; a null callBack is allowed.
            callBack.setLangugeSuccess();
        }
    }


    /**
     * Falls back to SdkSession's application context while mContext is still null.
     */
    public static Context getLanguageContext(){
        if(mContext==null){
            return SdkSession.getInstance().getAppContext();
        }else{
            return mContext;
        }
    }

    /**
     * A null activity stores the session's application context instead.
     */
    private static void setLanguageContext(Activity activity){
        if(activity!=null){
            mContext = activity;
        }else{
            mContext = SdkSession.getInstance().getAppContext();
        }
    }

     /**
      * Same system-language mapping as the public overload's null branch, but applied to the
      * Application's resources, with no explicit choice and no callback; a null application
      * returns after logging.
      */
     private static void setLanguage(Application application){
         LogUtil.debugLog(TAG,"setLanguage_private:"+application);
         if (application == null){
             return;
         }

         Resources resources = application.getResources();
         DisplayMetrics dm = resources.getDisplayMetrics();
         Configuration config = resources.getConfiguration();
         // 获取系统默认语言
         Locale systemLocale;
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
             systemLocale = config.getLocales().get(0);
         } else {
             systemLocale = config.locale;
         }
         String language = systemLocale.getLanguage();
         if (language.equals("vi")) {
             locale = new Locale("vi", "CN");
         } else if (language.equals("in")) {
             locale = new Locale("in", "CN");
         } else if (language.equals("th")) {
             locale = new Locale("th", "CN");
         } else {
             locale = new Locale("en", "CN");
         }
         //应用语言
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
             config.setLocale(locale);
         } else {
             config.locale = locale;
         }
         resources.updateConfiguration(config,dm);
     }

    /**
     * 切换账号
     */
    private static void switchAccount(Activity activity,Runnable exitCallRunnable){
    }

    /**
     * 浮窗是否显示
     * @return 浮窗是否显示
     */
    public static boolean isFloatShow(){
        // Delegates to the MuuFloatClass singleton.
        return MuuFloatClass.getInstance().isFloatShow();
    }

    /**
     * 摧毁插件浮窗
     */
    public static void destoryFloat(){
        // Closes the same floating window that the back-key exit sequence closes.
        MuuFloatClass.getInstance().closeFloatWindow();
    }


}
