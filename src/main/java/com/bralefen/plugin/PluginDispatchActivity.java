package com.bralefen.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bralefen.picturecreate.NinePhotosPublishActivity;
import com.bralefen.screenrecorder.VideoUploadActivity;
import com.bralefen.screenrecorder.VideoUploadData;

import java.util.ArrayList;

/**
 * Takes what the short-video plugin's screens hand back to the app by "type" and opens the app's
 * own publish screen for it: a finished video ("plugin_video") goes to the video upload page,
 * which uploads it at once as the user's video post; a photo ("photo") goes to the photo post page
 * as a camera shot. This screen shows nothing and closes.
 */
public class PluginDispatchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        if (TextUtils.equals(type, "plugin_video")) {
            // The plugin puts the video to publish in "save_path" and its shape in "mode".
            VideoUploadData data = VideoUploadData.create(VideoUploadData.MODE_VIDEO_LOCAL)
                    .setVideo(intent.getStringExtra("save_path"))
                    .setCover(intent.getStringExtra("thumbpath"))
                    .setTitle(intent.getStringExtra("title"))
                    .setLabels(intent.getStringArrayListExtra("labels"))
                    .setWidth(intent.getIntExtra("pic_width", 0))
                    .setHeight(intent.getIntExtra("pic_height", 0))
                    .setDuration(intent.getLongExtra("duration", 0))
                    .setAutoSave(intent.getBooleanExtra("auto_save", false))
                    .setVideoShape(intent.getIntExtra("mode", 0))
                    .setSource(intent.getStringExtra("source"));
            Intent upload = new Intent(this, VideoUploadActivity.class);
            upload.putExtra("upload_data", data);
            upload.putExtra("should_compose", false);
            startActivity(upload);
        } else if (TextUtils.equals(type, "photo")) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(intent.getStringExtra("photopath"));
            Intent publish = new Intent(this, NinePhotosPublishActivity.class);
            publish.putExtra("from_type", "from_hj_camera");
            publish.putStringArrayListExtra("pending_publish", paths);
            startActivity(publish);
        }
        finish();
    }
}
