/*
 * Checks PermissionManager against Robolectric's permission state. With the live permissions
 * granted, a request answers success at once. A missing permission requested without an activity
 * answers failure. From an activity, the manager asks the system for only the missing storage
 * permissions.
 */
package com.bralefen.base.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    /**
     * Callbacks append here in call order, so the list shows both which answer came and that each
     * came exactly once.
     */
    private final List<String> answers = new ArrayList<>();
    private final PermissionManager.PermissionRequstCallBack callBack = new PermissionManager.PermissionRequstCallBack() {
        @Override
        public void onSuccess() {
            answers.add("success");
        }

        @Override
        public void onFail() {
            answers.add("fail");
        }
    };

    @Test
    public void grantedAnswersAtOnceAndAMissingOneIsAskedForOrFails() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionManager manager = new PermissionManager();
        // A fresh application has nothing granted, and three permissions are reported denied.
        assertEquals(3, manager.getDeniedPermissions(app).size());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // With camera and audio granted, requestLivePermissions answers success without asking the
        // system.
        manager.requestLivePermissions(app, callBack);
        // Not granted and no activity to ask from.
        manager.requestStoragePermission(app, callBack);
        // Both answers are in the list by this line, so neither request waited on anything
        // asynchronous.
        assertEquals(List.of("success", "fail"), answers);

        // From an activity the system is asked for exactly what is missing.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        manager.requestPermissions(activity, callBack);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Write comes before read, and camera and audio are absent because they were granted
        // above.
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                List.of(asked));
        // Storage is still missing, since the system request above was never answered.
        assertFalse(manager.hasBasePermissions(app));
    }
}
