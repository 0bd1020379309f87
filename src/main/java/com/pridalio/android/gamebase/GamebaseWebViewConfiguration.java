/*
 * Holds immutable appearance settings for the SDK's web view. The nested Builder keeps mutable
 * defaults, and each setter returns the builder for chaining. build copies every field into a new
 * configuration object that exposes them through getters. The same builder can be changed and
 * built again without affecting configurations already built.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Utility;

public class GamebaseWebViewConfiguration {
    private final int mStyle;
    private final int mScreenOrientation;
    private final int mBackgroundColor;
    private final int mNavigationBarColor;
    private final boolean mBackButtonVisible;
    private final int mNavigationBarHeight;
    private final String mTitleText;
    /**
     * Drawable resource ids; both are 0 unless a builder setter supplies an id.
     */
    @DrawableRes
    private final int mBackButtonImageResource;
    @DrawableRes
    private final int mCloseButtonImageResource;

    /**
     * All values are copied from the builder at construction, and no reference to the builder is
     * kept.
     */
    private GamebaseWebViewConfiguration(@NonNull Builder builder) {
        mStyle = builder.mStyle;
        mScreenOrientation = builder.mScreenOrientation;
        mBackgroundColor = builder.mBackgroundColor;
        mNavigationBarColor = builder.mNavigationBarColor;
        mBackButtonVisible = builder.mBackButtonVisible;
        mNavigationBarHeight = builder.mNavigationBarHeight;
        mTitleText = builder.mTitleText;
        mBackButtonImageResource = builder.mBackButtonImageResource;
        mCloseButtonImageResource = builder.mCloseButtonImageResource;
    }

    @DrawableRes
    public int getBackButtonImageResource() {
        return mBackButtonImageResource;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @DrawableRes
    public int getCloseButtonImageResource() {
        return mCloseButtonImageResource;
    }

    public int getNavigationBarColor() {
        return mNavigationBarColor;
    }

    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    public int getStyle() {
        return mStyle;
    }

    public String getTitleText() {
        return mTitleText;
    }

    public boolean isBackButtonVisible() {
        return mBackButtonVisible;
    }

    public static class Builder {
        /**
         * Defaults: style and orientation 0, white background and navigation bar, back button
         * visible, navigation bar height -1, no title, and 0 for both image ids.
         */
        private int mStyle = 0;
        private int mScreenOrientation = 0;
        /**
         * Colors are ARGB ints as used by android.graphics.Color.
         */
        private int mBackgroundColor = Color.WHITE;
        private int mNavigationBarColor = Color.WHITE;
        private boolean mBackButtonVisible = true;
        private int mNavigationBarHeight = -1;
        private String mTitleText = null;
        @DrawableRes
        private int mBackButtonImageResource = 0;
        @DrawableRes
        private int mCloseButtonImageResource = 0;

        /**
         * Can be called repeatedly, and each call returns an independent snapshot of the current
         * builder values.
         */
        public GamebaseWebViewConfiguration build() {
            return new GamebaseWebViewConfiguration(this);
        }

        public Builder setStyle(int style) {
            mStyle = style;
            return this;
        }

        public Builder setScreenOrientation(int screenOrientation) {
            mScreenOrientation = screenOrientation;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        public Builder setTitleText(String titleText) {
            mTitleText = titleText;
            return this;
        }

        public Builder setBackButtonVisible(boolean backButtonVisible) {
            mBackButtonVisible = backButtonVisible;
            return this;
        }

        public Builder setBackButtonImageResource(@DrawableRes int resId) {
            mBackButtonImageResource = resId;
            return this;
        }

        /**
         * Looks up the drawable by name in the context's resources through Utility.getResourceId.
         * The result replaces any id set earlier through the int overload.
         */
        public Builder setBackButtonImageResource(@NonNull Context context, @NonNull String resourceName) {
            mBackButtonImageResource = Utility.getResourceId(context, resourceName, "drawable");
            return this;
        }

        public Builder setCloseButtonImageResource(@DrawableRes int resId) {
            mCloseButtonImageResource = resId;
            return this;
        }

        /**
         * Uses the same by-name drawable lookup as the back button overload; the result replaces
         * any id set earlier.
         */
        public Builder setCloseButtonImageResource(@NonNull Context context, @NonNull String resourceName) {
            mCloseButtonImageResource = Utility.getResourceId(context, resourceName, "drawable");
            return this;
        }

        public Builder setNavigationBarColor(int color) {
            mNavigationBarColor = color;
            return this;
        }

        /**
         * Replaces the -1 default.
         */
        public Builder setNavigationBarHeight(int navigationBarHeight) {
            mNavigationBarHeight = navigationBarHeight;
            return this;
        }
    }
}
