/*
 * Shows one picture as the whole screen: an ImageView built in code becomes the content view, and
 * the shared Picasso loads the file named by the "filepath" extra, scaled to fit inside the view.
 */
package com.midatec.duplicate_finder.activity;

import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the picture at the extra "filepath".
 */
public class ImageViewerActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        MyApplication.picasso.load(new File(getIntent().getStringExtra("filepath"))).fit().centerInside()
                .into(imageView);
    }
}
