/*
 * Shows a long toast with a custom layout and a text message, routing the display through
 * JGHandler so the view work runs in the handler's message callback. A single toast is kept in a
 * static field; each new message cancels the previous one and builds a fresh view.
 */
package cn.velbetia.android.widget;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.velbetia.android.app.JGBaseApplication;
import cn.velbetia.android.base.JGApplicationContext;
import cn.velbetia.android.base.R;
import cn.velbetia.android.os.JGHandler;

public class JGToast {

    private static Toast toast = null;

    public static void showToast(final String message) {
        Message msg = new Message();
        // This what value is also the key passed to sendMessage and the case in the switch below;
        // all three must match or displayToast never runs.
        msg.what = 16777217;
        JGHandler.sendMessage(16777217, msg, new JGHandler.JGHandleMessageListener() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 16777217:{

                        displayToast(message);

                        break;
                    }
                }
            }
        });
    }

    private static void displayToast(String message) {

        // Cancelling the earlier toast first keeps messages from queueing behind each other.
        if(toast!=null){
            toast.cancel();
            toast = null;
        }

        // Casts JGApplicationContext.currentContext to Activity, so that context must be an
        // Activity; the Toast itself is created with the application instance.
        LayoutInflater inflater = ((Activity)JGApplicationContext.currentContext).getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_simple,null);
        layout.findViewById(R.id.mask);
        TextView messageText = (TextView) layout.findViewById(R.id.toast_message);
        messageText.setText(message);

        toast = new Toast(JGBaseApplication.getInstance());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

}
