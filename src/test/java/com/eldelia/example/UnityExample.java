/*
 * Acts as the Unity game for each plug-in in turn on one Robolectric activity, printing what comes
 * back. It covers the age gate with a year typed on its keypad, the Samsung Kids Home check and
 * PIN screen, a tapped in-app message, and a camera permission request. Messages for game objects
 * are read from the UnityPlayer stub's log and cleared after printing, so each section shows only
 * its own. It asserts nothing.
 */
package com.eldelia.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.eldelia.agegate.AgeGateUnity;
import com.eldelia.agegate.R;
import com.eldelia.firebase.inappmessaging.UnityFIAMManager;
import com.eldelia.samsung.SamsungUtils;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.inappmessaging.model.MessageType;
import com.telvovan.permissionmanager.PermissionFragment;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

/**
 * Plays the Unity game's part for each plug-in and prints what comes back:
 * mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    private void idle() {
        // Runs main-looper tasks due within the next second, such as the gate closing after the
        // last digit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void printUnityMessages() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            System.out.println("  game object received " + item.msg);
        }
        // Clearing means the next section prints only the messages it caused.
        ShadowLog.clear();
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The gate is looked up in this activity, so the stub's static must point at it before
        // showGate.
        UnityPlayer.currentActivity = activity;

        System.out.println("Age gate: showGate, then a year of birth 30 years back on the keypad");
        AgeGateUnity.getInstance().showGate("AgeGateReceiver", "Are you a grown-up?", "Please enter your year of birth.", "Not stored.");
        idle();
        // The keypad is the gate container's second child, laid out in rows of three cells.
        LinearLayout keypad = (LinearLayout) ((LinearLayout) activity.findViewById(R.id.gate_container)).getChildAt(1);
        for (char digit : String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 30).toCharArray()) {
            // 0 is cell 11 and 1 to 9 are their own cells. For example, '0' gives row (11 - 1) / 3
            // = 3 and column (11 - 1) % 3 = 1, and the cell's second child is its button.
            int cell = digit == '0' ? 11 : digit - '0';
            LinearLayout row = (LinearLayout) keypad.getChildAt((cell - 1) / 3);
            ((FrameLayout) row.getChildAt((cell - 1) % 3)).getChildAt(1).performClick();
        }
        idle();
        // A year 30 back passes, so AgeGateReceiver.OnGateClosed(success) is printed, as in
        // AgeGateUnityTest.
        printUnityMessages();

        System.out.println("Samsung: Kids Home as the default home");
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.sec.android.app.kidshome";
        home.activityInfo.name = "com.sec.android.app.kidshome.Home";
        // Makes the Kids Home package the activity that resolves the home intent, which is what
        // isKidsHome checks.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        System.out.println("  isKidsHome: " + SamsungUtils.getInstance().isKidsHome(activity));
        SamsungUtils.getInstance().showKidsHomePIN(activity);
        idle();
        // The PIN screen does not really start; Robolectric records its intent, and receiveResult
        // below plays the answer.
        IntentForResult pin = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("  PIN screen started: " + pin.intent.getAction() + ", answered OK");
        // RESULT_OK makes SamsungUtils send SamsungPinAgegate.HandleData(SUCCESS), as
        // SamsungUtilsTest checks.
        shadowOf(activity).receiveResult(pin.intent, Activity.RESULT_OK, null);
        idle();
        printUnityMessages();

        System.out.println("In-app messaging: a tap on a message");
        // The callback is set before the tap below so that the tap has somewhere to go.
        UnityFIAMManager.getFIAMManagerImpl(activity).setMessageClickWithActionCallback(message ->
                System.out.println("  callback: id " + message.getMessageId() + ", campaign " + message.getCampaignName()
                        + ", type " + message.getDisplayType() + ", test " + message.getIsTestMessage()
                        + ", age gate " + message.getAgeGateEnabled() + ", url " + message.getActionUrl()));
        // The Firebase stub's messageClicked calls each registered listener as a tap would. The
        // "ageGate" entry "true" makes the printed age gate true.
        FirebaseInAppMessaging.getInstance().messageClicked(new InAppMessage(new CampaignMetadata("c-1", "Welcome", false),
                MessageType.CARD, Map.of("ageGate", "true")), new Action("https://example.com/welcome"));

        System.out.println("Permissions: the camera, asked and granted");
        PermissionFragment permissions = PermissionFragment.getInstance(activity);
        // Lets work posted by getInstance run before the fragment is asked for anything.
        idle();
        // The nested PermissionRequest type and requestPermission are reached by reflection from
        // this package.
        Class<?> requestType = Class.forName("com.telvovan.permissionmanager.PermissionFragment$PermissionRequest");
        // The proxy answers the three getters and compares identity for equals. Any other call,
        // such as the onGranted that the grant below leads to, prints its name and returns null.
        Object request = Proxy.newProxyInstance(requestType.getClassLoader(), new Class<?>[] {requestType}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getPermissionID": return Manifest.permission.CAMERA;
                case "getRequestID": return 5;
                case "getRationale": return "The camera takes your picture.";
                case "equals": return proxy == args[0];
                default: System.out.println("  " + method.getName()); return null;
            }
        });
        PermissionFragment.class.getMethod("requestPermission", requestType).invoke(permissions, request);
        // Prints false, since the camera is not granted yet.
        System.out.println("  isPermissionGranted before: " + permissions.isPermissionGranted(Manifest.permission.CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Request code 5 matches getRequestID, so the result reaches this request.
        permissions.onRequestPermissionsResult(5, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
    }
}
