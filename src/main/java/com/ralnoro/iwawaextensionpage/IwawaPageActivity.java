/*
 * Shows a page whose bottom panel and two buttons are sized from the screen's pixel dimensions,
 * measured once in onCreate. Both buttons report to one click listener: one closes the page, the
 * other opens a store details URL built from a fixed prefix and package id.
 */
package com.ralnoro.iwawaextensionpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

@SuppressLint("NewApi") public class IwawaPageActivity extends Activity implements View.OnClickListener {

    private Button mBtnClose;
    private Button mBtnDownload;
    private LinearLayout mLlyBottom;
    private ImageView mIvIwawa;
    /**
     * Screen size in pixels, set once in onCreate and used only there to derive layout sizes.
     */
    private int mHeight;
    private int mWidth;
    public static final String installUrlPrefix = "https://play.google.com/store/apps/details?id=";
    public static final String iWawaPackage = "com.ralnoro.iwawa.iwawahome";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Older platforms read the pixel size through DisplayMetrics instead of Display.getSize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mHeight = dm.heightPixels;
            mWidth = dm.widthPixels;
        } else {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getSize(point);
            mHeight = point.y;
            mWidth = point.x;
        }
        mLlyBottom = (LinearLayout) findViewById(R.id.bottom_layout);
        mBtnClose = (Button) findViewById(R.id.close);
        mBtnDownload = (Button) findViewById(R.id.download);
        mIvIwawa = (ImageView) findViewById(R.id.iwawaicon);
        mBtnDownload.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        // The casts assume these views sit directly inside a RelativeLayout; on a 1920-pixel-tall
        // screen the bottom panel gets 960 pixels.
        RelativeLayout.LayoutParams lpBottom = (RelativeLayout.LayoutParams) mLlyBottom.getLayoutParams();
        lpBottom.height = mHeight / 2;

        RelativeLayout.LayoutParams lpClose = (RelativeLayout.LayoutParams) mBtnClose.getLayoutParams();
        // On a 1080-pixel-wide screen integer division gives a 27-pixel margin here, and the
        // download button gets 10 pixels of side padding.
        lpClose.rightMargin = mWidth / 40;
        RelativeLayout.LayoutParams lpDownload = (RelativeLayout.LayoutParams) mBtnDownload.getLayoutParams();
        lpDownload.rightMargin = mWidth / 40;
        mBtnDownload.setPadding(mWidth / 100, 0, mWidth / 100, 0);
    }

    @Override
    public void onClick(View v) {
        // Identity decides which button fired; clicks from any other view do nothing.
        if (v.equals(mBtnClose)) {
            finish();
        } else if (v.equals(mBtnDownload)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // startActivity throws ActivityNotFoundException if no installed app handles
            // ACTION_VIEW for this URL.
            Uri uri = Uri.parse(installUrlPrefix + iWawaPackage);
            intent.setData(uri);
            startActivity(intent);
        }

    }
}
