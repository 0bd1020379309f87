package com.pridalio.android.gamebase.ui;

/**
 * Which SDK popups show. enablePopup turns them all on; each other flag then keeps or drops its
 * own popup.
 */
public final class UIPopupConfiguration {
    public boolean enablePopup = false;
    public boolean enableBanPopup = true;
    public boolean enableLaunchingStatusPopup = true;
}
