/*
 * Reports app events to the Adjust SDK, reading event tokens and settings from AndroidManifest
 * meta-data. init must run first: it stores the Application, configures Adjust and registers
 * activity callbacks that forward resume and pause to Adjust. Until init runs, every event method
 * skips tracking. Each event method looks up its token under a fixed meta-data name and tracks it,
 * and the two register methods also track a shared all-register event. recharge converts an amount
 * to US dollars to fire cumulative spending-tier events, then tracks a revenue event with the
 * original amount.
 */
package com.weldeno.moduel.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.weldeno.utils.LogUtil;

public class AdjustMgr {


    private final static String TAG = "AdjustMgr";

    /**
     * Null until init runs; the event methods test it to skip tracking, and pass it to getKey to
     * read meta-data.
     */
    private Application mApplication;

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AdjustMgr instance = null;

    private AdjustMgr (){

    }

    /**
     * Creates the single instance on first use. The second null check inside the lock stops two
     * threads that both passed the first check from each creating one.
     */
    public static AdjustMgr getInstance(){

        if(instance == null)
        {
            synchronized (AdjustMgr.class)
            {
                if(instance == null)
                {
                    instance = new AdjustMgr();
                }
            }
        }

        return instance;

    }

    /**
     * Takes the app's Application object. Each call registers another set of lifecycle callbacks.
     */
    public void init(Application application) {

        mApplication = application;

        LogUtil.debugLog(TAG, "init:" + getKey(application,"Adjust_Environment") + ";;" + getKey(application,"Adjust_App_Token"));

        String environment;
        // Only the text "true" selects production. A boolean meta-data value of true also matches,
        // because getKey turns it into "true". A missing entry becomes the text "null" and falls
        // to sandbox.
        if (TextUtils.equals("true", getKey(application, "Adjust_Environment"))){
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }else {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }
        AdjustConfig config = new AdjustConfig(application, getKey(application, "Adjust_App_Token"), environment);
        // Verbose SDK logging and background sending are set in both environments.
        config.setLogLevel(LogLevel.VERBOSE);
        config.setSendInBackground(true);
        Adjust.onCreate(config);
        // Resume and pause are forwarded only for activities that change state after this
        // registration.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    public void loginEvent() {
        if (mApplication != null) {
            LogUtil.debugLog(TAG, "loginEvent:" + getKey(mApplication,"Adjust_Login"));
            Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Login")));
        }
    }

    public void registerEvent() {
        if (mApplication != null) {
            LogUtil.debugLog(TAG, "registerEvent:" + getKey(mApplication,"Adjust_Register"));
            Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Register")));

            // Both register methods also track the all-register event, so one sign-up produces two
            // events.
            allRegister();
        }
    }
    
    public void fbRegisterEvent() {
        if (mApplication != null) {
            LogUtil.debugLog(TAG, "fbRegisterEvent:" + getKey(mApplication,"Adjust_FB_Register"));
            Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_FB_Register")));

            allRegister();
        }
    }

    public void createRole() {
        if (mApplication != null) {
            LogUtil.debugLog(TAG, "createRole:" + getKey(mApplication,"Adjust_Create_Role"));
            Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Create_Role")));
        }
    }

    public void tutorialComplete() {
        if (mApplication != null) {
            LogUtil.debugLog(TAG, "tutorialComplete:" + getKey(mApplication,"Adjust_TutorialComplete"));
            Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_TutorialComplete")));
        }
    }

    public void deviceFirstRecharge() {
        if (mApplication != null) {
            LogUtil.debugLog(TAG, "deviceFirstRecharge:" + getKey(mApplication,"Adjust_Device_First_Recharge"));
            Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Device_First_Recharge")));
        }
    }

    private void allRegister() {
        if (mApplication != null) {
            LogUtil.debugLog(TAG, "allRegister:" +getKey(mApplication,"Adjust_All_Register"));
            Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_All_Register")));
        }
    }

    /**
     * money is in the currency named by adjust_currency. The tiers use the converted dollar
     * figure, while the revenue event gets money and currency unchanged.
     */
    public void recharge(float money,String adjust_currency)
    {

        // Logged before the init check, so this line runs even when nothing is tracked.
        LogUtil.debugLog(TAG, "adjust_money:"+money+";;;"+adjust_currency);


        if (mApplication != null) {

            // Units of the currency per US dollar: USD, CNY and THB have their own rates, and any
            // other code, null included, falls to 23000.
            float unitsPerDollar = 23000;
            if (TextUtils.equals(adjust_currency, "USD")){
                unitsPerDollar = 1;
            }else if (TextUtils.equals(adjust_currency, "CNY")){
                unitsPerDollar = 7.08f;
            }else if (TextUtils.equals(adjust_currency, "THB")){
                unitsPerDollar = 32.49f;
            }

            //将money转换为美元
            float usdMoney = money / unitsPerDollar;
            LogUtil.debugLog(TAG, "usdMoney:"+usdMoney );

            // Tiers are cumulative: a payment fires its own tier event and every lower one. For
            // 100 CNY, 100 / 7.08 ≈ 14.12 USD falls in the 9.99 to 29.99 band, so the 0_99, 4_99
            // and 9_99 events fire. Below 0.99 USD no tier event fires; 20000 of an unlisted
            // currency gives about 0.87.
            if (usdMoney < 0.99){

            }else if (usdMoney >= 0.99 && usdMoney < 4.99){
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_0_99")));
            }else if  (usdMoney >= 4.99 && usdMoney < 9.99){
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_0_99")));
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_4_99")));
            }else if (usdMoney >= 9.99 && usdMoney < 29.99){
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_0_99")));
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_4_99")));
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_9_99")));
            }else if (usdMoney >= 29.99 && usdMoney < 49.99){
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_0_99")));
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_4_99")));
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_9_99")));
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_29_99")));
            }else if (usdMoney >= 49.99 && usdMoney < 99.99){
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_0_99")));
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_4_99")));
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_9_99")));
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_29_99")));
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_49_99")));
            }else if (usdMoney >= 99.99){
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_0_99")));
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_4_99")));
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_9_99")));
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_29_99")));
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_49_99")));
                Adjust.trackEvent(new AdjustEvent(getKey(mApplication, "Adjust_Recharge_99_99")));
            }


            // Tracked for every recharge after init, whatever the tier, including amounts below
            // the first tier.
            AdjustEvent adjustEvent =new AdjustEvent(getKey(mApplication,"Adjust_Recharge"));

            LogUtil.debugLog(TAG, "Adjust_充值_key:"+getKey(mApplication,"Adjust_Recharge") );
            // Adjust_RECHARGE_money,currency 支付金额事件
            adjustEvent.setRevenue(money, adjust_currency);
            Adjust.trackEvent(adjustEvent);
        }

    }

    /**
     * 读取AndroidManifest中的meta-data
     */
    private static String getKey(Context context, String item) {
        // Queries PackageManager on every call. Returns null when the package is not found or has
        // no meta-data bundle. Otherwise it returns String.valueOf of the stored value, so a
        // missing key yields the text "null" rather than null, and numbers or booleans come back
        // as text.
        String key = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                return null;
            }

            key = String.valueOf(appInfo.metaData.get(item));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return key;
    }

    /**
     * Holds no state. Only resume and pause are forwarded to Adjust; the other lifecycle events
     * are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
    }


}
