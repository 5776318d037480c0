/*
 * Shows a preview of a local image whose path arrives in the launching intent, and lets the user
 * save a copy into the camera directory or save it and hand it to the plugin dispatcher. onCreate
 * reads the intent, builds the views and registers a receiver in that order, since the view setup
 * decodes the path read from the intent. Both buttons go through saveImage, which copies on an IO
 * worker and then returns to the main thread to set the saved flag and either update the label or
 * launch the plugin. A publish-start broadcast or the discard dialog closes the screen.
 */
package com.dalvalor.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.ToastUtils;
import com.dalvalor.R;
import com.dalvalor.dialog.PublicAlertDialog;
import com.dalvalor.info.ToffeeIntentInfo;
import com.dalvalor.utils.ToffeeBitmapUtils;
import com.dalvalor.utils.ToffeeFileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ToffeeLocalPictruePreviewActivity extends ToffeeBaseActivity implements View.OnClickListener {

    /**
     * Source image path from the INTENT_IMG_PATH extra, or null when the intent lacks it; both the
     * preview decode and the copy read it.
     */
    String imagePath;
    public ImageView previewImage;
    public View backButton;
    public View publishButton;
    public TextView saveTextView;
    /**
     * Absolute path of the copy written by saveImage; it stays null until a copy finishes, and a
     * later publish reuses it instead of copying again.
     */
    String savedPath;

    /**
     * Carries data from the launching intent to the plugin intent: readIntent fills it and
     * startPhotoPlugin copies it out.
     */
    private ToffeeIntentInfo intentInfo = new ToffeeIntentInfo();
    /**
     * Set by the save tap before the copy is queued, and again when any copy finishes; once true,
     * further taps on the save label do nothing.
     */
    boolean saved = false;

    private void saveAndPublish() {
        saveImage(true);
    }

    /**
     * Closes the preview as soon as the publish flow broadcasts its start.
     */
    private BroadcastReceiver publishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if ("com.bralefen.video.publish_start"
                    .equals(intent.getAction())) {
                finish();
            }
        }
    };


    /**
     * Registration failures are swallowed, so the screen still opens without the receiver.
     */
    private void registerPublishReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bralefen.video.publish_start");
            registerReceiver(publishReceiver, filter);
        }catch (Exception e){

        }
    }

    /**
     * Swallows the exception that unregisterReceiver throws for a receiver that was never
     * registered, e.g. when registration failed in onCreate.
     */
    private void unregisterPublishReceiver() {
        try {
            unregisterReceiver(publishReceiver);
        }catch (Exception e){

        }
    }

    /**
     * When publishing and a copy already exists, the plugin is launched again on that same file
     * instead of writing a second copy. A plain save always writes a new file named from the
     * current second, e.g. bralefen_20240101120000.jpg.
     */
    private void saveImage(boolean startPublish) {
        if (FileUtilsLite.fileExists(savedPath) && startPublish){
            startPhotoPlugin(savedPath,savedPath);
            return;
        }
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                File targetFile = new File(ToffeeFileUtils.getCameraDir() + File.separator + "bralefen_" + dateFormat.format(new Date()) + ".jpg");
                // savedPath is set only after the copy finishes, so a publish tap during the copy
                // never reuses a partly written file.
                FileUtilsLite.copyFile(new File(imagePath), targetFile);
                savedPath = targetFile.getAbsolutePath();
                ToffeeFileUtils.scanMedia(savedPath);
                // Setting the flag, changing the label and starting an activity are done on the
                // main thread, so they are posted back from the IO job.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a plain save shows the confirmation toast and relabels the save
                        // view; the publish path goes straight to the plugin.
                        if (!startPublish) {
                            ToastUtils.showToast(ToffeeLocalPictruePreviewActivity.this, "保存成功");
                            saveTextView.setText("已保存");
                        }
                        saved = true;

                        if (startPublish) {
                            startPhotoPlugin(savedPath,savedPath);
                        }
                    }
                });
            }
        });
    }

    private void saveWithoutPublish() {
        saveImage(false);
    }

    /**
     * From saveImage both the photo and thumbnail extras get the same file path, and intentInfo
     * adds the data kept from the launching intent.
     */
    final void startPhotoPlugin(String photoPath, String thumbPath) {
        Intent intent = new Intent();
        // Hand the photo over to the app's plugin dispatcher
        intent.setComponent(new ComponentName(getPackageName(),
                "com.bralefen.plugin.PluginDispatchActivity"));

        intent.putExtra("type", "photo");
        intent.putExtra("photopath", photoPath);
        intent.putExtra("thumbpath", thumbPath);
        intentInfo.setInfoIntoIntent(intent);
        startActivity(intent);
    }

    /**
     * Always returns true, so callers treat the back key or tap as handled; the screen closes only
     * through the negative button, whose listener calls finish, while the positive button's
     * listener does nothing.
     */
    private boolean showDiscardDialog() {
        PublicAlertDialog dialog = new PublicAlertDialog(this);
        dialog.create();
        dialog.setTitle("提示");
        dialog.setMessage("是否放弃当前照片");
        dialog.setNegativeButton("放弃", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.setPositiveButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
        return true;
    }
    /**
     * Wires all three controls to this activity's onClick, which tells them apart by view id.
     */
    private void initView() {
        setContentView(R.layout.j);
        previewImage = findViewById(R.id.b2);;
        backButton = findViewById(R.id.k);
        publishButton =findViewById(R.id.p);
        saveTextView = findViewById(R.id.G);
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        saveTextView.setOnClickListener(this);

        previewImage.setImageBitmap(ToffeeBitmapUtils.decodeRotatedFile(imagePath));
    }

    private void readIntent(){
        Intent intent = getIntent();
        if (intent != null){
            imagePath = intent.getStringExtra("INTENT_IMG_PATH");
            intentInfo.getInfoFromIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Because showDiscardDialog returns true, super.onBackPressed is never reached here, and
        // leaving goes through the dialog.
        if(!showDiscardDialog()){
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.k){
            if(!showDiscardDialog()){
                finish();
            }
        }else if(v.getId() == R.id.p){
            // Publishing is not guarded by saved; saveImage reuses savedPath when a copy already
            // exists.
            saveAndPublish();
        }else if (v.getId() == R.id.G){
            // Guard against repeat taps: the flag is set before the IO job is queued, so a second
            // tap during the copy queues no second copy.
            if (!saved){
                saved = true;
                saveWithoutPublish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        initView();
        registerPublishReceiver();
    }


    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate; it runs before super.onDestroy.
        unregisterPublishReceiver();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
