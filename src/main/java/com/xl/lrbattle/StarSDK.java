/*
 * Base class that connects a Unity game to a channel-specific SDK and reports every result back to
 * Unity as JSON. getInstance loads a subclass by reflection, choosing it from manifest metadata.
 * Public final entry points post work to the UI thread and call protected On...Handler hooks;
 * subclasses override these and answer through the Send...Message methods, which call
 * UnitySendMessage on ObserverGameObject. The static currentActivity must be set before
 * getInstance or any other call. init must run first: pay, submitExtendData and getSkuDetails are
 * dropped until mIsInit is set, while a login made earlier is stored and replayed once init
 * succeeds.
 */
package com.xl.lrbattle;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.melvovo.starutil.StarUtil;
import com.xl.activity.UnityPlayerActivity;
import com.xl.data.StarExtendDataInfo;
import com.xl.data.StarPayInfo;
import com.xl.data.StarSDKLoginType;
import com.xl.utils.GameInterFace;
import com.xl.utils.ReqTask;
import com.xl.utils.StarUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StarSDK implements ISDK {
	    
    /**
     * Values sent in the "code" field of callbacks; LOGIN_WITHOUT_SDK is what the default login
     * hook reports.
     */
    public final static String OK = "0";
    public static final String LOGIN_WITHOUT_SDK = "-2";
	public static final String FAIL = "-1";	
	
    /**
     * Receiver of every UnitySendMessage; init replaces it with the config's "ObserverGameObject",
     * or "" if that key is absent.
     */
    public static String ObserverGameObject = "DragonStarSDK";   
    /**
     * Every method dereferences this, so the host must assign it first.
     */
    public static Activity currentActivity = null;
    
    public static String GameName = "";  
    /**
     * Replaced in init by the "Star_IP" metadata; SDKURL and NotifyURL are built from it.
     */
    public static String IP = "203.0.113.1";
    public static String SDKURL;
    public static String NotifyURL; 
    
    /**
     * Created lazily by getInstance; stays null if the reflective load fails, so the next call
     * tries again.
     */
    private static StarSDK _instance ;
	 	   
    /**
     * For a platform type of "abc", this loads com.xl.lrbattle.abc.StarSDK_abc, which needs a
     * public no-argument constructor. Load errors are only printed, and the method then returns
     * null.
     */
    public static StarSDK getInstance() {
    	if(_instance == null) {
    		String platformType = StarUtil.getObjectFromApplicationMetaData(currentActivity, "Star_PlatformType").toString();       		
    		String sdkpath = "com.xl.lrbattle."+ platformType +  ".StarSDK_" + platformType;
			try {
				_instance = (StarSDK) Class.forName(sdkpath).newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
    	}
    
        return _instance;
    }
       
	protected boolean mIsInit = false;  
	protected boolean mIsLogin = false;
	protected boolean mSandbox = false;
	/**
	 * True from a login request until SendLoginMessage runs; SendInitMessage uses it to replay a
	 * login made before init.
	 */
	private boolean callLogin = false;
		
	/**
	 * Callback run once InitSuccess has sent its message, for code that must wait until the SDK is
	 * ready.
	 */
	public interface AwakeListener {
		public void run();
	}
	
	protected List<AwakeListener> mAwakeListeners = new ArrayList<AwakeListener>();
	protected boolean mAwake = false;
	
	/**
	 * Filled by pay and read by GenOrder and subclass pay hooks; extendInfo plays the same role
	 * for submitExtendData.
	 */
	public StarPayInfo payInfo = new StarPayInfo();
	public StarExtendDataInfo extendInfo = new StarExtendDataInfo();

	/**
	 * Login type kept so the replay in SendInitMessage uses the caller's choice.
	 */
	private String type;
	
	public boolean CallLogin() {
		return callLogin;		
	} 
		
	//生成订单
	protected void GenOrder(ReqTask.Delegate d, String extra){		
		try {
			Map<String, String> args = new HashMap<String, String>();
			args.put("api", "SDK.genOrder");
			args.put("AC_ID", StarUtils.getACId(currentActivity));
			args.put("cpOrderID",payInfo.cporderid);
			args.put("amount",payInfo.price);
			args.put("subject", URLEncoder.encode(payInfo.productName.toString() ,"utf-8"));
			args.put("info",URLEncoder.encode(payInfo.productInfo.toString() ,"utf-8"));
			args.put("openid",payInfo.openid);
			args.put("extra", URLEncoder.encode(extra,"utf-8"));
			args.put("sdkVersion", SdkLoginVersion());
			args.put("device", "Android");
			ReqTask task = new ReqTask(d, args, StarSDK.SDKURL, "POST");
		    task.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	};
	 
	//初始化完成后通知游戏方初始化信息（包含当前渠道简称等）
    public void InitSuccess()
    {
    	try {
			JSONObject json = new JSONObject();
			json.put("code", OK);
			json.put("acid", StarUtils.getACId(currentActivity));			 
			json.put("isShowSDKLogin", StarUtils.isShowSDKLogin(currentActivity));
			json.put("platformType",  StarUtils.getPlatformType(currentActivity));			 
			json.put("gameName",  GameName);
			json.put("sdkVersion",  SdkLoginVersion());
			Log.e("SDK", "SendInitMessage-" + json.toString());		 
			if (UnityPlayerActivity.class.isAssignableFrom(currentActivity.getClass())) {
				UnityPlayer.UnitySendMessage(ObserverGameObject, GameInterFace.STARSDK_INIT_CALLBACK, json.toString());
			}
			// Set before the listeners run, so a listener that checks awake() already sees true.
			mAwake = true;
			for (AwakeListener l : mAwakeListeners) {
				l.run();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
    }
	     	
	@Override
	public final void init(final String config) {  
		try {  
			JSONObject json = new JSONObject(config);
			Context app = currentActivity.getApplicationContext();
			 
			IP = StarUtils.getMeta(app, "Star_IP");		    
			NotifyURL = "http://" + IP + "/auth/sdk/";
			SDKURL = "http://" + IP + "/auth/amfphp/Services/Star.php";	
			ObserverGameObject = json.optString("ObserverGameObject");		 
			GameName = StarUtils.getGameName(app);				 
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
        currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A second init skips the hook but sends InitSuccess again. InitSuccess runs right
				// after the hook, even if the hook finishes asynchronously.
				if (!mIsInit)
					OnInitHandler();
				 InitSuccess();
			}
		}); 
    } 	
	
	/**
	 * The default reports success at once; subclasses with asynchronous SDK setup call
	 * SendInitMessage themselves when they are done.
	 */
	protected void OnInitHandler() {
		SendInitMessage(OK);
	}
	     
    /**
     * The check is by reference, so only the OK constant itself marks init as done. A pending
     * login is replayed from here with the stored type.
     */
    public void SendInitMessage(String code)
    {
        if (code == OK)
        {
            mIsInit = true;
            if (callLogin)  {
            	login(type);
            }
        }          
    }
 
	@Override 
	public final void login() {
       login(StarSDKLoginType.LoginType_None); 
    }  
     
    @Override
    public final void login(String type) {
    	this.type = type;
    	callLogin = true;
    	if (mIsInit) {
	        Log.d("starsdk", "login:" + type);
	        currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OnLoginHandlerByType(type);
				}
			});	        
    	}
    }
 
    /**
     * The default reports a login without a channel SDK, with an empty uid and session key.
     */
    protected void OnLoginHandlerByType(String type) {
        SendLoginMessage(LOGIN_WITHOUT_SDK, "", "", "");
    }
    
    public void SendLoginMessage(String code, String uid, String sessionKey, String msg)
    {
    	SendLoginMessage(code,uid,sessionKey,msg,false);
    }
    
    /**
     * Any result clears the pending login, while mIsLogin becomes true only for "0". On success,
     * uid and sessionkey are sent; otherwise msg is sent if it is non-null. isBind is always
     * included.
     */
    public void SendLoginMessage(String code, String uid, String sessionKey, String msg, boolean isBind)
    {
        Log.e("SDK", "SendLoginMessage-" + code + " " + uid + " " + msg);
        mIsLogin = code.equals(OK);
        callLogin = false;        
        JSONObject json = new JSONObject();
        try {
			json.put("code", code);
			json.put("isBind", isBind);
			if (code.equals(OK)) {
				json.put("uid", uid);
				json.put("sessionkey", sessionKey);
			} else if (msg != null) {					
				json.put("msg", msg);
			}
			if (UnityPlayerActivity.class.isAssignableFrom(currentActivity.getClass())) {
				UnityPlayer.UnitySendMessage(ObserverGameObject, GameInterFace.STARSDK_LOGIN_CALLBACK, json.toString());
			}
			
		}
        catch (JSONException e) {
			e.printStackTrace();
		}
    }
 
    public boolean isLogin(){
    	return mIsLogin;
    }

	protected boolean OnIsLoginHandler() {
		return mIsLogin;
	}

	@Override
	public final void showFloatView() {
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnShowFloatViewHandler();
			}
		});		
	}
 	 	
	@Override
	public final void hideFloatView() {
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnHideFloatViewHandler();
			}
		});
	}
	
	protected void OnHideFloatViewHandler() {
		
	}
 	 
	protected void OnShowFloatViewHandler() {
		
	}
 	 
	@Override
	public final void logout() {
		Log.d("starsdk", "logout");
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnLogoutHandler();
			}
		});	  
	}		 
 
	/**
	 * The default reports a successful logout right away.
	 */
	protected void OnLogoutHandler() {
		SendLogoutMessage(OK);
	}
	
    public void SendLogoutMessage(String code)
    {
        Log.e("SDK", "SendLogoutMessage-" + code);
        // Only a success code clears the login flag; failure codes keep the current state.
        if (code.equals(OK)) {
        	mIsLogin = false;
        }
        
        try {		
			 JSONObject json = new JSONObject().put("code", code); 			 
			if (UnityPlayerActivity.class.isAssignableFrom(currentActivity.getClass())) {
				UnityPlayer.UnitySendMessage(ObserverGameObject, GameInterFace.STARSDK_LOGOUT_CALLBACK, json.toString());
			}
		}
        catch (JSONException e) {
			e.printStackTrace();
		}
        
    }
 	
	@Override
	public final void pay(final String payJson) {
		if(mIsInit) {
			try {
				payInfo.SetData(new JSONObject(payJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}			
	        currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OnPayHandler();
				}
			});	  	   	      	             	        	        
		}
	}
	
	/**
	 * msg is left out when null.
	 */
	public void SendPayMessage(String code, String msg) {
        Log.e("SDK", "SendPayMessage-" + code + " " + msg);      
		try {
			JSONObject json = new JSONObject();
			 json.put("code", code);      
			 if (msg != null) {										
				 json.put("msg", msg);
			 }					
			 if (UnityPlayerActivity.class.isAssignableFrom(currentActivity.getClass())) {
				 UnityPlayer.UnitySendMessage(ObserverGameObject, GameInterFace.STARSDK_PAY_CALLBACK, json.toString());
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Empty by default, so Unity gets no pay callback unless a subclass calls SendPayMessage.
	 */
	protected void OnPayHandler()
	{
	}
	 
	@Override
	public final void submitExtendData(final String extendJson) {
		Log.d("starsdk-submitExtendData", extendJson);
		if(mIsInit) {	 
			try {
				extendInfo.SetData(new JSONObject(extendJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}			
	        currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OnSubmitExtendDataHandler();
				}
			});	  	   	      	             	        	        
		}
	} 

	protected void OnSubmitExtendDataHandler() {
		
	}

	@Override
	public final void showExitDialog() {
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnShowExitDialogHandler();
			}
		});	
	} 
	
    public void SendDoExitMessage()
    {
        Log.e("SDK", "SendDoExitMessage-");
        if (UnityPlayerActivity.class.isAssignableFrom(currentActivity.getClass())) {
			UnityPlayer.UnitySendMessage(ObserverGameObject, GameInterFace.STARSDK_DOEXIT_CALLBACK, "");
		}
    }    
        
    protected void OnShowExitDialogHandler() {
		
	}
	 
	/**
	 * Nothing in this class sets mSandbox, so it stays false unless a subclass changes it.
	 */
	public boolean sandbox() {		 
		return mSandbox;
	}
	
	public boolean isInit() {
		return mIsInit;
	}
	  					      
	  /**
	   * Runs without an init check; the hook is expected to answer through SendCheckOrderMessage.
	   */
	  public final void checkOrderSuccess() {
		  System.out.println("starsdk-checkOrderSuccess");
		  currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnCheckOrderSuccessHandler();
			}
		  });	  	   	      	             	        	        
	  }
	     
	protected void OnCheckOrderSuccessHandler() {
		 
	}
	
	 public void SendCheckOrderMessage(String code)
     {
         Log.e("SDK", "SendCheckOrderMessage-");
         try {		
			 JSONObject json = new JSONObject().put("code", code); 			 
			if (UnityPlayerActivity.class.isAssignableFrom(currentActivity.getClass())) {
				UnityPlayer.UnitySendMessage(ObserverGameObject, GameInterFace.STARSDK_CHECKORDER_CALLBACK, json.toString());
			}
		}
        catch (JSONException e) {
			e.printStackTrace();
		}


     }
	 
	 public String getNotifyURL(String type) {		
		 String s =  NotifyURL + StarUtils.getPlatformType(currentActivity)+ '/' +  StarUtils.getACId(currentActivity) + '/' + type + '/' + SdkPayVersion();		 
		 return s;
	 }
	   	 
	 @Override
	 public final void getSkuDetails(final String skuids) {
		if(mIsInit) {	 
			Log.d("starsdk-getSkuDetails", skuids);
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OnGetSkuDetailsHandler(skuids.split(","));
				}
			});			
		}		
	}

	/**
	 * The default replies OK with no details.
	 */
	protected void OnGetSkuDetailsHandler(String[] donate_items) {
		SendSkuDetailsMessage(OK,null);
	}	
	
    public void SendSkuDetailsMessage(String code, List<JSONObject> details)
    {
        Log.e("SDK", "SendSkuDetailsMessage-" + details);
        try {		
			 JSONObject json = new JSONObject();
			 json.put("code", code);
			 // org.json removes a key whose value is null, so the default reply carries only
			 // "code".
			 json.put("details", details);
			 if (UnityPlayerActivity.class.isAssignableFrom(currentActivity.getClass())) {
				 UnityPlayer.UnitySendMessage(ObserverGameObject, GameInterFace.STARSDK_SKUDETAILS_CALLBACK, json.toString());
			 }
		}
        catch (JSONException e) {
			e.printStackTrace();
		}		
    }
	       
	/**
	 * A generic passthrough keyed by type, with no init check; the default hook ignores it.
	 */
	public final void excuteOther(final String type, final String jsonValue) {	 		 
        currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnExcuteOtherHandler(type, jsonValue);
			}
		});	 
	}
    
    protected void OnExcuteOtherHandler(String type,String jsonValue) {
    	 
	};
	
	/**
	 * Sent in GenOrder and InitSuccess, while the pay version ends the notify URL; subclasses may
	 * override either.
	 */
	public String SdkLoginVersion(){
		return "v1";
	}
	
	public String SdkPayVersion(){
		return "v1";
	}
	
	/**
	 * Unlike most entry points, this runs on the calling thread.
	 */
	public final String getSubChannelId() {		 
		return OnGetSubChannelIdHandler();	 
	}
	
	protected String OnGetSubChannelIdHandler(){
		return "";
	}
	
	public boolean awake() {
		return mAwake;
	}
	
	/**
	 * A listener added after InitSuccess has run is never called, so callers should check awake()
	 * first.
	 */
	public void addAwakeListener(AwakeListener l) {
		mAwakeListeners.add(l);
	}
	
	public void removeAwakeListener(AwakeListener l) {
		for (AwakeListener t : mAwakeListeners) {
			if (t == l) {
				// Leaving the loop right after remove avoids continuing to iterate a list that was
				// just changed. Only the first identical instance is removed.
				mAwakeListeners.remove(t);
				break;
			}
		}
	}
}
