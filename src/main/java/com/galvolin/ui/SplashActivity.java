/*
 * Entry activity that shows a loading dialog while permissions are checked, then plays splash
 * images from assets and finally launches the main activity by class name. The splash paths, frame
 * duration and main activity name are read at runtime from public fields of GalvolinString.
 * Control runs from onCreate to PermissionHelper.checkAndRequestPermissions, and the listener set
 * in onCreate then calls setupSplash. From there, showSplashFrames chains each frame through its
 * animation's end callback, and startMainActivity runs last. onRequestPermissionsResult forwards
 * permission results to PermissionHelper.
 */
package com.galvolin.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvolin.engine.PermissionHelper;
import com.galvolin.engine.PermissionListener;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class  SplashActivity extends Activity {

	// 启动页面路径设置
	// **************************************************
	protected ImageView splashView;
	protected Dialog loadingDialog;
	protected RelativeLayout rootLayout;
	protected List<String> splashPaths;
	protected String mainActivityName;
	/**
	 * Duration of each frame's fade in milliseconds; setupSplash replaces the 50 ms default with
	 * the parsed splash_duration.
	 */
	protected long splashDuration = 50L;
	protected void setupSplash(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					rootLayout = new RelativeLayout(SplashActivity.this);
					setContentView(rootLayout);
					
					splashView = new ImageView(SplashActivity.this);
					RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
					splashView.setLayoutParams(rlp);
					splashView.setScaleType(ImageView.ScaleType.FIT_XY);
					rootLayout.addView(splashView);
					
					// The name is assigned before the duration is parsed. If Long.valueOf then
					// throws on a non-numeric value, the catch block can still launch the main
					// activity; an earlier failure leaves the name null, so the catch only
					// finishes.
					mainActivityName = GalvolinString.main_activity;
					splashDuration = Long.valueOf(GalvolinString.splash_duration);
					splashPaths = getSplashPaths();
					
					Debug.w("SplashActivity size = " + splashPaths.size());
					// With no splash paths, the main activity starts at once.
					if(splashPaths.size() > 0){
						showSplashFrames(splashView, 0, splashPaths.size());
					} else{
						startMainActivity(mainActivityName);
					}
					
				} catch (Exception e) {
					startMainActivity(mainActivityName);
					Debug.w("SplashActivity");
					Debug.w(e);
				}
			}
		});
	}
	
	/**
	 * Each frame fades alpha from 0.1 to 1.0 over splashDuration, and its end callback shows the
	 * next index. With count 3, frames 0, 1 and 2 play, and the main activity starts after frame
	 * 2.
	 */
	protected void showSplashFrames(final ImageView imageView, final int index, final int count){
    	final AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);  
        aa.setDuration(splashDuration);
        
        setSplashImage(imageView, splashPaths.get(index));
        imageView.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {  
            @Override  
            public void onAnimationStart(Animation animation) {}  
            @Override  
            public void onAnimationEnd(Animation animation) {
            	if(index < count - 1){
            		showSplashFrames(imageView, index+1, count);
            	} else{
	            	// With an empty or null name, the last frame stays on screen, because the
	            	// activity is not finished.
	            	if(mainActivityName != null && mainActivityName.length() > 0){
	            		startMainActivity(mainActivityName);
	            	}
            	}
            }
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
        }); 
    	
    }
    
    /**
     * The bitmap is set on the splashView field rather than on the parameter, which is the same
     * view in the shown calls. A null bitmap from a failed load clears the image.
     */
    protected void setSplashImage(ImageView imageView, String splashPath){
    	try {
    		Bitmap bm=loadBitmap(splashPath);  
            splashView.setImageBitmap(bm);  
		} catch (Exception e) {
			Debug.w("SplashActivity", "setImage");
			Debug.w(e);
		}
    }
    
	/**
	 * finish() runs in every case, even after an empty name or a failed launch, so the splash
	 * screen leaves the back stack. overridePendingTransition(0, 0) removes the switch animation.
	 */
	protected void startMainActivity(String mainActivityName) {
		try {
			if(mainActivityName != null && mainActivityName.length() > 0){
				Intent intent = new Intent();  
				intent.setClassName(this, mainActivityName);  
				startActivity(intent); 
				this.overridePendingTransition(0, 0);
			}
			
		} catch (Exception e) {
			Debug.e("SplashActivity");
			Debug.e(e);
		}
		finish();
	}
	
	/**
	 * Returns null when the asset cannot be opened.
	 */
	protected Bitmap loadBitmap(String name) {
        AssetManager am = getResources().getAssets();  
        Bitmap image = null;  
        try {  
            InputStream is = am.open(name);  
            image = BitmapFactory.decodeStream(is);  
            is.close();  
        } catch (IOException e) {  
        	Debug.w("SplashActivity", "IOException");  
        	Debug.w(e);
        }
        return image;  
    }  
	
	/**
	 * getFields returns public fields in no guaranteed order, so the frame order follows
	 * reflection order, not the number in the field name.
	 */
	protected List<String> getSplashPaths(){
		List<String> result = new ArrayList<String>();
		Class<GalvolinString> cls = com.galvolin.utils.GalvolinString.class;
		Field[] fields = cls.getFields();
		for(Field field : fields){
			if(field.getName().startsWith("splash_path_")){
				try {
					// For a static field, the argument to Field.get is ignored; for an instance
					// field, it would throw IllegalArgumentException, which is logged below.
					String pathString = (String) field.get(field.getName());
					// Blank values and the literal text "null" are both skipped.
					if(pathString != null && !pathString.equals("null") && pathString.length() > 0){
						result.add(pathString);
					}
				} catch (IllegalArgumentException e) {
					Debug.w("SplashActivity", "IllegalArgumentException");
					Debug.w(e);
				} catch (IllegalAccessException e) {
					Debug.w("SplashActivity", "IllegalAccessException");
					Debug.w(e);
				}
			}
		}
		return result;
	}
	// **************************************************
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When other activities already sit below this one in its task, it finishes immediately
		// instead of replaying the splash.
		if (!isTaskRoot()) {
			Debug.e("GaveGame","isTaskRoot , then return");
			finish();
			return;
		}
		
		Debug.i("GaveGame","SplashActivity onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN );

		loadingDialog = new Dialog(this,
				TR.style.tivic_transparent_dialog);
		loadingDialog.setContentView(TR.layout.gg_dialog);
		TextView tv = (TextView) loadingDialog.findViewById(TR.id.gg_tv_loadingmsg);
		
		loadingDialog.setCancelable(false);

		tv.setText(GalvolinString.network_loading_loading);
		loadingDialog.show();

		// Whether permissions are granted or denied, the flow dismisses the loading dialog and
		// continues to the splash.
		PermissionHelper.listener = new PermissionListener(){

			@Override
			public void onPermissionsGranted() {
				loadingDialog.dismiss();
				setupSplash();
			}

			@Override
			public void onPermissionsDenied() {
				loadingDialog.dismiss();
				setupSplash();
			}};
						
		PermissionHelper.checkAndRequestPermissions(this);
	}
	
	 @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
			// Exceptions are caught so that the super call below still runs.
			PermissionHelper.onRequestPermissionsResult(
					requestCode, permissions, grantResults, this);
		} catch (Exception e) {
			Debug.e(" throw exception");
			Debug.e(e);
		} 
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
