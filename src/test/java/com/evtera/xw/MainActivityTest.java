/*
 * Drives MainActivity under Robolectric against the engine and QuickGame classes under stubs, and
 * checks its behaviour through their log lines (via ShadowLog), toasts and dialogs. Each test
 * first calls open, directly or through start, which sets the shared controller, activity and
 * engine fields. It then plays game-page calls through page, which idles the main looper after
 * each one so posted work such as the stub's sign-in runs. SDK events that the stub never raises
 * on its own are fired by calling the activity's registered callback directly. QuickGameManager is
 * a singleton, so sdkCallback returns whatever callback the most recent init stored.
 */
package com.evtera.xw;

import static com.evtera.xw.Launch.pageCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.quickgame.android.sdk.QuickGameManager;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;

import java.util.ArrayList;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A JSON body without its braces, spliced into recharge and role messages; it has no srvid, so
     * a recharge built from it alone logs serverId=null.
     */
    private static final String ROLE = "\"role_id\":\"r1\",\"role_name\":\"Ann\",\"role_level\":\"3\","
            + "\"server_name\":\"North\",\"vip_level\":\"1\"";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private EgretNativeAndroid engine;

    /**
     * The engine is read from MainActivity's private field nativeAndroid, so renaming that field
     * breaks every test that calls page.
     */
    private void open(ActivityController<MainActivity> built) {
        controller = built;
        activity = built.get();
        engine = ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    /**
     * 0x20000 is reqGlEsVersion for GL ES 2.0 (major version in the high 16 bits), and setup()
     * takes the activity through create, start and resume.
     */
    private void start() {
        open(Launch.build(0x20000).setup());
    }

    private void page(String name, String message) {
        pageCall(engine, name, message);
    }

    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Returns null until the stub's posted login has run, because only that runnable logs "login
     * uid=".
     */
    private static String signedInUid() {
        for (String message : log("QuickGameManager")) {
            if (message.startsWith("login uid=")) {
                return message.substring("login uid=".length());
            }
        }
        return null;
    }

    /**
     * Reads the callback that the activity passed to init, so tests can raise SDK events by hand.
     */
    private static QuickGameManager.SDKCallback sdkCallback() {
        return ReflectionHelpers.getField(QuickGameManager.getInstance(), "callback");
    }

    @Test
    public void launcherStartsEngineSdkAndPage() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evtera.xw");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        start();
        assertEquals("com.evtera.xw", activity.getPackageName());
        assertEquals(34, activity.getApplicationInfo().targetSdkVersion);
        assertTrue(log("FacebookSdk").contains("sdkInitialize com.evtera.xw"));
        // get(0) requires init to be the first QuickGameManager call, ahead of onCreate.
        assertEquals("init productCode=YOUR_QUICKGAME_PRODUCT_CODE", log("QuickGameManager").get(0));
        assertTrue(log("QuickGameManager").contains("onCreate"));
        assertTrue(log("MainActivity").contains("ThreadMethType1"));
        assertTrue(log("EgretNativeAndroid").contains("initialize https://cdn.game.example/p04/index.html"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(engine.getRootFrameLayout(), content.getChildAt(0));
    }

    @Test
    public void deviceBelowGlEs2GetsToastAndNoContent() {
        // 0x10000 (GL ES 1.0) fails the stub's check of at least 0x20000.
        open(Launch.build(0x10000).setup());
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Implements(EgretNativeAndroid.class)
    public static class ShadowFailingEngine {
        @Implementation
        protected boolean initialize(String url) {
            return false;
        }
    }

    @Test
    @Config(shadows = ShadowFailingEngine.class)
    public void failedInitializeGetsToast() {
        start();
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInGivesPageTheUid() {
        start();
        assertTrue(log("QuickGameManager").contains("showFloatView"));
        page("callUid", "");
        // The page receives the SDK uid with "q6_" put in front of it.
        assertTrue(log("EgretNativeAndroid").contains("to page UidCB: q6_" + signedInUid()));
    }

    @Test
    public void noUidBeforeSignInOrAfterFailedOneAndNoLoginAfterFailedInit() {
        // create() without setup() runs only onCreate, so init has happened but the posted login
        // has not yet run.
        open(Launch.build(0x20000).create());
        // A login result with state code 2 must give the page no uid and show no float view.
        sdkCallback().onLoginFinished(new QGUserData("7"), new QGUserHolder(2));
        // Not page(): the main looper must not run, or the stand-in's posted sign-in would land.
        engine.callFromPage("callUid", "");
        assertFalse(log("EgretNativeAndroid").toString().contains("UidCB"));
        assertFalse(log("QuickGameManager").contains("showFloatView"));
        ShadowLog.clear();
        // After the logs are cleared, a failed init must not start a login.
        sdkCallback().onInitFinished(false, "failed");
        assertFalse(log("MainActivity").contains("login start"));
    }

    @Test
    public void sendToNativeEchoesToPage() {
        start();
        page("sendToNative", "hi");
        assertTrue(log("EgretNativeAndroid").contains("to page sendToJS: Get message: hi"));
    }

    @Test
    public void pageStatesAndErrorsAreLogged() {
        start();
        page("@onState", "s");
        page("@onError", "e");
        page("@onJSError", "j");
        page("RechargeCallback", "r");
        assertTrue(log("MainActivity").containsAll(
                List.of("Get @onState: s", "Get @onError: e", "Get @onJSError: j", "RechargeCallback")));
    }

    @Test
    public void rechargePaysWithOrderAndRoleButMissingKeyPaysNothing() {
        start();
        // The logged order shows amount 4.99 parsed to a float, with currency USD and skuType
        // inapp added by the activity; the stub then reports a failed payment, which the activity
        // logs.
        page("sendRecharge", "{\"amount\":\"4.99\",\"recharge_dec\":\"Gems\",\"order\":\"o42\",\"ext\":\"x\","
                + "\"recharge_id\":\"g7\"," + ROLE + "}");
        assertTrue(log("QuickGameManager").contains("pay order=o42 subject=Gems goodsId=g7 amount=4.99 currency=USD"
                + " skuType=inapp extras=x roleId=r1 roleName=Ann roleLevel=3 serverId=null serverName=North vipLevel=1"));
        assertTrue(log("MainActivity").contains("支付失败：unpaid: the stand-in SDK takes no payment"));
        ShadowLog.clear();
        // The same body without recharge_id must not reach the SDK at all.
        page("sendRecharge", "{\"amount\":\"4.99\",\"recharge_dec\":\"Gems\",\"order\":\"o42\",\"ext\":\"x\"," + ROLE + "}");
        assertTrue(log("QuickGameManager").isEmpty());
    }

    @Test
    public void roleInfoGoesToSdkUnderUidWithoutPrefix() {
        start();
        page("sendRoleInfo", "{\"srvid\":\"s9\"," + ROLE + "}");
        // Unlike UidCB, the uid given to submitRoleInfo has no "q6_" prefix, and srvid becomes
        // serverId.
        assertTrue(log("QuickGameManager").contains("submitRoleInfo uid=" + signedInUid()
                + " roleId=r1 roleName=Ann roleLevel=3 serverId=s9 serverName=North vipLevel=1"));
    }

    @Test
    public void dataLogsGoOutInOrderWhenTheyArriveEarly() throws InterruptedException {
        start();
        // 4 is stashed before 3, 9 stays stashed once all eight are sent, and then 8 comes again.
        for (String type : List.of("4", "3", "2", "5", "6", "7", "9", "8", "8")) {
            page("EgretCreateDataLog", type);
        }
        List<String> sent = new ArrayList<>();
        for (String message : log("MainActivity")) {
            if (message.startsWith("ThreadMethType")) {
                sent.add(message);
            }
        }
        assertEquals(List.of("ThreadMethType1", "ThreadMethType2", "ThreadMethType3", "ThreadMethType4",
                "ThreadMethType5", "ThreadMethType6", "ThreadMethType7", "ThreadMethType8"), sent);
        String request = "https://stats.game.example/index.php?s=/api/game_server/addDataLog&pf_id=404&uid=";
        // Polls for up to 50 × 100 ms = 5 s, because the request is logged from a background
        // thread.
        for (int i = 0; i < 50 && !log("MainActivity").toString().contains(request); i++) {
            Thread.sleep(100);
        }
        assertTrue(log("MainActivity").toString().contains(request));
    }

    @Test
    public void backKeyAsksBeforeExit() {
        start();
        // A full down and up of the back key must show the dialog without finishing the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Game exits?", shadowOf(dialog).getTitle());
        assertEquals("Cancal", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The negative button only closes the dialog: no exitGame and no finish.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertFalse(log("EgretNativeAndroid").contains("exitGame"));
        // Calling onKeyDown directly must also bring up the dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sure", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Idling the looper lets the click handler run; it must call exitGame and then finish the
        // activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log("EgretNativeAndroid").contains("exitGame"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesSdk() {
        start();
        controller.pause().stop().destroy();
        // Called after destroy, these must still be forwarded to the SDK, in the stub's "code
        // code" and "code [permissions]" log formats.
        activity.onActivityResult(5, 6, null);
        activity.onRequestPermissionsResult(7, new String[] {"p"}, new int[] {0});
        List<String> sdk = log("QuickGameManager");
        assertTrue(sdk.containsAll(List.of("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy",
                "onActivityResult 5 6", "onRequestPermissionsResult 7 [p]")));
    }

    @Test
    public void sdkLogoutToastsOnUiThreadAndSubscriptionIsLogged() throws InterruptedException {
        start();
        // onLogout is raised off the main thread, so the toast appears only after the main looper
        // idles, which shows the activity posts it to the UI thread.
        Thread sdkThread = new Thread(() -> sdkCallback().onLogout());
        sdkThread.start();
        sdkThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("logout", ShadowToast.getTextOfLatestToast());
        // A subscription event is only logged, as goodsId=…&&sdkOrder=….
        sdkCallback().onGooglePlaySub("p1", "o1", true, false);
        assertTrue(log("MainActivity").contains("goodsId=p1&&sdkOrder=o1"));
    }
}
