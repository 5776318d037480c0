/*
 * Takes one photo with the system camera after the camera permission is granted, then acts on the
 * result in one of two modes. When the caller gives ImPicPath, the photo is written there under
 * the caller's request code, and the camera's result intent is handed back through setResult and
 * GetActivityBackData. Otherwise a timestamped path is created, the photo is written there under
 * request code 1001, and on success it is sent to uid as an image message on a background job. The
 * screen closes on every result.
 */
package com.bralefen.imchat.pickimage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.bralefen.base.BaseActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.dealing.ImageMsgDealing;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.qihoo.qchatkit.common.GetActivityBackData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TakePicActivity extends BaseActivity {
    private String imagePath;
    private String uid;
    private String imPicPath = null;
    private int requestCode;

    /**
     * A non-null, non-empty imPicPath chooses the caller's path and request code. In that mode
     * imagePath stays unset.
     */
    private void startCamera() {
       String targetPath;
       int cameraRequestCode;
       if(imPicPath!=null&&!(imPicPath . equals("") ))
       {
           Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
           targetPath = imPicPath;
           cameraRequestCode = this.requestCode;

       }else{
           //这里新增目标文件夹路径
           imagePath = FileUtilsLite.createTimestampPhotoPath(TakePicActivity.this);
           LivingLog.logInfo("pickimage", "jumpCameraActivity:" + imagePath);
           File pathFile = new File(imagePath);
           // Creates missing parent folders so the camera has somewhere to write the file.
           if (!pathFile.getParentFile().exists()) {
               pathFile.getParentFile().mkdirs();
           }
           targetPath = imagePath;
           cameraRequestCode = 1001;

       }
        File cameraFile = new File(targetPath);
        Uri uri = null;
        // From Q on, the camera receives a FileProvider content URI under the app's package
        // authority; older versions use Utils.getFileUri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = FileProvider.getUriForFile(AppEnvLite.getContext(), AppEnvLite.getPackageName() + ".fileProvider", cameraFile);
        } else {
            uri = Utils.getFileUri(this, cameraFile);
        }

        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(camera_intent, cameraRequestCode);
    }

    /**
     * Sends the file at imagePath on a JobWorker thread; nothing is sent when uid is empty or
     * null.
     */
    private void uploadImage() {
        List<String>paths =new ArrayList<>();
        paths.add(imagePath);
        JobWorker.submit(new JobWorker.Task<Void>() {
            @Override
            public Void doInBackground() {
                ArrayList<String> filePath = new ArrayList<>();
                filePath.add(imagePath);

                if (!TextUtils.isEmpty(uid)) {
                    ImageMsgDealing.getInstance().sendImageFiles(uid, paths);
                }
                return null;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, including a cancel, just closes the screen.
        if ( resultCode == RESULT_OK) {
            if(imPicPath!=null&&!(imPicPath . equals("") )) {
                setResult(Activity.RESULT_OK, data);
                GetActivityBackData.sendBackData(Activity.RESULT_OK, data);
            }
            else {
                uploadImage();
            }
            finish();
        }
        else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LivingLog.logInfo("pickimage", "TakePicActivity onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            uid = getIntent().getStringExtra("uid");
            getIntent().getStringExtra("groupid");
            imPicPath = getIntent().getStringExtra("ImPicPath");
            requestCode = getIntent().getIntExtra("ImRequestCode",-1);
        } catch (Exception e) {
        }
        // Only the default mode sets imagePath, so a restored value means a capture has already
        // started. Returning here avoids a second camera launch while that capture's result is
        // still on its way.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
        }
        if (imagePath != null) {
            return;
        }

        new PermissionManager().requestCameraPermission(this, new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onFail() {
                finish();
            }

            @Override
            public void onSuccess() {
                startCamera();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps imagePath across recreation so uploadImage still knows which file to send.
        outState.putString("imagePath", imagePath);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LivingLog.logInfo("pickimage", "TakePicActivity onNewIntent");
    }
}
