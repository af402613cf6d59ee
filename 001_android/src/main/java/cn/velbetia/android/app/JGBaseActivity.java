/*
 * Base activity that locks portrait orientation unless a subclass opts out, publishes itself as
 * the current context on create, start and resume, and reports every lifecycle transition to
 * ActivityManager so it can tell when the app goes to the background.
 */
package cn.velbetia.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import cn.velbetia.android.base.JGApplicationContext;
import cn.velbetia.android.os.JGHandler;
import cn.velbetia.android.util.ActivityManager;
import cn.velbetia.android.util.ActivityManager.ActivityStatus;

public class JGBaseActivity extends Activity {

    public static Context context;
    protected JGHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate; a subclass whose isPortrait returns
        // false skips the call and keeps whatever orientation is otherwise set.
        if (isPortrait()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
        }
        super.onCreate(savedInstanceState);
        JGApplicationContext.currentContext = this;
        context = this;
        // Each activity gets its own JGHandler, but dispatch goes through the listener map shared
        // by all instances.
        mHandler = new JGHandler();
        ActivityManager.changeStatus(this, ActivityStatus.CREATE);
    }

    /**
     * 默认竖屏 如果子activity需要修改屏幕方向 子类重写此方法
     */
    protected boolean isPortrait() {
        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Repeated here and in onResume because an activity brought back to the front runs onStart
        // and onResume but not onCreate, so it must reclaim the current context.
        JGApplicationContext.currentContext = this;
        context = this;
        ActivityManager.changeStatus(this, ActivityStatus.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JGApplicationContext.currentContext = this;
        context = this;
        ActivityManager.changeStatus(this, ActivityStatus.RESUME);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityManager.changeStatus(this, ActivityStatus.STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.changeStatus(this, ActivityStatus.DESTROY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityManager.changeStatus(this, ActivityStatus.PAUSE);
    }

}
