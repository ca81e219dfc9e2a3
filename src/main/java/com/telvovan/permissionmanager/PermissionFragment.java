/*
 * A headless fragment that requests runtime permissions one at a time and routes each result, by
 * request code, to the caller's PermissionRequest callbacks. getInstance attaches a shared
 * instance to the calling activity. requestPermission records the request and asks the system.
 * onRequestPermissionsResult calls onGranted or onDenied on each matching pending request and
 * drops it. Below API 23, nothing is requested and isPermissionGranted reports true.
 */
package com.telvovan.permissionmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionFragment extends Fragment {

    /**
     * Shared static instance, created on the first call with a non-null activity and again when a
     * call comes from another activity.
     */
    public static PermissionFragment instance;

    /**
     * Holds requests waiting for a result. Duplicates are allowed, and requests that share an ID
     * are all resolved by the same result.
     */
    private ArrayList<PermissionRequest> activeRequests = new ArrayList<>();

    /**
     * The interface is package-private, so only code in this package can implement it.
     */
    interface PermissionRequest {
        String getPermissionID();
        int getRequestID();
        String getRationale();
        void onGranted();
        void onDenied();
    }

    public static PermissionFragment getInstance(Activity parentActivity) {
        // A new fragment is made when the cached one belongs to a different fragment manager, for
        // example one from another activity. A null activity returns whatever is cached, which may
        // still be null.
        if(parentActivity != null && (instance == null || instance.getFragmentManager() != parentActivity.getFragmentManager())) {
            instance = new PermissionFragment();
            parentActivity.getFragmentManager().beginTransaction().add(instance, "PermissionRequest").commit();
            // On the UI thread the fragment is attached at once, so it can ask straight away.
            parentActivity.runOnUiThread(parentActivity.getFragmentManager()::executePendingTransactions);
        }
        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isPermissionGranted(String permission) {
        // The method is annotated RequiresApi, but this runtime check still makes older devices
        // report every permission as granted.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Before attach or after detach, getActivity is null and the result is false.
        if(getActivity() != null) {
            return ActivityCompat.checkSelfPermission(this.getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermission(PermissionRequest permissionRequest) {
        Log.d("PermissionManager", "requestPermission - " + (permissionRequest != null ? permissionRequest.getPermissionID() : null));
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if(permissionRequest == null) {
            Log.e("PermissionManager", "Called requestPermission with invalid callback");
            return;
        }

        // The request is recorded before the system call, so the result callback can find it.
        activeRequests.add(permissionRequest);
        // Exactly one permission is requested, under the caller's own request ID, which is later
        // matched against requestCode.
        this.requestPermissions(new String[]{permissionRequest.getPermissionID()}, permissionRequest.getRequestID());
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // An empty grantResults array, such as from an interrupted dialog, leaves every pending
        // request in place.
        if(grantResults.length > 0 && activeRequests.size() > 0) {
            for(PermissionRequest request : new ArrayList<>(activeRequests)) {
                // Every pending request with this ID gets the same result, for example two
                // requests that both use ID 5.
                if (request.getRequestID() == requestCode) {
                    // Only the first entry is read, since each request asks for a single
                    // permission.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        request.onGranted();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // Both branches call onDenied, so the caller is told of a denial whether
                        // or not a rationale applies.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), request.getPermissionID()) && request.getRationale() != null && request.getRationale().length() > 0) {
                            request.onDenied();
                        } else {
                            request.onDenied();
                        }
                    }
                    // The loop walks a copy, so each matching request leaves the list and the
                    // others stay pending.
                    activeRequests.remove(request);
                }
            }
        }
    }
}
