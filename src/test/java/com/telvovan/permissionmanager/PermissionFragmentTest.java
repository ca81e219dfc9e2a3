/*
 * Tests PermissionFragment with requests that record "name granted" or "name denied" into
 * outcomes. ask calls requestPermission and reads the intent Robolectric recorded for the
 * permission dialog. answer feeds that intent's permission names back with the given results under
 * its request code. The tests cover held permissions, requests sharing a request code, asking from
 * a new activity right after getInstance, empty results and a null request.
 */
package com.telvovan.permissionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {

    /**
     * The extra in which Android's permission request intent carries the asked names; Robolectric
     * records a permission request as a started activity with this intent.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private final List<String> outcomes = new ArrayList<>();
    private ActivityController<Activity> controller;
    private Activity activity;
    private PermissionFragment fragment;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Clearing the static makes getInstance build a fragment for this test's activity.
        PermissionFragment.instance = null;
        fragment = PermissionFragment.getInstance(activity);
        // Lets the fragment attach before any request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PermissionFragment.PermissionRequest request(String name, String permission, int code) {
        // Outcomes record which requests got an answer and in what order.
        return new PermissionFragment.PermissionRequest() {
            public String getPermissionID() { return permission; }
            public int getRequestID() { return code; }
            public String getRationale() { return null; }
            public void onGranted() { outcomes.add(name + " granted"); }
            public void onDenied() { outcomes.add(name + " denied"); }
        };
    }

    /** Asks as the game does and returns what the activity was asked to start. */
    private IntentForResult ask(PermissionFragment.PermissionRequest request) {
        fragment.requestPermission(request);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Answers as the system does when the permission dialog closes. */
    private void answer(IntentForResult asked, int... results) {
        // Uses the recorded request code and the names the intent carried, as the system would.
        fragment.onRequestPermissionsResult(asked.requestCode, asked.intent.getStringArrayExtra(NAMES), results);
    }

    @Test
    public void heldPermissionIsGranted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(fragment.isPermissionGranted(Manifest.permission.CAMERA));
        assertFalse(fragment.isPermissionGranted(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void everyRequestUnderTheResultsCodeGetsIt() {
        IntentForResult first = ask(request("a", Manifest.permission.CAMERA, 1));
        assertEquals(Manifest.permission.CAMERA, first.intent.getStringArrayExtra(NAMES)[0]);
        assertEquals(1, first.requestCode);
        // A second request with the same permission and code is still answered below, together
        // with the first.
        ask(request("b", Manifest.permission.CAMERA, 1));
        IntentForResult other = ask(request("c", Manifest.permission.RECORD_AUDIO, 2));

        // One answer under code 1 grants both a and b and leaves c, under code 2, pending.
        answer(first, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("a granted", "b granted"), outcomes);

        answer(other, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("a granted", "b granted", "c denied"), outcomes);
    }

    @Test
    public void aLaterActivityAsksRightAfterGetInstance() {
        // Destroys the first activity, then asks from a new one straight after getInstance without
        // idling. The request must still go out under its own code.
        controller.destroy();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        fragment = PermissionFragment.getInstance(activity);
        assertEquals(1, ask(request("a", Manifest.permission.CAMERA, 1)).requestCode);
    }

    @Test
    public void emptyResultLeavesRequestsPendingAndNullIsRefused() {
        IntentForResult asked = ask(request("a", Manifest.permission.CAMERA, 1));
        // No results give no outcome; the request stays pending and is granted by the next answer.
        answer(asked);
        assertEquals(List.of(), outcomes);
        answer(asked, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("a granted"), outcomes);

        // A null request logs an error under PermissionManager and throws nothing.
        fragment.requestPermission(null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PermissionManager");
        assertEquals(Log.ERROR, logs.get(logs.size() - 1).type);
    }
}
