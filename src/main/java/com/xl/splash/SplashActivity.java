/*
 * Shows one full-screen splash image from the assets folder "splash", whose file names encode
 * WIDTHxHEIGHT. onCreate parses those names, picks the image whose aspect ratio is closest to the
 * screen's, and wraps it in an XMAssetSpash inside a one-item XMSplashSequence. onResume plays
 * that sequence. When it finishes, the activity starts an intent whose action comes from manifest
 * meta-data, then finishes itself.
 */
package com.xl.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SplashActivity extends Activity {
    private RelativeLayout layout;
    private ImageView imageView;
    /**
     * Filled in onCreate and played in onResume, so play runs again on every resume.
     */
    private XMSplashSequence sequence = new XMSplashSequence();

    /**
     * Sizes parsed from the asset file names; findTypeByRate requires it to be non-empty.
     */
    private ArrayList<XMType> imgType = new ArrayList<XMType>();

    /**
     * Returns an exact ratio match at once, otherwise the entry nearest by absolute difference.
     * The strict > keeps the earlier entry on ties. Example for a screen ratio of 0.5625: 480x800
     * (0.6, diff 0.0375) beats 768x1024 (0.75, diff 0.1875). With an empty list, get(0) throws
     * IndexOutOfBoundsException.
     */
    private XMType findTypeByRate(double rate) {
        XMType type = imgType.get(0);
        for (int i = 0; i < imgType.size(); i++) {
            XMType temp = imgType.get(i);
            if (rate == temp.rate) {
                type = temp;
                break;
            } else if (Math.abs(rate - type.rate) > Math.abs(rate - temp.rate)) {
                type = temp;
            }
        }
        return type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.TRANSPARENT);
        // Starts hidden; playSplash makes it visible when the animation starts.
        layout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        imageView = new android.widget.ImageView(this);
        // FIT_XY stretches the bitmap to the full screen, so picking the closest ratio keeps
        // distortion small.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams Imgparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(imageView, Imgparam);

        // Stays an empty array if listing fails, which leaves imgType empty.
        String[] strs = {};
        try {
            strs = this.getAssets().list("splash");
        } catch (IOException e) {
            e.printStackTrace();
        }
        XMType type = null;
        for (int i = 0; i < strs.length; i++) {
            String s = strs[i];
            Log.e("bbbbbbbbbb", "|" + s + "|");
            if (s.isEmpty()) {
                continue;
            }
            // Drops the last four characters, assuming a ".jpg" extension: "1080x1920.jpg" becomes
            // "1080x1920", which splits into 1080 and 1920. Names in any other form throw while
            // parsing.
            s = s.substring(0, strs[i].length() - 4);

            String[] wh = s.split("x");

            type = new XMType();
            type.width = Integer.parseInt(wh[0]);
            type.height = Integer.parseInt(wh[1]);
            // The cast avoids integer division: 1080/1920 gives 0.5625 rather than 0.
            type.rate = (type.width / (double) type.height);
            imgType.add(type);
        }

        Display display = getWindowManager().getDefaultDisplay();
        int w = 0;
        int h = 0;
        // getSize is tried first; the older getWidth/getHeight are used only if it throws.
        try {
            Point p = new Point();
            display.getSize(p);
            w = p.x;
            h = p.y;
        } catch (Exception ignored) {
            w = display.getWidth();
            h = display.getHeight();
        }
        System.out.println("========H===1111111===========" + h);
        System.out.println("========W====111111111==========" + w);
        double rate = w / (double) h;
        String primg = "splash" + "/" + w + "x" + h + ".jpg";
        File file = new File(primg);

        // java.io.File checks a relative filesystem path here, not an asset. When that file is
        // absent, the nearest-ratio entry is chosen; otherwise type keeps the last parsed entry.
        if (!file.exists()) {
            type = findTypeByRate(rate);
        }
        System.out.println("========H====2222222==========" + type.height);
        System.out.println("========W=====2222222=========" + type.width);
        // The asset path is rebuilt from the chosen dimensions, so it only resolves if the
        // original name was exactly WIDTHxHEIGHT.jpg.
        sequence.addSplash(new XMAssetSpash(layout, imageView, "splash" + "/"
                + type.width + "x" + type.height + ".jpg"));

        setContentView(layout, layparam);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("xm", "onresume");
        sequence.play(this, new XMSplashListener() {
            @Override
            public void onFinish() {

                PackageManager pkInfo = getPackageManager();
                ActivityInfo info = null;
                try {
                    info = pkInfo.getActivityInfo(getComponentName(),
                            PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {

                    e.printStackTrace();
                }
                // Default action, used when the activity info or its meta-data cannot be read.
                // Otherwise the manifest meta-data "StartActivityAction" supplies it.
                String action = "com.xl.splash.OVER";
                // A readable meta-data bundle replaces the default with the value of
                // "StartActivityAction".
                if (info != null && info.metaData != null) {
                    action = info.metaData.getString("StartActivityAction");
                }

                Intent intent = new Intent(action);
                SplashActivity.this.startActivity(intent);
                // Finishing removes the splash from the back stack, so Back does not return to it.
                SplashActivity.this.finish();
            }
        });
    }
}
