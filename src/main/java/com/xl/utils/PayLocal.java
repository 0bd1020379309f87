package com.xl.utils;

import android.content.Context;
import android.util.Log;

import com.xl.lrbattle.StarSDK;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders on their way to the store: each is kept in a local file under its game order id, and the
 * game's server is asked for the order (SDK.genOrder); the delegate gets the server's reply, which
 * holds "payid" when the order was made.
 */
public class PayLocal {
    public static class SaveLocalData {
        public String acid;
        public String cporderid;
        public String price;
        public String fpid;
        public String openid;
        public String storeFpid;
    }

    public static void saveFile(Context context, SaveLocalData data, ReqTask.Delegate delegate) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("api", "SDK.genOrder");
        args.put("AC_ID", data.acid);
        args.put("cpOrderID", data.cporderid);
        args.put("amount", data.price);
        args.put("fpid", data.fpid);
        args.put("storeFpid", data.storeFpid);
        args.put("openid", data.openid);
        args.put("sdkVersion", StarSDK.getInstance().SdkLoginVersion());
        args.put("device", "Android");
        try {
            File dir = new File(context.getFilesDir(), "paylocal");
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, data.cporderid + ".json"));
            out.write(new JSONObject(args).toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Log.e("PayLocal", "saveFile " + data.cporderid, e);
        }
        new ReqTask(delegate, args, StarSDK.SDKURL, "POST").execute();
    }
}
