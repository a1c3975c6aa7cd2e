/*
 * Shows a draggable floating icon in a system overlay window that opens the user-center web page
 * when tapped. onCreate builds the window once; dragging moves it under the finger, releasing
 * snaps it to the nearer screen edge, and a second later it fades to half opacity and slides two
 * thirds of itself off that edge. isDragging and canAutoHide are shared between the touch listener
 * and the delayed hide, so a pending hide does nothing while the icon is being touched. Starting
 * or binding hides the icon; bound clients show it again through setFloatVisible, which refuses
 * when no user is logged in.
 */
package com.galvolin.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.ui.user.OriginalUserCenterWebActivity;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

public class SuspensionWindowService extends Service {

    TranslateAnimation animation;
    LinearLayout floatLayout = null;
    WindowManager.LayoutParams layoutParams = null;
    WindowManager windowManager = null;
    ImageView floatIcon = null;
    public LocalBinder binder = new LocalBinder();
    protected boolean isDragging = false;
    protected boolean canAutoHide = true;
    /**
     * Side tags passed to hideToEdge; only their comparison matters.
     */
    int leftSide = 1;
    int rightSide = 2;


    private void createFloatWindow() {

        layoutParams = new WindowManager.LayoutParams();
        //创建WindowManager
        windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);

        //设置type (8.0 以上需要使用TYPE_APPLICATION_OVERLAY，否则不会显示window)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; //type也需要更新，否则依旧会traceback
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        //设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;

        //设置Window的flag，FLAG_NOT_FOCUSABLE 不可聚焦，为了不影响其他的事件操作
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        //调整悬浮窗口到左上角
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        //设置悬浮窗口的长宽
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Starts at the left edge, halfway down the screen.
        layoutParams.x = 0;
        layoutParams.y = (dm.heightPixels) / 2;

        //加载自定义悬浮窗的布局
        floatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(TR.layout.gg_float_layout, null);

        //在窗口添加悬浮窗
        windowManager.addView(floatLayout, layoutParams);
        //获取悬浮窗中的图片组件
        floatIcon = (ImageView) floatLayout.findViewById(TR.id.gg_iv_float_id);

