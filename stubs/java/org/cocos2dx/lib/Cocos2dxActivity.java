// Stand-in for the Cocos2d-x engine's activity (see README): the members the game's Java code calls.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Cocos2dxActivity extends Activity {

    private static Context sContext;
    // plays the engine's GL thread, where the native side runs
    private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor();

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // The surface view itself becomes the content view, where Cocos2d-x's own activity places
        // it inside a FrameLayout.
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        sGLThread.execute(runnable);
    }
}
