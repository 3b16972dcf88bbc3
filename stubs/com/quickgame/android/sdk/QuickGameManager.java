// Stand-in for the QuickGame SDK (sign-in and billing services that can't be had here): signs in a guest with
// an id of its own, never takes a payment, and logs every call it receives.
package com.quickgame.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;

import java.util.Arrays;
import java.util.UUID;

public class QuickGameManager {
    private static final String TAG = "QuickGameManager";
    private static final QuickGameManager INSTANCE = new QuickGameManager();

    private SDKCallback callback;

    public interface SDKCallback {
        void onInitFinished(boolean success, String message);

        void onLoginFinished(QGUserData userInfo, QGUserHolder userHolder);

        void onLogout();

        void onGooglePlaySub(String productId, String orderId, boolean autoRenewing, boolean isAcknowledged);
    }

    public interface QGPaymentCallback {
        void onPaySuccess(String orderId, String sdkOrderId, String goodsId, String extras);

        void onPayFailed(String orderId, String sdkOrderId, String message);

        void onPayCancel(String orderId, String sdkOrderId, String message);
    }

    public static QuickGameManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode, SDKCallback callback) {
        Log.d(TAG, "init productCode=" + productCode);
        this.callback = callback;
        callback.onInitFinished(true, "init success");
    }

    /** Signs in a guest; the result comes on the main looper, after this call returns. */
    public void login(Activity activity) {
        final SDKCallback loginCallback = callback;
        final String uid = UUID.randomUUID().toString().substring(0, 8);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "login uid=" + uid);
                loginCallback.onLoginFinished(new QGUserData(uid), new QGUserHolder(1));
            }
        });
    }

    public void showFloatView(Activity activity) {
        Log.d(TAG, "showFloatView");
    }

    public void pay(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, QGPaymentCallback paymentCallback) {
        Log.d(TAG, "pay " + orderInfo + " " + roleInfo);
        paymentCallback.onPayFailed("", "", "unpaid: the stand-in SDK takes no payment");
    }

    public void submitRoleInfo(String uid, QGRoleInfo roleInfo) {
        Log.d(TAG, "submitRoleInfo uid=" + uid + " " + roleInfo);
    }

    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions));
    }
}
