/*
 * Provides, as a static helper, the same image choice that SplashActivity makes, for any assets
 * directory. It parses WIDTHxHEIGHT file names, measures the screen, and returns the entry with
 * the closest aspect ratio as an XMType.
 */
package com.xl.splash;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SplashData {
    /**
     * Exact ratio match wins; otherwise the smallest absolute difference wins, and earlier entries
     * win ties. It requires a non-empty list.
     */
    private static XMType findTypeByRate(ArrayList<XMType> imgType,double rate){
        XMType type = imgType.get(0);
        for(int i=0;i<imgType.size();i++) {
            XMType temp = imgType.get(i);
            if(rate == temp.rate){
                type = temp;
                break;
            }else if(Math.abs(rate - type.rate) > Math.abs(rate - temp.rate)){
                type = temp;
            }
        }
        return type;
    }
    public static XMType getFitXMType(Activity act,String dir){
        ArrayList<XMType> imgType = new ArrayList<XMType>();

        String[] strs = {};
        try {
            strs = act.getAssets().list(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        XMType type = null;
        for(int i=0;i<strs.length;i++) {
            String s = strs[i];
            if(s.isEmpty()){
                continue;
            }
            // Strips a four-character extension before splitting "WIDTHxHEIGHT" on "x".
            s = s.substring(0,strs[i].length() - 4);

            String[] wh = s.split("x");

            type = new XMType();
            type.width = Integer.parseInt(wh[0]);
            type.height = Integer.parseInt(wh[1]);
            // Example: 720x1280 gives 0.5625.
            type.rate = (double)type.width / (double)type.height;
            imgType.add(type);
        }

        Display display = act.getWindowManager().getDefaultDisplay();
        int w = 0;
        int h = 0;
        try {
            Point p = new Point();
            display.getSize(p);
            w = p.x;
            h = p.y;
        } catch (Exception ignored) {
            w = display.getWidth();
            h = display.getHeight();
        }
        double rate = (double)w/(double)h;
        String primg = dir + "/" + w + "x" + h + ".jpg";
        File file = new File(primg);

        // The relative path is checked on the filesystem. If it exists, the result is the last
        // parsed entry, or null when the directory listing was empty.
        if (!file.exists()) {
            type = findTypeByRate(imgType,rate);
        }
        return type;
    }
}
