/*
 * Every request method picks a permission set and passes it to request. request answers at once
 * when nothing is missing or nothing can be asked, and otherwise adds a RequestFragment carrying
 * just the missing permissions. The fragment asks the system, reports to the callback and removes
 * itself. The has and get methods only check through denied and never ask.
 */
package com.bralefen.base.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and answers through a callback. Granted permissions answer at
 * once; otherwise a FragmentActivity shows the system request through a headless fragment. Any
 * other context cannot ask, so a missing permission fails.
 */
public class PermissionManager {
    /**
     * onSuccess means every permission that had to be asked for is now granted; onFail covers
     * denial and every case where no request could be shown.
     */
    public interface PermissionRequstCallBack {
        void onSuccess();

        void onFail();
    }

    /**
     * STORAGE also backs requestPermission(Context, callback), requestStoragePermission and
     * requestPhotoPermission, so changing it changes all three.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    static final String[] CAMERA = {Manifest.permission.CAMERA};
    /**
     * Shared by requestLivePermissions and requestLivePermission, which behave the same.
     */
    static final String[] LIVE = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /** What the app needs from its first start: device state and storage. */
    static final String[] BASE = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    static final String[] VIDEO = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The base permissions not granted yet (empty when all are). */
    public List<String> getDeniedPermissions(Context context) {
        return denied(context, BASE);
    }

    /** True when the base permissions are all granted. */
    public boolean hasBasePermissions(Context context) {
        return denied(context, BASE).isEmpty();
    }

    /**
     * Checks a single permission through denied; true only when it is granted.
     */
    public boolean hasPermission(Context context, String permission) {
        return denied(context, new String[]{permission}).isEmpty();
    }

    /** Location, which the nearby pages need. */
    public boolean hasPermission(Context context) {
        return hasLocationPermission(context);
    }

    public boolean hasLocationPermission(Context context) {
        // Either grant is enough: coarse location alone returns true.
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Storage, for saving and picking files. */
    public void requestPermission(Context context, PermissionRequstCallBack callBack) {
        request(context, STORAGE, callBack);
    }

    public void requestPermission(Context context, String permission, PermissionRequstCallBack callBack) {
        request(context, new String[]{permission}, callBack);
    }

    public void requestStoragePermission(Context context, PermissionRequstCallBack callBack) {
        request(context, STORAGE, callBack);
    }

    public void requestPhotoPermission(Context context, PermissionRequstCallBack callBack) {
        request(context, STORAGE, callBack);
    }

    public void requestCameraPermission(Context context, PermissionRequstCallBack callBack) {
        request(context, CAMERA, callBack);
    }

    /** Camera and microphone, for going live or linking. */
    public void requestLivePermissions(Context context, PermissionRequstCallBack callBack) {
        request(context, LIVE, callBack);
    }

    public void requestLivePermission(Context context, PermissionRequstCallBack callBack) {
        request(context, LIVE, callBack);
    }

    /** Camera, microphone and storage, for recording videos. */
    public void requestPermissions(Context context, PermissionRequstCallBack callBack) {
        request(context, VIDEO, callBack);
    }

    /** Camera and storage, for web pages that take or pick pictures. */
    public void requestH5Permission(Context context, PermissionRequstCallBack callBack) {
        request(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, callBack);
    }

    public void requestBasePermission(Context context, PermissionRequstCallBack callBack) {
        request(context, BASE, callBack);
    }

    /**
     * Asks for BASE exactly like requestBasePermission, showing the system dialog when something
     * is missing, so it is not a check-only method.
     */
    public void checkPermissions(Context context, PermissionRequstCallBack callBack) {
        request(context, BASE, callBack);
    }

    /** Opens this app's page of the system settings, where the user can grant what was refused. */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK makes
        // startActivity throw, so the flag is added only then.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Keeps the given order; for BASE with only phone state granted, the result is the two storage
     * permissions, and an empty array gives an empty list.
     */
    static List<String> denied(Context context, String[] permissions) {
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        return result;
    }

    private void request(Context context, String[] permissions, PermissionRequstCallBack callBack) {
        // Nothing can be checked without a context, so the request fails at once.
        if (context == null) {
            if (callBack != null) {
                callBack.onFail();
            }
            return;
        }
        List<String> missing = denied(context, permissions);
        // Everything granted: success is reported synchronously on the caller's thread with no UI.
        if (missing.isEmpty()) {
            if (callBack != null) {
                callBack.onSuccess();
            }
            return;
        }
        // Only a FragmentActivity that is not finishing can host the fragment, so any other
        // context fails without the user ever being asked.
        if (!(context instanceof FragmentActivity) || ((FragmentActivity) context).isFinishing()) {
            if (callBack != null) {
                callBack.onFail();
            }
            return;
        }
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        // Committing after the activity has saved its state would throw, so the request fails
        // instead.
        if (fm.isStateSaved()) {
            if (callBack != null) {
                callBack.onFail();
            }
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // Only the missing ones are asked: LIVE with the camera already granted asks for
        // RECORD_AUDIO alone, and the result check covers just that.
        fragment.permissions = missing.toArray(new String[0]);
        fragment.callBack = callBack;
        // commitNow runs synchronously, so the fragment is attached, and its onCreate can start
        // the system request, before request returns.
        fm.beginTransaction().add(fragment, RequestFragment.TAG).commitNow();
    }

    /** Asks the system once and removes itself when the answer arrives. */
    public static class RequestFragment extends Fragment {
        static final String TAG = "PermissionManager.request";
        private static final int REQUEST_CODE = 0x5e1;
        String[] permissions;
        PermissionRequstCallBack callBack;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Re-created by the system without its request: nothing to answer.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty results array, as after an interrupted request, counts as denied; otherwise
            // every entry must be granted, so [GRANTED, DENIED] fails.
            boolean granted = results.length > 0;
            for (int result : results) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (callBack != null) {
                if (granted) {
                    callBack.onSuccess();
                } else {
                    callBack.onFail();
                }
            }
            // Removing the fragment after answering lets a later request add a fresh one; state
            // loss is allowed because the answer can arrive around a state save.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
