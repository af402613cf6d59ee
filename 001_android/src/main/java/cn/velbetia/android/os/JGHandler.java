/*
 * Routes messages to listeners keyed by the message's what code, using one static map shared by
 * every handler instance and a lazily created singleton behind the static send helpers.
 */
package cn.velbetia.android.os;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class JGHandler extends Handler {

    public interface JGHandleMessageListener {
        public void handleMessage(Message msg);
    }

    private static JGHandler instance;

    /**
     * Static, so every instance sees every registration; registering a second listener under the
     * same code replaces the first.
     */
    private static Map<Integer, JGHandleMessageListener> listeners = new HashMap<Integer, JGHandler.JGHandleMessageListener>();

    public static synchronized JGHandler getInstance() {
        if (instance == null) {
            instance = new JGHandler();
        }
        return instance;
    }

    public void JGHandler() {
        getInstance();
    }

    @Override
    public final void handleMessage(Message msg) {
        // A message whose what has no listener, or whose listener was removed, is dropped
        // silently.
        JGHandleMessageListener jgHandleMessageListener = listeners.get(msg.what);
        if (jgHandleMessageListener != null) {
            jgHandleMessageListener.handleMessage(msg);
        }
    }


    public static void addWhat(Integer what, JGHandleMessageListener jgHandleMessageListener) {
        listeners.put(what, jgHandleMessageListener);
    }

    /**
     * The listener is stored under the given what, but dispatch uses msg.what, so the two must
     * match for it to be called.
     */
    public static void sendMessage(Integer what, Message msg, JGHandleMessageListener jgHandleMessageListener) {
        listeners.put(what, jgHandleMessageListener);
        getInstance().sendMessage(msg);
    }

    public static void sendMessage(Integer what) {
        Message msg = new Message();
        msg.what = what;
        getInstance().sendMessage(msg);
    }

    public static void removeWhat(Integer what) {
        listeners.remove(what);
    }

}
