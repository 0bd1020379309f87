/*
 * Empty lifecycle hooks for activity creation, new intents and destruction; each default does
 * nothing, so subclasses override only what they need.
 */
package com.xl.lrbattle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ILauncherLifeCycle {

	public void onCreate(Bundle savedInstanceState){};
	
	public void onNewIntent(Intent newIntent){}
	
	public void onDestroy(Activity act){}

}
