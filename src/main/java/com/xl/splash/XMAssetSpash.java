/*
 * Implements a splash whose image comes from an asset path. The image is decoded once,
 * synchronously, on the calling thread. The callback then tells XMBaseImageSplash.play whether to
 * animate or skip.
 */
package com.xl.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class XMAssetSpash extends XMBaseImageSplash{
    private String assetPath;
    public XMAssetSpash(View layout,ImageView imageView,String path){
        super(layout,imageView);
        assetPath = path;
    }

    @Override
    public void loadImage(final Activity activity,final LoadSplashCallback callback) {
        // A second play reuses the bitmap already set on the view.
        if(mIsLoadImage){
            callback.onLoadSuccess();
            return;
        }

        // try-with-resources closes the stream. decodeStream returns null for undecodable data,
        // and that case is still reported as success.
        try (InputStream in = activity.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            mIsLoadImage = true;
            imageView.setImageBitmap(bitmap);
            callback.onLoadSuccess();
            System.out.println("========doInBackground==============" + bitmap);
        } catch (IOException e) {
            Log.e("xm", "load asset splash failed : " + assetPath, e);
            callback.onLoadFailed();
        }
    }
}
