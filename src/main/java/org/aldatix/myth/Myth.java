/*
 * Hosts a Cocos2d-x game in an Android activity, forwards lifecycle callbacks to PluginWrapper,
 * and talks to the native game through static native methods. onCreate stores the instance in a
 * static field and lays a full-screen LinearLayout over the GL view. It then sends URL-encoded
 * device details to native code and shows a splash view, which a Handler removes after 2000 ms.
 * Later calls open, point and remove a WebView in that same layout, each on the UI thread, so
 * openAndroidView has to run before updateURL or removeWebView. Moves to the foreground and
 * background are reported to native code once per transition, guarded by isAppForeground.
 */
package org.aldatix.myth;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.sharesdk.ShareSDKUtils;

import com.anysdk.framework.PluginWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The suppressions cover turning on JavaScript in the WebView and the screen wake lock built in
 * onCreate.
 */
@SuppressLint({ "SetJavaScriptEnabled", "Wakelock" })
public class Myth extends Cocos2dxActivity {

    // Assigned in onCreate only after the brought-to-front check, so an instance that finishes
    // early never replaces the stored one.
    public static Myth myth;
    
    // Sits above the GL content and holds the splash view first, then any WebView added by
    // openAndroidView.
    private LinearLayout m_webLayout;
    // Created only inside openAndroidView's Runnable, and updateURL and removeWebView dereference
    // it, so they need that Runnable to have run first.
    private WebView m_webView;
    private View loadingView;
 

    // Starts true so the first onResume does not report a foreground entry; only onStop sets it
    // false, and only when the process is really in the background.
    private boolean            isAppForeground      = true;         // 默认进入前台
    
	/*****************************************************/
	// 是否使用第三方UC平台退出方式
	static final Boolean IS_usePlatformQuit = true;
	/*****************************************************/
	
	
	static {
		// Loaded in the static initializer so every native method below resolves before any
		// instance can call one.
		System.loadLibrary("cocos2dcpp");
	}

	// Returns null until some onCreate has passed its early-exit check.
	public static Myth getInstance() {
		return myth;
	}
	
	// 屏幕顶亮模式
	PowerManager powerManager=null;
	PowerManager.WakeLock wakeLock=null;
    

    //延时调用的方法
    public void delayedCall(){

        //删除容器中的控件
        m_webLayout.removeView(loadingView);


    }

    
	// 退出游戏
	protected void dialog() {
		// IS_usePlatformQuit is a constant true, so the native androidUcExitGame path is the one
		// taken and the AlertDialog branch runs only if that constant changes.
		Log.i("Main", "退出游戏----------------:001");
		// 自己的对话框实现
		if (IS_usePlatformQuit) {
			Log.i("Main", "退出游戏----------------:002");
			androidUcExitGame();
		} else {
			Log.i("Main", "退出游戏----------------:003");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您确定要退出游戏吗?");
			builder.setTitle("富甲封神传");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					// Confirming kills the whole process instead of finishing the activity, so
					// later callbacks such as onDestroy do not run.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

    // 获取运行应用程序的状态

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The check matches the process named after the package, which is the app's main process.
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // getRunningAppProcesses can return null, and that case counts as not in the foreground.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;

    }
        
	// Each forwarding override passes the same arguments to PluginWrapper; most call it before
	// super, while onResume, onRestart, onStop and onDestroy call it after.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		PluginWrapper.onBackPressed();
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		PluginWrapper.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) { 
    	 
		Log.i("Main", "调用次数----------onCreate--------:001");
        super.onCreate(savedInstanceState);
        
        Log.i("Main", "调用次数----------onCreate--------:002");
		// An intent that brought an existing task to the front finishes this new instance at once,
		// before PluginWrapper.init, the wake lock or any native calls.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
			Log.i("Main", "调用次数----------onCreate--------:003");
		    /* 
		     * 如果这个Activity是被带到前台而重新启动的，立即退出，不再重新初始化
		     */
	        finish();
	        
	        return;
	     }else{
	    	 Log.i("Main", "调用次数----------onCreate--------:004");
	     }
	
