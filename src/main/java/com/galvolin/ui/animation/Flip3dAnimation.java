/*
 * Builds a view animation that turns a view through 90 degrees about the vertical axis while
 * moving it toward or away from the viewer along Z. Two of these run back to back give a card
 * flip. The Camera is created in initialize, which the framework calls before any
 * applyTransformation frame. Each frame derives an angle and a depth from the direction code and
 * applies them around the given pivot.
 */
package com.galvolin.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D 翻转动画：绕 Y 轴旋转，同时沿 Z 轴平移。
 *
 */
public class Flip3dAnimation extends Animation
{
    /**
     * Created in initialize rather than in the constructor, and applyTransformation needs it to be
     * set by then.
     */
    private Camera camera;

    private final float pivotX;
    private final float pivotY;

    // 沿 Y 轴方向旋转
    // 0: 从 90 度转入；1: 转出到 -90 度；2: 从 -90 度转入；3: 转出到 90 度；其他值不做变换
    private final int direction;

    public Flip3dAnimation(float pivotX, float pivotY,int direction)
    {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.direction = direction;
        // Each half of a flip lasts 350 ms, so a full out-and-in switch takes about 700 ms.
        setDuration(350);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation)
    {
        float from, to;
        float z;
        // Directions 0 and 2 end flat at z 0, which brings a view in. Directions 1 and 3 start
        // flat and end edge-on 400 units back, which takes it out. Any other value leaves the view
        // untouched.
        switch (direction)
        {
            case 0:
                from = 90;
                to = 0;
                z = (1.0f - interpolatedTime) * 400;
                break;
            case 1:
                from = 0;
                to = -90;
                z = interpolatedTime * 400;
                break;
            case 2:
                from = -90;
                to = 0;
                z = (1.0f - interpolatedTime) * 400;
                break;
            case 3:
                from = 0;
                to = 90;
                z = interpolatedTime * 400;
                break;
            default:
                from = 0;
                to = 0;
                z = 0;
                break;
        }

        // Interpolates linearly between from and to. For example, direction 1 at interpolatedTime
        // 0.5 gives 0 + (-90 - 0) * 0.5 = -45 degrees, with z = 0.5 * 400 = 200.
        float degrees = from + ((to - from) * interpolatedTime);
        Matrix matrix = transformation.getMatrix();

        // save and restore bracket the per-frame moves so the camera starts from the same state on
        // every frame.
        camera.save();
        camera.translate(0,0,z);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // The camera turns about the origin. Shifting by minus the pivot before and plus the pivot
        // after makes the turn happen around the pivot instead.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);

    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }
}
