/*
 * Application subclass that logs a debug line, then runs GalvolinApplication's own onCreate
 * startup.
 */
package selvarex.gavegame.com.comgavegamedemopay;

import android.util.Log;

import com.galvolin.engine.GalvolinApplication;

public class DemoApplication extends GalvolinApplication {

	@Override
	public void onCreate() {
		Log.d("GaveGameSDK", "DemoApplication onCreate");
		super.onCreate();
	}

}
