/*
 * Hosts an HTML5 game in the native player, links it to the game SDK for login, payment and role
 * reporting, and sends ordered data-log requests. onCreate sets up the SDK, whose init callback
 * starts login. It then configures the player, registers the named interfaces the game's
 * JavaScript calls, and loads the game page. Login results are kept in the uid fields, which
 * callUid and sendRoleInfo read later. createDataLog, storageThreadMeth and ThreadMeth share
 * sendNum and storageList so that log types 1 to 8 go out in order, each as a GET on its own
 * thread. Activity lifecycle, result and permission calls are passed on to the SDK.
 */
package com.evtera.xw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.quickgame.android.sdk.QuickGameManager;
import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private EgretNativeAndroid nativeAndroid;
    private final String TAG = "MainActivity";

    private QuickGameManager sdkInstance;
    /**
     * Stays empty until a login ends with state code 1; then it holds the SDK user id with a q6_
     * prefix, which callUid hands to the game through UidCB.
     */
    private String uid = "";
    /**
     * The SDK user id without the prefix, passed to submitRoleInfo; it is not set until a login
     * succeeds.
     */
    private String orgin_uid = "";

    /**
     * A random UUID made on each onCreate; it is the uid query value of every data-log request.
     */
    private String phones_android_id = "";

    /**
     * Data-log types still to send, in order; only the head can be sent directly, and every send
     * removes one head entry.
     */
    List<Integer> sendNum = new ArrayList<Integer>();
    /**
     * Types that arrived before their turn; storageThreadMeth sends them once the head of sendNum
     * has reached them.
     */
    List<Integer> storageList = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Filled before createDataLog(1) below, which would otherwise find sendNum empty and stash
        // type 1 for good.
        sendNum.add(1);
        sendNum.add(2);
        sendNum.add(3);
        sendNum.add(4);
        sendNum.add(5);
        sendNum.add(6);
        sendNum.add(7);
        sendNum.add(8);

        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());

        //创建sdk
        Log.d(TAG, "初始化sdk开始");
        // The SDK is set up before the GL check, so the lifecycle overrides that call sdkInstance
        // still work if onCreate returns early.
        sdkInstance = QuickGameManager.getInstance();
        SampleSDKCallback sdkCallback = new SampleSDKCallback();
        // Completion arrives in SampleSDKCallback.onInitFinished, which starts login on success.
        sdkInstance.init(MainActivity.this, "YOUR_QUICKGAME_PRODUCT_CODE", sdkCallback);
        sdkInstance.onCreate(this);
        Log.d(TAG, "初始化sdk结束");

        nativeAndroid = new EgretNativeAndroid(this);

        // On this path the game is never loaded and no content view is set, but the SDK stays
        // initialized.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // 游戏运行配置
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        /**
         * 沉浸模式：使横屏游戏全屏显示
         *
         * 是否使用异形全面屏
         */
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        // Registered before initialize loads the page, so the game's scripts can call these
        // interfaces from the start.
        setExternalInterfaces();
        // Must be set before createDataLog(1), whose background request reads it.
        phones_android_id = UUID.randomUUID().toString();
        Log.d(TAG, "phones_android_id" + phones_android_id);
        // Sends type 1, the head of sendNum, at launch, so the types the game reports later can
        // follow in order.
        createDataLog(1);
        // If this fails, the type-1 log has already gone out and the SDK is running.
        if (!nativeAndroid.initialize("https://cdn.game.example/p04/index.html")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        setContentView(nativeAndroid.getRootFrameLayout());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "Get message: " + "1111111");
        // The back key is consumed and shows a confirm dialog; Cancal only dismisses it, and Sure
        // exits the game and then finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //这里重写返回键
            new AlertDialog.Builder(this).
                    setTitle("Game exits?").
                    setNegativeButton("Cancal", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).
                    setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            nativeAndroid.exitGame();
                            finish();
                        }
                    }).show();
            // Handled here, so the default back handling doesn't finish the activity on release.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setExternalInterfaces() {
        //事件测试
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Echo test: whatever the game sends comes back to its sendToJS handler with a
                // prefix.
                Log.d(TAG, "Get message: " + message);
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
            }
        });

        //封装异常处理
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The @ interfaces report player state and errors; they are only logged, at error
                // level, and nothing is sent back.
                Log.e(TAG, "Get @onState: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
        //登录获取uid
        nativeAndroid.setExternalInterface("callUid", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The message is ignored; until a login succeeds no UidCB reply is made, so the
                // game has to ask again later.
                Log.d(TAG, "uid message: " + uid);
                if (uid != "") {
                    nativeAndroid.callExternalInterface("UidCB", uid);
                }
            }
        });

        //支付
        nativeAndroid.setExternalInterface("sendRecharge", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "param:" + message);
                Log.d(TAG, "send recharge start");

                JSONObject jsonObject;
                try {
                    // Expects a JSON object with string fields amount, recharge_dec, order, ext
                    // and recharge_id plus the role fields; a missing key throws JSONException, so
                    // no payment starts and the error is only printed.
                    jsonObject = new JSONObject(message);
                    // amount arrives as a string, so "4.99" becomes 4.99f; a non-numeric value
                    // throws NumberFormatException, which this catch does not handle.
                    float amount = Float.parseFloat(jsonObject.getString("amount"));
                    QGOrderInfo orderInfo = new QGOrderInfo();
                    orderInfo.setOrderSubject(jsonObject.getString("recharge_dec"));//商品标题
                    orderInfo.setProductOrderId(jsonObject.getString("order"));  //支付订单
                    orderInfo.setExtrasParams(jsonObject.getString("ext"));  //支付extra
                    orderInfo.setGoodsId(jsonObject.getString("recharge_id"));
                    orderInfo.setAmount(amount);
                    // Currency and SKU type are fixed whatever the game sends.
                    orderInfo.setSuggestCurrency("USD");
                    orderInfo.setSkuType("inapp");
                    //构建角色信息
                    QGRoleInfo roleInfo = new QGRoleInfo();
                    roleInfo.setRoleId(jsonObject.getString("role_id"));
                    roleInfo.setRoleName(jsonObject.getString("role_name"));
                    roleInfo.setRoleLevel(jsonObject.getString("role_level"));
                    roleInfo.setServerName(jsonObject.getString("server_name"));
                    roleInfo.setVipLevel(jsonObject.getString("vip_level"));
                    // The pay callbacks only log; no result is passed back to the game, and
                    // RechargeCallback below only logs as well.
                    sdkInstance.pay(MainActivity.this, orderInfo, roleInfo, new QuickGameManager.QGPaymentCallback() {
                        @Override
                        public void onPaySuccess(String s, String s1, String s2, String s3) {
                            Log.d(TAG, "支付成功");
                        }

                        @Override
                        public void onPayFailed(String s, String s1, String s2) {
                            Log.d(TAG, "支付失败：" + s2);
                        }

                        @Override
                        public void onPayCancel(String s, String s1, String s2) {
                            Log.d(TAG, "支付取消：" + s2);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //支付结果回调
        nativeAndroid.setExternalInterface("RechargeCallback", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "RechargeCallback");
            }
        });


        //创建日志
        nativeAndroid.setExternalInterface("EgretCreateDataLog", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The message must be a decimal integer such as "3"; anything else throws
                // NumberFormatException out of this callback.
                int intMessage = Integer.parseInt(message);
                createDataLog(intMessage);
                Log.d(TAG, "EgretCreateDataLog" + intMessage);
            }
        });

        //上报角色信息
        nativeAndroid.setExternalInterface("sendRoleInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                JSONObject jsonObject;
                try {
                    // Unlike sendRecharge, this also reads srvid as the server id.
                    jsonObject = new JSONObject(message);
                    QGRoleInfo roleInfo = new QGRoleInfo();
                    roleInfo.setRoleId(jsonObject.getString("role_id"));
                    roleInfo.setRoleName(jsonObject.getString("role_name"));
                    roleInfo.setRoleLevel(jsonObject.getString("role_level"));
                    roleInfo.setServerId(jsonObject.getString("srvid"));
                    roleInfo.setServerName(jsonObject.getString("server_name"));
                    roleInfo.setVipLevel(jsonObject.getString("vip_level"));
                    // Uses the unprefixed id, so a report sent before any successful login carries
                    // orgin_uid's initial value.
                    sdkInstance.submitRoleInfo(orgin_uid, roleInfo);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void Login() {
        Log.d(TAG, "login start");
        // Called only from onInitFinished on success; the outcome arrives in onLoginFinished.
        sdkInstance.login(this);
    }

    // 按顺序上报日志，未轮到的类型先暂存
    private void createDataLog(int type) {
        Log.d(TAG, "createDataLogType" + type);
        // Example: with sendNum at [2,3,...], a type 3 that arrives first is stashed. When 2
        // arrives it is sent and the head becomes 3, so storageThreadMeth sends the stashed 3 and
        // the head moves to 4. Types above 8, and any type arriving after sendNum is empty, stay
        // stashed.
        if (!sendNum.isEmpty() && type == sendNum.get(0)) {
            ThreadMeth(type);
            if (storageList.size() <= 0) {
                return;
            }
            // Runs only after a send, because only then can the head have moved up to a stashed
            // type.
            storageThreadMeth(storageList.get(0));
        } else {
            storageList.add(type);
        }
    }

    private void storageThreadMeth(int type) {
        Log.d(TAG, "storageThreadMethSend" + sendNum);
        Log.d(TAG, "storageThreadMethStorage" + storageList);
        // Each stashed entry is tested against the head; a sent entry is removed and the scan starts
        // again, as the head has moved on.
        for (int i = 0; i < storageList.size(); i++) {
            // Every stashed value at or below the head is sent, and each send removes one head
            // entry, so a stashed type lower than the head also moves the head on by one.
            if (!sendNum.isEmpty() && storageList.get(i) <= sendNum.get(0)) {
                ThreadMeth(storageList.get(i));
                storageList.remove(i);
                // With -1, the loop's i++ restarts the scan at index 0.
                i = -1;
            }
        }
    }

    private void ThreadMeth(int type) {
        Log.d(TAG, "ThreadMethType" + type);
        // The head is removed on the calling thread before the request starts, so the next type
        // can match at once without waiting for the network; callers check isEmpty first, because
        // remove(0) on an empty list throws.
        sendNum.remove(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, phones_android_id);
                    // Only type and the random id vary; the other query values are fixed.
                    String urlPath = "https://stats.game.example/index.php?s=/api/game_server/addDataLog&pf_id=404&uid=" + phones_android_id + "&product_id=6&channel_id=-1&type=" +
                            type + "&device_type=0&srvid=0&version=0&is_new=1";
                    Log.d(TAG, urlPath);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(urlPath).openConnection();

                    httpURLConnection.setRequestMethod("GET");//要注意的是setRequestMethod("GET")必须为大写
                    // Reading the response code sends the request; the body is never read, and a
                    // failure is only printed, so a lost log is not retried.
                    httpURLConnection.getResponseCode();
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /// === 影响游戏生命周期的必要接口，请勿修改 ===  ///
    @Override
    protected void onStart() {
        // Each lifecycle override calls super first and then passes the same event to the SDK.
        super.onStart();
        sdkInstance.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkInstance.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkInstance.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkInstance.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdkInstance.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on unchanged to the SDK, as is the permission result below.
        sdkInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdkInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Receives SDK events: init success leads into login, and a successful login fills uid and
     * orgin_uid.
     */
    private class SampleSDKCallback implements QuickGameManager.SDKCallback {
        @Override
        public void onInitFinished(boolean success, String message) {
            if (success) {
                Log.d(TAG, "初始化成功");
                Login();
            } else {
                Log.d(TAG, "初始化失败");
            }
        }

        @Override
        public void onLoginFinished(QGUserData userInfo, QGUserHolder userHolder) {
            // Only state code 1 is acted on; any other code leaves both ids as they were.
            if (userHolder.getStateCode() == 1) {
                //登陆成功显示SDK浮标
                sdkInstance.showFloatView(MainActivity.this);
                // 保存登录成功的用户id;
                orgin_uid = userInfo.getUid();
                // For example, an SDK id 12345 gives uid q6_12345, which callUid then returns to
                // the game.
                uid = "q6_" + orgin_uid;
            }
        }


        @Override
        public void onLogout() {
            // Posted to the UI thread for the toast; the stored ids are not cleared on logout.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "logout", Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void onGooglePlaySub(String productId, String orderId, boolean autoRenewing, boolean isAcknowledged) {
            // Only logged; no subscription state is kept or passed to the game.
            Log.d(TAG, "goodsId=" + productId + "&&sdkOrder=" + orderId);
        }
    }
}
