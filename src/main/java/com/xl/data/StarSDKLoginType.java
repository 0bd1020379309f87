/*
 * Login channel identifiers stored as public static strings, each one equal to its field name.
 * LoginType_None stands for the state where the user is not logged in and no login is performed.
 */
package com.xl.data;

public class StarSDKLoginType {
	
	
    /** 未登录的状态，不做登录操作的时候
     * */
    public static String LoginType_None = "LoginType_None";


    /** 苹果登录
     * */
    public static String LoginType_AppleSign = "LoginType_AppleSign";


    /** Game Center 登录
     * */
    public static String LoginType_GameCenter = "LoginType_GameCenter";

    /** facebook 登录
     * */
    public static String LoginType_Facebook = "LoginType_Facebook";
    
    /** google 登录
     * */
    public static String LoginType_Google = "LoginType_Google";

    /** line登录
     * */
    public static String LoginType_Line = "LoginType_Line";

    /** twitter登录
     * */
    public static String LoginType_Twitter = "LoginType_Twitter";

    /** 游客登录
     * */
    public static String LoginType_Guest = "LoginType_Guest";

}
