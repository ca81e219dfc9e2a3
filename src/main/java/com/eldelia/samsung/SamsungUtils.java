/*
 * Checks whether the device's current default home launcher is the package in PKG_KIDS_HOME, and
 * can show that launcher's PIN screen, reporting the outcome to a Unity game object.
 * showKidsHomePIN adds a headless PINHandlerFragment. Once attached, the fragment starts the PIN
 * intent for a result, and onActivityResult sends "SUCCESS" or "FAIL" to the object's HandleData
 * method and then removes itself. The class has one instance, created lazily through a holder
 * class.
 */
package com.eldelia.samsung;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SamsungUtils {

    private static final String TAG = "SamsungUtils";

    private static final String UNITY_GAME_OBJECT_NAME = "SamsungPinAgegate";

    private static final String PKG_KIDS_HOME = "com.sec.android.app.kidshome";

    private static final String PIN_ACTION = "com.sec.kidsplat.parentalcontrol.intent.action.PIN";
    private static final int REQ_CODE = 93;

    private SamsungUtils(){}

    /**
     * The holder class is initialized only on first access, and the JVM's class initialization
     * makes that creation happen exactly once.
     */
    public static SamsungUtils getInstance() {
        return SamsungUtils.SingletonHelper.INSTANCE;
    }

    public boolean isKidsHome(Activity activity){
        ResolveInfo currentLauncherInfo = getCurrentDefaultLauncher(activity.getBaseContext());
        String currentLauncherPkgName = currentLauncherInfo.activityInfo.packageName;
        // The comparison ignores case, and equalsIgnoreCase returns false for a null package name.
        boolean isKidsHome = PKG_KIDS_HOME.equalsIgnoreCase(currentLauncherPkgName);

        Log.d(TAG, "Current Home Package Name = (" + currentLauncherPkgName + ")");
        return isKidsHome;
    }

    public void showKidsHomePIN(Activity activity){
        Log.d(TAG, "Attempting to show Kids Home Pin UI");

        PINHandlerFragment pinHandlerFragment = PINHandlerFragment.newInstance();

        @SuppressLint({"NewApi", "LocalSuppress"}) FragmentTransaction transaction =
                activity.getFragmentManager()
                    .beginTransaction();
        // The fragment is added by tag with no container view, so it has no UI. Its work starts
        // when the fragment manager attaches it.
        transaction.add(pinHandlerFragment, "SamsungPINHandler");
        // commit() is asynchronous, so the PIN intent is started later, when the transaction runs
        // on the main thread.
        transaction.commit();

    }

    /**
     * An ACTION_MAIN intent with CATEGORY_HOME, resolved with MATCH_DEFAULT_ONLY, picks the
     * activity that handles the home screen, and its package identifies the launcher.
     */
    private ResolveInfo getCurrentDefaultLauncher(Context context){
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    private static class SingletonHelper{
        private static final SamsungUtils INSTANCE = new SamsungUtils();
    }

    public static class PINHandlerFragment extends Fragment {

        public static PINHandlerFragment newInstance() {
            Bundle args = new Bundle();
            PINHandlerFragment fragment = new PINHandlerFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // This runs on every attach, and each attach starts the PIN activity again.
            Intent intent = new Intent(SamsungUtils.PIN_ACTION);
            intent.putExtra("pin_orientation", 0);
            // Calling the fragment's own startActivityForResult sends the result back to this
            // fragment's onActivityResult under REQ_CODE.
            startActivityForResult(intent, REQ_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // For any other request code, no message goes to Unity, but the fragment is still
            // removed below.
            if (requestCode == REQ_CODE) {
                // Any result other than RESULT_OK, including a cancel, is reported as "FAIL".
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "Samsung PIN Completed successfully");
                    // UnitySendMessage takes the game object name, the method to call on it and a
                    // single string argument.
                    UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, "HandleData", "SUCCESS");
                } else {
                    Log.w(TAG, "Samsung PIN FAILED");
                    UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, "HandleData", "FAIL");
                }
                super.onActivityResult(requestCode, resultCode, data);
            }

            // The fragment removes itself after every result, so each showKidsHomePIN call works
            // with a new fragment.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(this).commit();
        }
    }
}
