/*
 * Each value is the method name that is passed to UnitySendMessage. It must match a method on the
 * C# observer exactly, or that reply reaches nothing.
 */
package com.xl.utils;

/**
 * The methods of the game's observer GameObject (C# side) that UnitySendMessage calls.
 */
public class GameInterFace {
    public static final String STARSDK_INIT_CALLBACK = "InitCallback";
    public static final String STARSDK_LOGIN_CALLBACK = "LoginCallback";
    public static final String STARSDK_LOGOUT_CALLBACK = "LogoutCallback";
    public static final String STARSDK_PAY_CALLBACK = "PayCallback";
    public static final String STARSDK_DOEXIT_CALLBACK = "DoExitCallback";
    public static final String STARSDK_CHECKORDER_CALLBACK = "CheckOrderCallback";
    public static final String STARSDK_SKUDETAILS_CALLBACK = "SkuDetailsCallback";
}
