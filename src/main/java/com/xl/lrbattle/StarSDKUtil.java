/*
 * Static entry points that each forward to the same method on StarSDK.getInstance(), so callers
 * need no SDK object. StarSDK.currentActivity must be set before the first call, because
 * getInstance reads it. If the reflective load fails, getInstance returns null and these calls
 * throw.
 */
package com.xl.lrbattle;

import com.xl.data.StarSDKLoginType;

public class StarSDKUtil {
	 public static void login(){
	    	// Calls login(type) directly with LoginType_None, which is what the SDK's no-argument
	    	// login does.
	    	StarSDK.getInstance().login(StarSDKLoginType.LoginType_None);
	    } 
	 
	 public static void login(String type){
	    	StarSDK.getInstance().login(type);
	    } 
	 
	 public static void logout() {
        StarSDK.getInstance().logout();		 
	}		 
 	
    public static void showFloatView()
    {
    	StarSDK.getInstance().showFloatView();                    
    }
	
 
	public static void hideFloatView()
	{			  
		StarSDK.getInstance().hideFloatView();			            
	}
		
	  public static void showExitDialog()
      {
		  StarSDK.getInstance().showExitDialog();      
      }
 
		 
	  /**
	   * @param extendData 应用方拓展数据
	   */
	public static void submitExtendData(final String extendData) {		 
		 // The data is dropped unless init has already completed.
		 StarSDK.getInstance().submitExtendData(extendData);
	}
	  
	 
	public static void excuteOther(final String type, final String jsonValue) {	 		 
       StarSDK.getInstance().excuteOther(type, jsonValue);
	}
		
	public static String getSubChannelId() {		 
		return StarSDK.getInstance().getSubChannelId();	 
	}
		
	public static void init(final String config) {  
		// Must come before pay, submitExtendData and getSkuDetails, which do nothing until init
		// completes.
		StarSDK.getInstance().init(config);		
    } 
		 
	
	public static void pay(final String payJson) {      
		StarSDK.getInstance().pay(payJson);      
	}	
	  				      
	public static void checkOrderSuccess() {		  
		StarSDK.getInstance().checkOrderSuccess();		  	  	   	      	             	        	        
	}
		
	public static void getSkuDetails(final String skuids) {      
		StarSDK.getInstance().getSkuDetails(skuids);       
	}
}
