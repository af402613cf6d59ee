/*
 * Robolectric tests for the base classes. Activities of both base types are driven through their
 * lifecycles to check orientation, the current context and ActivityManager's background reports.
 * The application, the metadata reader, the main-looper handler and the toast are each checked
 * against the framework state they read or post to.
 */
package cn.velbetia.android.app;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import cn.velbetia.android.base.JGApplicationContext;
import cn.velbetia.android.base.R;
import cn.velbetia.android.os.JGHandler;
import cn.velbetia.android.util.ActivityManager;
import cn.velbetia.android.util.MetaDataUtil;
import cn.velbetia.android.widget.JGToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseClassesTest {

    /**
     * Empty subclasses let Robolectric build each base activity type as it stands.
     */
    public static class Plain extends JGBaseActivity {
    }

    public static class Landscape extends JGBaseActivity {
        @Override
        protected boolean isPortrait() {
            return false;
        }
    }

    public static class Fragments extends JGV4BaseFragmentActivity {
    }

    /**
     * Counts background reports; the listener set in tracksLifecycle increments it.
     */
    private final AtomicInteger backgrounds = new AtomicInteger();

    /** Waits out ActivityManager's 50 ms count and returns how often the app went to the background. */
    private int backgroundsSinceLastLook() throws InterruptedException {
        Thread.sleep(300);
        // getAndSet(0) resets the count, so each look reports only what happened since the
        // previous one.
        return backgrounds.getAndSet(0);
    }

    private void tracksLifecycle(Class<? extends Activity> first, Class<? extends Activity> second) throws Exception {
        ActivityManager.setOnBackgroundListener(backgrounds::incrementAndGet);
        ActivityController<? extends Activity> a = Robolectric.buildActivity(first).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.get().getRequestedOrientation());
        assertSame(a.get(), JGApplicationContext.currentContext);
        // Discards any report left over from earlier activities before the handover is checked.
        backgroundsSinceLastLook();

        // Create b, pause a, start and resume b, then stop a. This is the order of a real switch:
        // a is stopped only after b has started, so no background report is expected.
        ActivityController<? extends Activity> b = Robolectric.buildActivity(second).create();
        a.pause();
        b.start().resume();
        a.stop();
        assertSame(b.get(), JGApplicationContext.currentContext);
        assertEquals(0, backgroundsSinceLastLook());

        // With both activities stopped nothing is in the foreground, which gives exactly one
        // report.
        b.pause().stop();
        assertEquals(1, backgroundsSinceLastLook());
        // Destroying both leaves nothing tracked for the second run with the classes swapped.
        a.destroy();
        b.destroy();
    }

    @Test
    public void baseActivitiesTrackLifecycleAndBackground() throws Exception {
        // Runs both orders, so each base type is checked as the first and as the second activity.
        tracksLifecycle(Plain.class, Fragments.class);
        tracksLifecycle(Fragments.class, Plain.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
                Robolectric.buildActivity(Landscape.class).setup().get().getRequestedOrientation());
    }

    @Test
    public void appFinishFinishesEveryTrackedActivity() {
        Activity a = Robolectric.buildActivity(Plain.class).setup().get();
        Activity b = Robolectric.buildActivity(Fragments.class).setup().get();
        // Both activities are still resumed here; appFinish has to reach every tracked one.
        ActivityManager.appFinish();
        assertTrue(a.isFinishing());
        assertTrue(b.isFinishing());
    }

    @Test
    public void applicationAndMetaData() throws Exception {
        JGBaseApplication app = JGBaseApplication.getInstance();
        // Being the same object as Robolectric's application shows that onCreate ran and stored
        // itself.
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertSame(app, JGApplicationContext.appContext);
        Bundle metaData = new Bundle();
        metaData.putString("channel", "store");
        metaData.putInt("version", 7);
        // The metadata is put into the shadow package info so that MetaDataUtil reads it as if it
        // came from the manifest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("store", MetaDataUtil.getString("channel"));
        assertEquals(Integer.valueOf(7), MetaDataUtil.getInteger("version"));
    }

    @Test
    public void handlerDispatchesByWhatOnTheMainLooper() {
        List<Integer> received = new ArrayList<>();
        JGHandler.addWhat(42, msg -> received.add(msg.what));
        JGHandler.addWhat(43, msg -> received.add(-msg.what));
        // The message is only queued; nothing is received until the main looper is idled.
        JGHandler.sendMessage(42);
        assertSame(Looper.getMainLooper(), JGHandler.getInstance().getLooper());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the listener for 42 ran; the one for 43 never adds -43.
        assertEquals(Arrays.asList(42), received);

        JGHandler.removeWhat(42);
        JGHandler.sendMessage(42);
        shadowOf(Looper.getMainLooper()).idle();
        // After removeWhat the message is still sent, but no listener records it.
        assertEquals(Arrays.asList(42), received);
    }

    @Test
    public void toastShowsTheMessage() {
        Robolectric.buildActivity(Plain.class).setup();
        JGToast.showToast("saved");
        // Idling runs whatever JGToast posted to the main looper before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals("saved", ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString());
    }
}
