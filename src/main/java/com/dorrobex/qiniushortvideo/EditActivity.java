/*
 * Shows the video editing screen by inflating editvideo_layout; it keeps no state of its own.
 */
package com.dorrobex.qiniushortvideo;

import android.app.Activity;
import android.os.Bundle;

/**
 *  视频编辑界面
 */
public class EditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editvideo_layout);
    }
}