        //测量悬浮窗，之后可取得图标的测量宽高
        floatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //设置监听浮动窗口的触摸移动
        floatIcon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Screen size is read on each event so the half-width test follows the current
                // display.
                int action = event.getAction();
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);

                switch (action) {
                    case MotionEvent.ACTION_DOWN:

                        // The down position is kept to tell a tap from a drag on release;
                        // returning false leaves the event to the view so its click listener can
                        // still fire.
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        // Cancels any slide and restores full opacity, bringing a half-hidden icon
                        // fully back; clearing canAutoHide blocks a pending hide while the finger
                        // is down.
                        floatIcon.clearAnimation();
                        canAutoHide = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            floatIcon.setAlpha(1f);
                        }
                        return false;// 继续向下传递事件

                    case MotionEvent.ACTION_UP:
                        isDragging = false;

                        canAutoHide = true;

                        //更新悬浮球控件位置
                        if (event.getRawX() > dm.widthPixels / 2) {
                            layoutParams.x = dm.widthPixels;
                            layoutParams.y = (int) event.getRawY() - floatIcon.getMeasuredHeight() / 2;
                            windowManager.updateViewLayout(floatLayout, layoutParams);
                            hideToEdge(floatIcon, rightSide);
                        } else {
                            layoutParams.x = 0;
                            layoutParams.y = (int) event.getRawY() - floatIcon.getMeasuredHeight() / 2;
                            windowManager.updateViewLayout(floatLayout, layoutParams);
                            hideToEdge(floatIcon, leftSide);
                        }

                        upRawX = event.getRawX();
                        upRawY = event.getRawY();

                        // Movement under 10 px on both axes counts as a tap, and returning false
                        // lets the view run onClick. Down at (100, 400) and up at (105, 406) is a
                        // tap; a larger move returns true and consumes the event, so no click
                        // fires.
                        if (Math.abs(upRawX - downRawX) < 10 && Math.abs(upRawY - downRawY) < 10) {
                            return false;
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:

                        isDragging = true;

                        // Offsets by half the measured size so the icon stays centred under the
                        // finger while moving.
                        layoutParams.x = (int) event.getRawX() - (floatIcon.getMeasuredWidth() / 2);
                        layoutParams.y = (int) event.getRawY() - (floatIcon.getMeasuredHeight() / 2);
                        windowManager.updateViewLayout(floatLayout, layoutParams);
                        return false;
                }
                return false;
            }
        });

        //给浮动窗口图片设置触摸单击事件
        floatIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a logged-in user only a toast appears. Otherwise the user's id, login
                // token and the controller's screen orientation go as extras, NEW_TASK is set
                // because a Service starts the activity, and the icon is hidden while the page is
                // open.
                Intent i = new Intent(SuspensionWindowService.this, OriginalUserCenterWebActivity.class);

                if (GalvolinController.getInstance().getUserSession().getActiveUser() == null) {
                    Toast.makeText(SuspensionWindowService.this, TR.string.gg_unlogin, Toast.LENGTH_LONG).show();
                    return;
                }
                String userId = GalvolinController.getInstance().getUserSession().getActiveUser().getUserId();
                String loginToken = GalvolinController.getInstance().getUserSession().getActiveUser().getToken();

                i.putExtra("userId", userId);
                i.putExtra("loginToken", loginToken);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                i.putExtra("screen_orientation", GalvolinController.getInstance().getScreenOrientation());
                startActivity(i);
                setFloatVisible(false);
            }
        });
    }

    /**
     * Moves only the drawing of the view by x pixels over one second; fillAfter keeps it there,
     * while the window itself stays put. ACTION_DOWN's clearAnimation snaps it back.
     */
    private void slideTo(View view, float x) {
        animation = new TranslateAnimation(0, x, 0, 0);// fromXDegta当前x轴坐标 toXDelta移动后x的坐标
        animation.setDuration(1000);//动画时间
        animation.setRepeatCount(0);//一般为0
        animation.setFillAfter(true);//ture表示图片停留在动画执行后的状态
        view.startAnimation(animation);//开始动画
    }

    float downRawX = 0;
    float downRawY = 0;

    float upRawX = 0;
    float upRawY = 0;

    /**
     * Runs one second later on the calling thread's looper. It acts only if no drag is under way
     * and auto-hide is still allowed, and slides only when the window's x is still on the named
     * side; it then clears canAutoHide so other pending calls do not slide again before the next
     * release. An icon 90 px wide slides 60 px past the edge.
     */
    private void hideToEdge(final ImageView v, final int side) {
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        DisplayMetrics dm = new DisplayMetrics();
                        windowManager.getDefaultDisplay().getMetrics(dm);
                        if (!isDragging && canAutoHide) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                floatIcon.setAlpha(0.5f);
                            }
                            if (side == leftSide && layoutParams.x <= dm.widthPixels / 2) {
                                canAutoHide = false;
                                slideTo(floatIcon, -floatIcon.getWidth() * 2 / 3);
                            } else if (side == rightSide && layoutParams.x > dm.widthPixels / 2) {
                                canAutoHide = false;
                                slideTo(floatIcon, floatIcon.getWidth() * 2 / 3);
                            }
                        }
                    }
                }, 1000);


    }

    /**
     * Needs the controller, its session and an active user; any exception while checking counts as
     * not allowed.
     */
    private boolean canShowFloat() {

        try {
            if (GalvolinController.getInstance() == null) {
                return false;
            }

            if (GalvolinController.getInstance().getUserSession() == null) {
                return false;
            }

            User user = GalvolinController.getInstance().getUserSession().getActiveUser();

            if (user == null) {
                return false;
            }

        } catch (Exception e) {
            Debug.w("SuspensionWindowService", "isAllowToContinue");
            Debug.w(e);
            return false;
        }

        return true;
    }

    /**
     * Showing is skipped without a logged-in user; once shown, the icon auto-hides toward the side
     * of the last release, judged from upRawX, which is 0 (left) before any touch. Hiding only
     * sets GONE, keeping the window attached.
     */
    public void setFloatVisible(boolean visible) {

        if (visible) {

            if (canShowFloat() == false) {
                return;
            }

            floatLayout.setVisibility(View.VISIBLE);

            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);

            if (upRawX > dm.widthPixels / 2) {
                hideToEdge(floatIcon, rightSide);
            } else {
                hideToEdge(floatIcon, leftSide);
            }

        } else {
            floatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binding hides the icon; the client gets the service through LocalBinder.getService and can
     * show it again.
     */
    @Override
    public IBinder onBind(Intent intent) {
        setFloatVisible(false);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // If building the window throws, for instance when the overlay cannot be added, the
        // service stops itself.
        try {
            createFloatWindow();
        } catch (Exception e) {
            stopSelf();
            Debug.e(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setFloatVisible(false);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the view only while it is still attached, since removeView on a view the window
        // manager does not hold throws.
        if (floatLayout != null && floatLayout.getParent() != null) {
            windowManager.removeView(floatLayout);
        }

    }

    public class LocalBinder extends Binder {

        public SuspensionWindowService getService() {
            return SuspensionWindowService.this;
        }
    }
}
