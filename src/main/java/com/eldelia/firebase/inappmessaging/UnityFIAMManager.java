/*
 * Sets up Firebase In-App Messaging once per process from the app's manifest meta-data, and passes
 * clicked-message data on to one registered callback. The constructor reads two boolean meta-data
 * flags, registers a FIAMClickListener, and may turn on message suppression or automatic data
 * collection. getFIAMManagerImpl caches the first manager in a static field.
 * setMessageClickWithActionCallback stores the callback in another static field, which
 * sendNotification reads. The callback has to be set before any click is passed on, or the call
 * fails and is only logged.
 */
package com.eldelia.firebase.inappmessaging;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

public class UnityFIAMManager {

    private static final String LOG_TAG = "UnityFIAMManager";

    public Context mContext = null;
    protected Activity mActivity = null;
    protected static UnityFIAMManager unityFIAMManager;
    protected static FIAMNotificationCallback fiamNotificationCallback;

    public UnityFIAMManager(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        try {
            PackageManager pm = activity.getPackageManager();
            // GET_META_DATA is needed for ai.metaData to be filled in; without this flag the
            // bundle read below comes back null.
            ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the app declares no meta-data entries. bundle.getBoolean then
            // throws the NullPointerException caught below, so no click listener is registered.
            Bundle bundle = ai.metaData;
            // getBoolean returns false for a missing key, so an absent flag leaves that feature
            // untouched.
            Boolean supressInAppMessagingOnAppLaunch = bundle.getBoolean("supress_inappmessaging_on_applaunch");
            Boolean allowInAppMessagingAutomaticDataCollection = bundle.getBoolean("allow_inappmessaging_data_collection");

            Log.i(LOG_TAG, "Creating the FIAMClickListener for FIAM with attributes: supressInAppMessagingOnAppLaunch " + supressInAppMessagingOnAppLaunch + " allowInAppMessagingAutomaticDataCollection " + allowInAppMessagingAutomaticDataCollection);
            // The listener is added before the flags are applied. Any failure in the lines above
            // this one skips both the listener and the flags.
            FirebaseInAppMessaging.getInstance().addClickListener(new FIAMClickListener());

            // Both flags can only switch a setting on. A false value leaves the SDK's own setting
            // as it is.
            if(supressInAppMessagingOnAppLaunch){
                FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);
            }
            if(allowInAppMessagingAutomaticDataCollection){
                FirebaseInAppMessaging.getInstance().setAutomaticDataCollectionEnabled(true);
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Failed to load meta data, NameNotFound - " + e.getMessage());
        }
        catch (NullPointerException e) {
            Log.e(LOG_TAG, "Failed to load meta data, NullPointer - " + e.getMessage());
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Failed to load meta data, Unknown Exception - " + e.getMessage());
        }
    }

    public static UnityFIAMManager getFIAMManagerImpl(Context context) {
        Log.i(LOG_TAG, "getFIAMManagerImpl");
        // context must itself be an Activity, otherwise the cast throws ClassCastException.
        return getFIAMManagerImpl(context, (Activity) context);
    }

    public static UnityFIAMManager getFIAMManagerImpl(Context context, Activity activity) {
        // The first manager is kept, so the meta-data is read and the click listener registered once.
        if (unityFIAMManager != null) {
            return unityFIAMManager;
        }
        unityFIAMManager = new UnityFIAMManager(context, activity);
        return unityFIAMManager;
    }

    public void setMessageClickWithActionCallback(FIAMNotificationCallback _fiamNotificationCallback)
    {
        Log.i(LOG_TAG, "setMessageClickWithActionCallback");
        // The callback is a static field, so it is shared across all managers, and a later call
        // replaces the earlier callback.
        fiamNotificationCallback = _fiamNotificationCallback;
    }

    public static void sendNotification(FIAMDisplayMessage fiamDisplayMessage) {
        try {
            Log.i(LOG_TAG, "FIAMClickListener onMessageClickedWithActionCallback triggered");
            // If no callback has been set, this throws a NullPointerException, which is caught as
            // a RuntimeException and logged as a warning.
            fiamNotificationCallback.onMessageClickedWithActionCallback(fiamDisplayMessage);
        }
        catch (RuntimeException e)  {
            Log.w(LOG_TAG, "Cannot invoke onMessageClickedWithActionCallback event when the app is not running!");
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Cannot invoke onMessageClickedWithActionCallback, Unknown Exception - " + e.getMessage());
        }
     }

}
