/*
 * Hosts the login stages as fragments in one container and switches between them with a 3D flip.
 * The first stage is added directly. Later switches disable clicks inside the container, hide the
 * keyboard, clear the old stage's inputs and run an out-flip; only when that flip ends is the
 * fragment replaced and the in-flip run. The return button and the system back key call the
 * current stage's onStageShown, and the close button calls its finishLogin(true). onCreate builds
 * one login stage and one register stage and shows the login stage.
 */
package com.galvolin.ui.origin;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolin.ui.LoginActivity;
import com.galvolin.ui.animation.Flip3dAnimation;
import com.galvolin.utils.TR;

public class OriginalLoginActivity extends LoginActivity
{

    protected TextView titleView;
    protected ImageView returnButton;
    protected ImageView closeButton;
    protected View stageContainer;

    protected BaseLoginFragment currentStage;
    protected LoginStageFragment loginStage;
    protected RegisterFragment registerStage;


    /**
     * Goes through post, so the shake starts from the container's message queue.
     */
    public void shakeStage(){
        stageContainer.post(new Runnable()
        {
            @Override
            public void run()
            {
                Animation shakeAnim = AnimationUtils.loadAnimation(
                        OriginalLoginActivity.this,
                        TR.anim.gg_shake);
                stageContainer.startAnimation(shakeAnim);
            }
        });

    }

    /**
     * 设置容器中所有子元素是否可点击，stage切换动画的时候用这个解决动画过程中的事件穿透问题
     */
    protected void setChildrenClickable(ViewGroup container,boolean enabled){
        // Recurses into nested groups and changes clickability only on leaf views; the groups
        // themselves keep their setting.
        for(int i=container.getChildCount()-1;i>=0;i--){
            View v = container.getChildAt(i);
            if(v instanceof ViewGroup){
                setChildrenClickable((ViewGroup) v,enabled);
            }
            else{
                v.setClickable(enabled);
            }
        }

    }

    protected void switchStage(final BaseLoginFragment stage, final boolean forward){
        switchStageWithArgs(stage,forward,null);
    }

    /**
     * 切换到一个阶段，框架会自动处理动画
     *
     * @param stage
     *            要切换的目标stage，必须是BaseLoginFragment的子类
     * @param forward
     *            true代表前进，false代表后退，决定翻转动画的方向
     * @param arguments
     *            切换时设置给目标stage的参数，可以为null
     */
    protected void switchStageWithArgs(final BaseLoginFragment stage, final boolean forward,final Bundle arguments)
    {
        // A null stage or the stage already shown is ignored, so a repeated tap does not restart
        // the flip.
        if (stage != null && stage!=currentStage)
        {
            if(currentStage!=null){
                setChildrenClickable((ViewGroup) stageContainer,false);
                // 关闭输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(stageContainer.getWindowToken(), 0);
                // Posted, so the pivot comes from the container's width and height as they are
                // when the runnable runs.
                stageContainer.post(new Runnable(){
                    @Override
                    public void run(){
                        currentStage.clearInputs();
                        float centerX = stageContainer.getWidth() / 2.0f;
                        float centerY = stageContainer.getHeight() / 2.0f;
                        // Forward uses direction 1 to turn out to -90 degrees and then 0 to turn
                        // in from 90. Backward uses 3 and then 2. Either way, the turn keeps going
                        // in one direction across the swap.
                        Flip3dAnimation outAnimation = new Flip3dAnimation(centerX, centerY,
                                (forward ? 1 : 3));

                        // fillAfter必须为true，否则动画结束后会弹回初始状态
                        outAnimation.setFillEnabled(true);
                        outAnimation.setFillAfter(true);
                        outAnimation.setInterpolator(new AccelerateInterpolator());
                        outAnimation.setAnimationListener(new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationStart(Animation animation)
                            {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                if(arguments!=null){
                                    stage.setArguments(arguments);
                                }
                                // commitAllowingStateLoss lets the replace go through even after
                                // the activity's state has been saved.
                                fragmentManager.beginTransaction().replace(TR.id.gg_stage_container, stage)
                                        .commitAllowingStateLoss();

                                // currentStage changes only once the out-flip has ended, so until
                                // then it still names the old stage.
                                currentStage = stage;

                                int w = stageContainer.getWidth();
                                int h = stageContainer.getHeight();
                                float inCenterX = w / 2.0f;
                                float inCenterY = h / 2.0f;
                                // If the container reports a zero size, it is measured with
                                // unspecified specs and the measured size is used for the pivot
                                // instead.
                                if(inCenterX == 0 || inCenterY == 0){
                                    // 测量ContainerView
                                    stageContainer.measure(0,0);
                                    w = stageContainer.getMeasuredWidth();
                                    h = stageContainer.getMeasuredHeight();
                                    inCenterX = w / 2.0f;
                                    inCenterY = h / 2.0f;
                                }
                                // For example, a 600 by 800 container gives a pivot of (300, 400).
                                Flip3dAnimation inAnimation = new Flip3dAnimation(inCenterX, inCenterY,
                                        (!forward ? 2 : 0));
                                inAnimation.setInterpolator(new DecelerateInterpolator());
                                inAnimation.setFillEnabled(true);
                                inAnimation.setFillAfter(true);
                                inAnimation.setAnimationListener(new Animation.AnimationListener()
                                {
                                    @Override
                                    public void onAnimationStart(Animation animation)
                                    {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation)
                                    {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation)
                                    {

                                    }
                                });
                                stageContainer.startAnimation(inAnimation);
                            }
                        });
                        stageContainer.startAnimation(outAnimation);

                    }
                });

            }else{
                // The first stage is added without any animation and marked as visible to the
                // user.
                currentStage = stage;
                fragmentManager.beginTransaction().add(TR.id.gg_stage_container, stage)
                        .commitAllowingStateLoss();
                stage.setUserVisibleHint(true);
            }


        }
    }

    protected void showLoginStage(){
        switchStage(loginStage,true);
    }

    protected void showRegisterStage(){
        switchStage(registerStage,true);
    }

    @Override
    public void onBackPressed()
    {


        // 收到android系统的返回键事件
        // 相应到当前stage的监听器
        if (currentStage != null)
        {
            // Back does not pop anything; it hands the event to the current stage. For
            // LoginStageFragment this ends login.
            currentStage.onStageShown();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(TR.layout.gg_stage_layout);
        stageContainer = findViewById(TR.id.gg_stage_container);
        titleView = (TextView)findViewById(TR.id.gg_title);
        returnButton = (ImageView) findViewById(TR.id.gg_iv_return);
        closeButton = (ImageView)findViewById(TR.id.gg_iv_close);
        returnButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // currentStage is set by showLoginStage at the end of onCreate, before any click
                // can reach this listener.
                currentStage.finishLogin(true);
            }
        });

        // Both stages are created once and reused, so switching back shows the same fragment
        // instance.
        loginStage = new LoginStageFragment();
        registerStage = new RegisterFragment();



        showLoginStage();

    }

}
