package com.dalvalor.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the short-video camera screen (not in this build: its recorder needs the camera
 * device): the preview reopens it to shoot a draft again; it shows that the camera is not
 * available here and goes back on back.
 */
public class ToffeeCameraActivity extends ToffeeBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("No camera in this build");
        setContentView(text);
    }
}
