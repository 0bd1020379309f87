/*
 * Sets Gamebase configuration from application meta-data before initializing it, and creates and
 * binds the AU store helper when AU_open is on. It also forwards activity results to Gamebase and
 * unbinds the helper on destroy.
 */
package com.xl.lrbattle.gamebase;

import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.Gamebase;
import com.xl.utils.StarUtils;

public class UnityPlayerActivity extends com.xl.activity.UnityPlayerActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// DEBUG_MODE, APP_ID and APP_VERSION are all assigned before GamebaseManager.initialize is
		// called.
		GamebaseManager.DEBUG_MODE=StarUtils.getObjectFromApplicationMetaData(this, "DEBUG_MODE").toString().equals("1");
		GamebaseManager.APP_ID=StarUtils.getObjectFromApplicationMetaData(this, "AppId").toString();
		GamebaseManager.APP_VERSION=StarUtils.getObjectFromApplicationMetaData(this, "AppVersion").toString();
		GamebaseManager.initialize(this);

		if(StarSDK_gamebase.AU_open()){
			// The public key is set before the helper is created and bound. StarSDK_gamebase needs
			// this helper for every AU payment.
			ALMLManager.PUBLIC_KEY=StarUtils.getObjectFromApplicationMetaData(this, "AU_PublicKey").toString();
			StarSDK_gamebase.helper = new AuMarketHelper();
			StarSDK_gamebase.helper.Init(this);
			StarSDK_gamebase.helper.Bind();
		}
   }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Gamebase.onActivityResult(requestCode, resultCode, data);
	}

	public void onDestroy() {
		super.onDestroy();
		// AU_open is checked again at destroy time because the helper exists only if the flag was
		// on at creation.
		if(StarSDK_gamebase.AU_open())if (StarSDK_gamebase.helper != null) {
			StarSDK_gamebase.helper.Unbind();
		}
	}

}
