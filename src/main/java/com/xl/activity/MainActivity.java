/*
 * Launch-time activity that prepares global state before handing over to the next activity. On
 * create it stores itself as StarSDK.currentActivity and loads a per-platform lifecycle delegate
 * by reflection. When the delegate exists, it forwards the create, destroy and new-intent events
 * to it. It then requests the runtime permissions listed in the manifest meta-data. Once they are
 * granted, or when none are requested, initUnity starts the next activity and finishes this one.
 */
package com.xl.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;

import com.melvovo.starutil.StarUtil;
import com.xl.lrbattle.ILauncherLifeCycle;
import com.xl.lrbattle.StarSDK;
import com.xl.permission.Action;
import com.xl.permission.AndPermission;
import com.xl.permission.Rationale;
import com.xl.permission.Request;
import com.xl.permission.def.DefaultPermissionSetting;
import com.xl.permission.def.DefaultRationale;
import com.xl.utils.StarUtils;

import java.util.List;

/**
 * @Description: Unity堆栈最低的activity,用来拓展其他全局操作
 * 
 */
public class MainActivity extends Activity {

    /**
     * The delegate is cached statically. It stays null when no class could be loaded, so each
     * getInstance call tries again.
     */
    private static ILauncherLifeCycle _instance = null;
    /**
     * Holds the intent from the most recent onCreate, for other code to read.
     */
    public static Intent             MainIntent = null;

    /**
     * 获取当前平台的启动生命周期接口实例
     */
    public static ILauncherLifeCycle getInstance() {
		if (_instance == null) {
			try {
				// The class name is built from the Star_PlatformType meta-data, so the value "abc"
				// gives com.xl.lrbattle.abc.LauncherLifeCycle. Because it reads
				// StarSDK.currentActivity, that field must be set first. Any failure, including
				// missing meta-data, is swallowed.
				_instance = (ILauncherLifeCycle) Class.forName(new StringBuilder("com.xl.lrbattle.")
																					.append(StarUtil.getObjectFromApplicationMetaData(StarSDK.currentActivity, "Star_PlatformType").toString())
				 							                        				.append(".LauncherLifeCycle").toString())
						                        .newInstance();
			} catch (Exception e) {
				// 平台未提供实现时忽略
			}
		}
		return _instance;
	}

    private String unityActivityName = "com.xl.activity.UnityPlayerActivity";
    private DefaultPermissionSetting mSetting;
    private Rationale mRationale;
    private Request req;
    private boolean isRequestPermission = false;

    /**
     * 
     * 申请权限
     * 
     * @param permissions
     * @param options
     *            app内对话框打开后，提示文本信息
     */
    private void requestPermission(String[] permissions, String[] options) {

        // Set before the request starts, so onCreate skips its direct initUnity call and waits for
        // the grant callback instead.
        isRequestPermission = true;

        req = AndPermission.with(this).permission(permissions)
                .permissionOption(options).rationale(mRationale)
                .setFirstShowRotionale(true);

        req.onGranted(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                MainActivity.this.initUnity();
            }
        });

        req.onDenied(new Action() {
            @Override
            public void onAction(@NonNull List<String> permissions) {
                // A permanent denial opens the settings prompt. Any other denial restarts the same
                // request, so the dialog repeats until the permissions are granted or permanently
                // denied.
                if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this,
                        permissions)) {
                    // 权限被永久拒绝，引导用户去设置页开启
                    mSetting.showSetting(permissions);
                    return;
                } else {
                    req.start();
                }
            }
        });

        req.start();
    }

	private void start() {
		// When there is no next intent, this activity stays open.
		Intent next = StarUtils.GetNextActivityIntent(this);
		if (next != null) {
			startActivity(next);
			this.finish();
		}
	}

    /**
     * 申请权限（如果在manifest的meta-data中配置需要申请权限即开始申请）
     */
    protected void checkRpermission() {
        StarUtils.getObjectFromApplicationMetaData(this,
                "unityplayer.SkipPermissionsDialog");

        // 权限列表
        Object permissionKey = StarUtils.getObjectFromApplicationMetaData(
                this, "request_permission");

        // 选项列表
        Object permissionOptionlist = StarUtils
                .getObjectFromApplicationMetaData(this,
                        "request_permissions_option");

        // Runtime requests apply only from API 23. On older devices, or without request_permission
        // meta-data, nothing is requested and isRequestPermission stays false.
        if (Build.VERSION.SDK_INT >= 23 && permissionKey != null) {
            // 当需要处理权限申请时，初始化申请
            String[] permissions = permissionKey.toString().split(",");

            String[] options = null;
            if (permissionOptionlist != null) {
                options = permissionOptionlist.toString().split(",");
            }
            requestPermission(permissions, options);
        }
    }

    /**
     * 
     * 初始化Unity逻辑
     * 
     */
    protected void initUnity() {
		start();
    }

    /**
     * 
     * 从权限设置页返回的回调
     * 
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Code 101 is handled as the return from the settings page. Unity starts if nothing is
        // still denied; otherwise the request is made again.
        case 101:
            if (req.getDeniedPermissions().size() == 0) {
                initUnity();
            } else {
                if (req != null) {
                    req.start();
                }
            }

            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	System.out.println("StarSDK:onCreate");
    	StarUtils.curActivityAction = "";
    	
    	// Must be set before getInstance, which reads currentActivity to look up the platform
    	// meta-data.
    	StarSDK.currentActivity = this;
    	MainIntent = getIntent();
    	
    	_instance = getInstance();
        if (_instance != null)
        	_instance.onCreate(savedInstanceState);
    	
        // Window features must be requested before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        

        // Setup unity window
        getWindow().setFormat(PixelFormat.RGBX_8888);
        
        mRationale = new DefaultRationale(this);
        mSetting = new DefaultPermissionSetting(this);

        // This has to run before the check below because it may set isRequestPermission, in which
        // case initUnity waits for the grant callback.
        checkRpermission();
        if (!this.isRequestPermission)
        {
        	initUnity();
        }
		
    }
    
    @Override
    public void onDestroy() 
    {
    	super.onDestroy();
    	if (_instance != null)
    		_instance.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (_instance != null)
        	_instance.onNewIntent(intent);
    }
 
}
