package com.renvoza.edjingexpert.utils.ffmpeg;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen of the settings' audio decoder entry. This build ships no FFmpeg decoder to load, and the
 * screen says so.
 */
public class FFmpegLoaderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("FFmpeg is not available in this build.");
        setContentView(message);
    }
}
