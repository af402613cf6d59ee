/*
 * Wraps an Android Dialog as a shared base for the widget dialogs. The constructor stores the
 * context and calls the overridable init(), which subclasses use to build the Dialog and set
 * rootView. The rest forwards show, hide and dismiss calls or adjusts the window attributes.
 * Window setters read the current attributes, change one or two fields, write them back and return
 * this for chaining. show(true) and startAnmin play a three-step animation on rootView.
 */
package cn.velbetia.android.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.velbetia.android.base.R;

public abstract class JGBaseDialog
{
    protected Context context;
    protected Dialog  dialog;
    protected View rootView;

    /**
     * init() runs here, before any subclass field initializer or constructor body, so an override
     * sees subclass fields at their default values and can rely only on context and base fields.
     */
    public JGBaseDialog(Context context) {
        this.context = context;
        init();
    }

    protected void init() {
        dialog = new Dialog(context, R.style.alertDialog);
        // The default is not cancelable; subclasses that call super.init() can turn this back on
        // with setCancelable.
        dialog.setCancelable(false);
    }

    public void setCancelable(boolean value) {
        dialog.setCancelable(value);
    }

    public void show() {
        dialog.show();
    }

    public void show(boolean anim) {
        // startAnmin uses rootView, so animating needs a subclass that assigned it; the base init
        // leaves it null.
        if (anim) {
            dialog.show();
            startAnmin(rootView);
        } else {
            dialog.show();
        }

    }

    public void hide() {
        dialog.hide();
    }

    public boolean isShow() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 设置Dialog的位置
     */
    public JGBaseDialog setLocation(int x, int y) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Falls back to fresh layout params if the window returns none, so the x and y values are
        // still written.
        if (lp == null) {
            lp = new WindowManager.LayoutParams();
        }
        lp.x = x;
        lp.y = y;
        dialogWindow.setAttributes(lp);
        return this;
    }

    /**
     * 设置Dialog的透明度
     */
    public JGBaseDialog setAlpha(float f) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (lp == null) {
            lp = new WindowManager.LayoutParams();
        }
        lp.alpha = f;
        dialogWindow.setAttributes(lp);
        return this;
    }

    /**
     * @see android.view.Gravity
     */
    public JGBaseDialog setGravity(int gravity) {
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(gravity);
        return this;
    }

    public JGBaseDialog setSize(int width, int height) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (lp == null) {
            lp = new WindowManager.LayoutParams();
        }
        // Zero or negative leaves that dimension as it was; for example, setSize(600, 0) changes
        // only the width.
        if (width > 0) {
            lp.width = width;
        }
        if (height > 0) {
            lp.height = height;
        }
        dialogWindow.setAttributes(lp);
        return this;
    }

    public JGBaseDialog addContentView(View view) {
        // The content fills the dialog width and wraps its height.
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public JGBaseDialog addContentView(View view, int width, int height) {
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, height));
        return this;
    }

    /**
     * Chains three animations on v through end listeners: the translate, then scale_anim_1, then
     * scale_anim_2.
     */
    protected void startAnmin(View v) {
        final Animation translateAnim = AnimationUtils.loadAnimation(context, R.anim.translate_anim);
        final Animation scaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.scale_anim_1);
        final Animation scaleInAnim = AnimationUtils.loadAnimation(context, R.anim.scale_anim_2);
        translateAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.startAnimation(scaleOutAnim);
            }
        });
        scaleOutAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.startAnimation(scaleInAnim);
            }
        });
        v.startAnimation(translateAnim);
    }
    /**
     * Sizes the window as a fraction of the screen: width 0.8 on a 1080-pixel-wide display gives
     * lp.width 864, and 0 or less leaves that dimension. The context must be an Activity, since it
     * is cast to get the window manager.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public JGBaseDialog setScale(float width,float height) {
        WindowManager m = ((Activity)context).getWindowManager();
        Display d = m.getDefaultDisplay();//为获取屏幕宽、高
        Point point = new Point();
        d.getSize(point);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (lp == null) {
            lp = new WindowManager.LayoutParams();
        }
        if (width > 0) {
            lp.width = (int) (point.x * width);
        }
        if (height > 0) {
            lp.height = (int) (point.y * height);
        }
        dialogWindow.setAttributes(lp);
        return this;
    }
}
