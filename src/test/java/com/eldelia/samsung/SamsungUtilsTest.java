/*
 * Tests SamsungUtils in two parts. isKidsHome is judged by the package of the activity that
 * resolves the home intent. In the PIN flow, showKidsHomePIN starts the parental-control PIN
 * action for result with request code 93, and the answer is sent to the SamsungPinAgegate game
 * object: SUCCESS for RESULT_OK and FAIL for RESULT_CANCELED. No fragment tagged SamsungPINHandler
 * is left afterwards.
 */
package com.eldelia.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SamsungUtilsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void setDefaultHome(String packageName) {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = packageName;
        home.activityInfo.name = packageName + ".Home";
        // Registers this package's activity so the package manager resolves the home intent to it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    private String answerPin(int resultCode) {
        SamsungUtils.getInstance().showKidsHomePIN(activity);
        // Posted main-looper work runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult pin = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.sec.kidsplat.parentalcontrol.intent.action.PIN", pin.intent.getAction());
        assertEquals(93, pin.requestCode);

        // Robolectric delivers the result to the activity as if the PIN screen had closed.
        shadowOf(activity).receiveResult(pin.intent, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("SamsungPINHandler"));
        // Only the first UnityPlayer message is returned; each test answers the PIN once.
        return ShadowLog.getLogsForTag("UnityPlayer").get(0).msg;
    }

    @Test
    public void kidsHomeIsTheDefaultHome() {
        setDefaultHome("com.sec.android.app.kidshome");
        assertTrue(SamsungUtils.getInstance().isKidsHome(activity));
    }

    @Test
    public void anotherLauncherIsNotKidsHome() {
        setDefaultHome("com.example.launcher");
        assertFalse(SamsungUtils.getInstance().isKidsHome(activity));
    }

    @Test
    public void pinAnsweredOkSendsSuccess() {
        assertEquals("SamsungPinAgegate.HandleData(SUCCESS)", answerPin(Activity.RESULT_OK));
    }

    @Test
    public void pinCancelledSendsFail() {
        assertEquals("SamsungPinAgegate.HandleData(FAIL)", answerPin(Activity.RESULT_CANCELED));
    }
}
