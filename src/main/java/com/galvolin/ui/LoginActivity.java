/*
 * Abstract base for fragment screens. It registers each instance on the controller's activity
 * stack and tells the platform when the screen starts and stops. It also swallows taps outside the
 * window and passes activity results to the platform before super.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;

public abstract class LoginActivity extends FragmentActivity {
    protected FragmentManager fragmentManager;

    /**
     * A point is outside when it lies beyond the decor view by more than the window touch slop.
     * With slop 16 and width 600, an x of -17 or 617 is outside and an x of 610 is not.
     */
    private boolean isTouchOutside(Activity activity, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        final View decorView = activity.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumed outside taps never reach super.onTouchEvent, which can otherwise finish a
        // dialog-themed activity.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && isTouchOutside(this, event)) {
            // 这里处理点击外面地方的逻辑
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        GalvolinPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with popActivity in onDestroy, which skips the pop when no controller instance
        // exists.
        GalvolinController.getInstance().getActivityManager().pushActivity(this);
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void onDestroy() {
        if (GalvolinController.getInstance() != null) {
            GalvolinController.getInstance().getActivityManager().popActivity();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        GalvolinPlatform.getInstance().onActivityStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        GalvolinPlatform.getInstance().onActivityStop();
        super.onStop();
    }

}