		// 初始化
		PluginWrapper.init(this);
		
		ShareSDKUtils.prepare();
		System.out.println("------------本地链接--------------");
		System.out.println("------------本地链接--------------");
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock keeps the screen bright while held, and ON_AFTER_RELEASE leaves it lit a little
		// longer after release.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyLock");
		myth = this;
		
		m_webLayout=new LinearLayout(this);
		// -1 is MATCH_PARENT, so the layout covers the whole window above the GL view.
		myth.addContentView(m_webLayout, new LinearLayout.LayoutParams(-1, -1));

        // 初始化SFS客户端
        SFSClient.init();

		// 设备信息
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // 1）获取设备名称(IMEI) 
        String deviceId = tm.getDeviceId();          
        // 2）获取电话号码(String)
        String phoneNumber = tm.getLine1Number();
        // 3) 获取android版本(2.3.1)
        String androidVersion = android.os.Build.VERSION.RELEASE;
        // 4）获取手机型号
        String phoneModel = android.os.Build.MODEL;
        
        // The four fields are joined with '&' and then encoded as one value, so each '&' becomes
        // %26; a null device id or phone number is joined as the text "null".
        String info = deviceId + "&" + phoneNumber + "&" + androidVersion + "&" + phoneModel;
		try {
			// UTF-8 is always supported, so the catch only logs; if it ever ran, info would stay
			// unencoded.
			info = URLEncoder.encode(info, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		getDeviceInfo(info);
		// Open Id
		getSuperiorShareSign("", deviceId);
		
		//loading界面
        loadingView=LayoutInflater.from(this).inflate(R.layout.zf_splash, null);
        // Fills the overlay, so the splash hides the GL view until delayedCall removes it.
        loadingView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        m_webLayout.addView(loadingView);

        //loading界面显示2秒后移除，进入游戏
        Handler handler=new Handler();
        // The Handler is built on the main thread, so delayedCall runs there after 2000 ms, when
        // UI changes are allowed.
        handler.postDelayed(new Runnable() {
            public void run() {
                delayedCall();

            }

        }, 2000);

    }  
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
		// The config asks for RGB 5-6-5 with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// TestCpp should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
    

    @Override
    protected void onDestroy(){
		// The plugin cleanup runs first, then the activity's own teardown, and the SFS client is
		// torn down last.
		PluginWrapper.onDestroy();
        super.onDestroy();
        SFSClient.destroy();
    }
    
 
    static final public native void nativeDestroy();
    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean canExit = false;
		// Only the first back event of a press (repeat count 0) opens the exit flow and is
		// consumed; all other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			//执行退出
			dialog();
			canExit = true;
		}
		return canExit;
	}
    
	@Override
	protected void onNewIntent(Intent intent) {
		PluginWrapper.onNewIntent(intent);
		super.onNewIntent(intent);
	}

	static final public native void nativePause();
    
	@Override
	protected void onPause() {
		PluginWrapper.onPause();
		super.onPause();
	}

	static final public native void androidEnterBackground();
	static final public native void androidEnterForeground();
	
	@Override
	protected void onRestart() {
		 super.onRestart();
            Log.i("Main", "进入前台3");
            // onRestart and onResume share this check, so whichever runs first after a background
            // stop reports the foreground entry and the other sees true.
            if (!isAppForeground) {
                Log.i("Main", "进入前台4");
                androidEnterForeground();
                isAppForeground = true;
            }
		PluginWrapper.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		PluginWrapper.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
            Log.i("Main", "进入前台1");
            if (!isAppForeground) {
                Log.i("Main", "进入前台2");
                androidEnterForeground();
                isAppForeground = true;
            }
      PluginWrapper.onResume();
		 
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		PluginWrapper.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		PluginWrapper.onStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
        Log.i("Main", "进入后台1"); 
        // The real process importance is checked because onStop also runs when another activity of
        // this app covers this one, and that must not count as going to the background.
        if (!isAppOnForeground()) {
        	Log.i("Main", "进入后台2"); 
            androidEnterBackground();
            isAppForeground = false;
        }
		super.onStop();
		PluginWrapper.onStop();
	}
	static final public native void loginCall();

	static final public native void getDeviceInfo(String info);
	static final public native void getSuperiorShareSign(String openId, String superiorOpenId);
	static final public native void androidUcExitGame();


	public void openAndroidView(final int viewType) {
		
		// View work is posted to the UI thread, so this method returns before the WebView exists.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				m_webView = new WebView(myth);
				
				
				//添加webview
				m_webLayout.addView(m_webView);
				
				
				// 设置webview的大小
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
				
				// 设置与左边的间距
				layoutParams.leftMargin = 0;
				
				// 设置与顶端的间距
				int topMargin = 0;
				
				// 获取设备信息
				DisplayMetrics metric = new DisplayMetrics();
				// Raw pixel sizes from the default display are used, not the layout's own size.
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				float screenWidth = metric.widthPixels;  	// 宽度（PX）
				float screenHeight = metric.heightPixels;  // 高度（PX）
				// Both candidates scale 44 by the screen size and the smaller one becomes the top
				// margin. On a 1280×720 screen, marginByHeight = 720 / 480 × 44 = 66 and
				// marginByWidth = 1280 / 320 × 44 = 176, so topMargin is 66.
				float marginByHeight = (screenHeight / 480) * 44;
				float marginByWidth = (screenWidth / 320) * 44;

				// The smaller of the two scaled values wins, so the margin never exceeds either
				// one.
				if(marginByHeight > marginByWidth){
					topMargin = (int) marginByWidth;
				}else{
					topMargin = (int) marginByHeight;
				}

				layoutParams.topMargin = topMargin;
				
				
				// The size is read from the overlay at this moment; with the 66 px margin on a 720
				// px high overlay, the WebView is 654 px high and ends at its bottom edge.
				layoutParams.width = m_webLayout.getWidth();
				layoutParams.height = m_webLayout.getHeight() - topMargin;
				m_webView.setLayoutParams(layoutParams);
			
				m_webView.getSettings().setJavaScriptEnabled(true);
				
				// 背景透明
				m_webView.setBackgroundColor(0);
				
				
				// 设置webview的缓存模式 (默认不采用缓存加载)
				m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				// Together with LOAD_NO_CACHE, pages are always fetched from the network instead
				// of from stored copies.
				m_webView.getSettings().setAppCacheEnabled(false);

				
				// 设置webview的缩放
				m_webView.getSettings().setSupportZoom(true);
				
				// 设置webview的缩放级别
				m_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);  
				
				// 设置背景色
				m_webView.setBackgroundColor(Color.parseColor("white"));
				
				// Returning false makes the WebView load every link itself instead of passing it
				// to another app.
				m_webView.setWebViewClient(new WebViewClient(){
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						return false;
					}
				});
			}
		});
		
		// This logs as soon as the Runnable is queued, before the WebView is created.
		Log.i("Main", "调用次数----------onCreate--------:005");
	}

	public void openDownLoadURL(final String url) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				Intent intent = new Intent();
				// ACTION_VIEW lets the system choose an app for the URI; if none can handle it,
				// startActivity throws ActivityNotFoundException.
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				
				startActivity(intent);
			}
			
		});
	}
	
	public void removeWebView(){
		
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				// Loading is stopped and the view is detached from the overlay before destroy, so
				// the destroyed view is no longer drawn.
				m_webView.stopLoading();
				
				m_webLayout.removeView(m_webView);

				m_webView.destroy();
				
			}
			
		});
	}
	public void updateURL(final String url){
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Posted to the UI thread, since WebView calls must be made on the thread that
				// created it.
				m_webView.loadUrl(url);
			}
			
		});
	}

}
