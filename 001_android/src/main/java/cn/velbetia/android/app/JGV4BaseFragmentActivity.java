/*
 * Same lifecycle bookkeeping as JGBaseActivity, for support-library FragmentActivity subclasses:
 * portrait lock by default, current-context publishing on create, start and resume, and a status
 * report to ActivityManager on every transition.
 */
package cn.velbetia.android.app;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.velbetia.android.base.JGApplicationContext;
import cn.velbetia.android.os.JGHandler;
import cn.velbetia.android.util.ActivityManager;
import cn.velbetia.android.util.ActivityManager.ActivityStatus;

public class JGV4BaseFragmentActivity extends FragmentActivity {
    public static Context context;
    protected JGHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses that override isPortrait to return false skip this call entirely.
        if (isPortrait()) {
            // 强制竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        JGApplicationContext.currentContext = this;
        context = this;
        // A new JGHandler per activity; its handleMessage looks up the static listener map, so
        // listeners registered from anywhere are reachable through it.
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
        // The last activity to start or resume wins; returning to this one runs onStart and
        // onResume without onCreate, so the assignment is repeated here.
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
