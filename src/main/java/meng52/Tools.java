/*
 * Static glue between the game page and the RalleRo SDK, used after MainActivity stores itself in
 * mMainActivity and calls init. init starts the SDK and sets its language to Vietnamese only once
 * the SDK reports that initialization has finished. The remaining methods take a string from the
 * caller, parse it as JSON where needed, and drive the matching SDK call or system service.
 * Several of them answer through BindingJs.callJs under a name matching the request.
 * allowAutoLogin carries login state between calls: an account logout clears it and reloads the
 * page, and a successful login sets it again.
 */
package meng52;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.weldeno.local.LanguageType;
import com.rallero.api.EnterGameCallBack;
import com.rallero.api.GameCallBack;
import com.rallero.api.InitCallBack;
import com.rallero.api.LanguageCallBack;
import com.rallero.api.LoginCallBack;
import com.rallero.api.RalleRo;
import com.rallero.api.PayCallBack;

import org.json.JSONObject;

public class Tools {
    public static Activity mMainActivity = null;
    private static final String TAG = "Tools";
    /**
     * 渠道名，附加到initSDK的返回数据后
     */
    public static String chName = "";
    /**
     * Appended to the package name to form the key MainActivity looks up in its JSON config.
     */
    public static String chName_package = "";
    /**
     * Passed to every RalleRo.login call; it is false only between an account logout and the next
     * successful login.
     */
    private static Boolean allowAutoLogin = true;
    public static void init() {
        initSDKData();
    }

    private static void initSDKData() {
        // Needs mMainActivity already set, since both the activity and its Application are passed
        // in.
        RalleRo.init(mMainActivity, mMainActivity.getApplication(), RalleRo.PORTRAIT, false, new InitCallBack() {
            @Override
            public void updateDialogClosed() {
                Log.i(TAG, "updateDialogClosed");
            }

            @Override
            public void initFinished(boolean updateDialogShow) {
                // The language is set from inside initFinished, so it is requested only after the
                // SDK has finished starting.
                Log.i(TAG, "initFinished");
                //语言初始化
                RalleRo.setLanguage(mMainActivity, LanguageType.Vietnamese, new LanguageCallBack() {
                    @Override
                    public void setLangugeSuccess() {
                        Log.i(TAG, "setLangugeSuccess");
                    }
                });
            }
        });
    }

    public static void initSDK(String data) {
        // Echoes the data back under initSDK with chName concatenated as plain text, so a JSON
        // string gets the suffix after its closing brace.
        BindingJs.callJs("initSDK", data + Tools.chName);
    }


    public static void checkUpdate(String data) {
        Log.i(TAG, "checkUpdate: " + data);
    }

    public static void login(String data) {
        // A showing floating widget is destroyed through a Runnable posted to MainHandler; the
        // login call below does not wait for it.
        if (RalleRo.isFloatShow()) {
            MainHandler.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    RalleRo.destoryFloat();
                }
            });
        }

        RalleRo.login(mMainActivity, new LoginCallBack() {

            @Override
            public void success(String userName, String userId, String token) {
                // Success turns auto-login back on and sends token, user_id and user_name to the
                // page as one JSON object.
                allowAutoLogin = true;
                try {
                    JSONObject j = new JSONObject();
                    j.put("token", token);
                    j.put("user_id", userId);
                    j.put("user_name", userName);
                    BindingJs.callJs("login", j);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(String msg) {
                Log.i(TAG, "failed");
            }

            @Override
            public void exit() {
                Log.i(TAG, "exit");
            }

            @Override
            public void accountLogout() {
                // Logout disables auto-login for the next login call and reloads the page; the
                // instanceof check is needed because the field is typed Activity.
                allowAutoLogin = false;
                if (mMainActivity instanceof MainActivity) {
                    ((MainActivity) mMainActivity).reLoad();
                }
            }
        }, allowAutoLogin);
    }

    public static void pay(String data) {
        try {
            // Every listed key is required, and gameMoney must be an integer string: "30" becomes
            // 30, while "30.5" or a missing key throws and the payment is dropped with only a
            // stack trace.
            JSONObject j = new JSONObject(data);
            final String game_order_id = j.getString("order_id");
            final String goodId = j.getString("skuId");
            final String pay_price = j.getString("gameMoney");
            final String pay_subject = j.getString("gameMoneyName");
            final String pay_msg = j.getString("gamePayExtra");
            // Order id, SKU, amount, name and extra are handed to onlinePay; both outcomes are
            // only logged.
            RalleRo.onlinePay(mMainActivity, game_order_id, goodId, Integer.parseInt(pay_price), pay_subject, pay_msg, new PayCallBack() {

                @Override
                public void success(String orderId) {
                    Log.i(TAG, "success");
                }

                @Override
                public void failed(int code, String msg) {
                    Log.i(TAG, "failed");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void savePlayerInfo(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // 角色数据采集类型
            final String _type = obj.getString("type");
            // All six fields are read before branching, so a missing one aborts every type, even
            // 1000, which uses only the server fields.
            final String _serverId = obj.getString("server_id");
            final String _serverName = obj.getString("server_name");
            final String _gameRoleId = obj.getString("role_id");
            final String _roleName = obj.getString("role_name");
            final String _roleLevel = obj.getString("role_level");

            if (_type.equals("1")) {    // 进入游戏
                RalleRo.enterGame(mMainActivity, _serverId, _serverName, _gameRoleId, _roleName, Integer.parseInt(_roleLevel),
                        new EnterGameCallBack() {

                            @Override
                            public void success() {
                                Log.i(TAG, "success");
                            }

                            @Override
                            public void exit() {
                                Log.i(TAG, "exit");
                            }
                        });
            } else if (_type.equals("1")) {
                RalleRo.enterGame(mMainActivity, _serverId, _serverName, _gameRoleId, _roleName, Integer.parseInt(_roleLevel),
                        new EnterGameCallBack() {

                            @Override
                            public void success() {
                                Log.i(TAG, "success");
                            }

                            @Override
                            public void exit() {
                                Log.i(TAG, "exit");
                            }
                        });
            } else if (_type.equals("2")) {
                // Type 2 reports a level change by role name; types other than 1, 2 and 1000 do
                // nothing.
                RalleRo.updateLevel(_roleName, Integer.parseInt(_roleLevel), new GameCallBack() {

                    @Override
                    public void success() {
                        Log.i(TAG, "success");
                    }

                    @Override
                    public void failed(String msg) {
                        Log.i(TAG, "failed");
                    }
                });

                // Compared as text, so the tutorial is marked complete only when role_level is
                // exactly "3", not "03".
                if (_roleLevel.equals("3")) {
                    RalleRo.tutorialComplete(mMainActivity, _roleName, Integer.parseInt(_roleLevel));
                }
            } else if (_type.equals("1000")) {
                // Type 1000 registers the server by id and name only.
                RalleRo.rigsterServer(_serverId, _serverName, new GameCallBack() {

                    @Override
                    public void success() {
                        Log.i(TAG, "success");
                    }

                    @Override
                    public void failed(String msg) {
                        Log.i(TAG, "failed");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void logout(String data) {

    }

    public static void showFloat() {}

    public static void hideFloat() {}


    public static void checkPackage(String data) {
        // Always answers 1, whatever data holds.
        BindingJs.callJs("checkPackage", 1);
    }

    /**
     * Only logs the data.
     */
    public static void alert(String data) {
        Log.i("----测试映射---", "onPayResult: " + data);
    }

    public static void getPhoneID(String data) {
        String id = "";
        try {
            TelephonyManager tm = (TelephonyManager) mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // The telephony device id is preferred. When it is null, or reading it throws
            // SecurityException for lack of permission, Settings.Secure.ANDROID_ID is used
            // instead, and either result goes to the page.
            if (tm.getDeviceId() != null) {
                id = tm.getDeviceId();
            } else {
                id = Settings.Secure.getString(mMainActivity.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        } catch (SecurityException se) {
            id = Settings.Secure.getString(mMainActivity.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        BindingJs.callJs("getPhoneID", id);
    }

    public static String getAppName() {
        // Returns the package name, not the user-visible app label.
        return mMainActivity.getPackageName();
    }


    public static void pay_alipay(String data) {
        Log.i(TAG, "pay_alipay:" + data);
    }


    public static void force_update_check(String data) {
        PackageManager pm = mMainActivity.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(mMainActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
            // Sends versionCode to the page as a decimal string, so 12 becomes "12".
            BindingJs.callJs("force_update_check", pi.versionCode + "");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            // Needs its own catch because NoSuchMethodError is an Error, which catch (Exception)
            // does not cover.
            e.printStackTrace();
        }
    }

    public static void force_update_link(final String data) {
        try {
            // Expects url, title, msg and btn_ok; if any is missing or the JSON is invalid, no
            // dialog appears and nothing is reported.
            JSONObject jinfo = new JSONObject(data);
            final String url = jinfo.getString("url");
            AlertDialog.Builder b = new AlertDialog.Builder(mMainActivity).setTitle(jinfo.getString("title")).setMessage(jinfo.getString("msg"))
                    .setPositiveButton(jinfo.getString("btn_ok"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            other_fun(url);

                        }
                    });
            // Touching outside does not close the dialog; its button opens url through other_fun.
            b.show().setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Opens any URI with ACTION_VIEW from the activity; if starting the activity fails, nothing is
     * reported.
     */
    public static void other_fun(String data) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(data));
            mMainActivity.startActivity(intent);
        } catch (Exception e) {
            return;
        }
    }
}
