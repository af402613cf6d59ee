/*
 * Shows one app-wide uploading dialog through static state. show and close only post a message
 * code through JGHandler, and the listener registered in the static block runs handleShow or
 * handleClose when that code is handled. Each show discards any showing dialog and builds a new
 * one from the stored style and message, inflated with JGApplicationContext.currentContext. A
 * positive delay schedules a Timer that posts the close code after that many milliseconds. The
 * back key dismisses the dialog and, when finishActivity is set, finishes the current activity.
 */
package cn.velbetia.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velbetia.android.base.JGApplicationContext;
import cn.velbetia.android.base.R;
import cn.velbetia.android.os.JGHandler;

import java.util.Timer;
import java.util.TimerTask;

public class JGFloatingDialog
{
    /**
     * 上传中的背景提示
     */
    public static class ShowUploading
    {
        private static String tag     = "showUploading";
        private static Dialog dialog  = null;
        /**
         * Settings persist between calls: each show overload overwrites only the fields it takes,
         * so show() reuses the last style, message, finishActivity and delay.
         */
        private static boolean finishActivity = true;
        private static String  message        = null;
        private static Style   style          = Style.NORMAL;
        private static long    delay          = -1;
        private static Timer   timer          = null;

        static {
            // Registered once when the class is initialised, so the first use of ShowUploading
            // sets up both codes.
            JGHandler.JGHandleMessageListener handleMessageListener = new JGHandler.JGHandleMessageListener()
            {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 16777218:
                            handleShow();
                            break;
                        case 16777219:
                            handleClose();
                            break;
                        default:
                            break;
                    }
                }
            };
            JGHandler.addWhat(16777218, handleMessageListener);
            JGHandler.addWhat(16777219, handleMessageListener);
        }

        private static void showCurrent() {
            replaceDialog(style, message);
        }

        private static void replaceDialog(Style style, String message) {
            // The previous dialog is dismissed only if it is showing; dialog is then replaced
            // either way.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            createDialog(style, message);
        }

        private static void createDialog(Style style, String message) {
            dialog = null;
            dialog = new Dialog(JGApplicationContext.currentContext, R.style.alertDialog);
            View v = LayoutInflater.from(JGApplicationContext.currentContext).inflate(style.layoutId(), null);
            // A null message keeps the layout's own text.
            if (message != null) {
                TextView textView = (TextView) v.findViewById(R.id.uploading_message);
                textView.setText(message);
            }
            dialog.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Every key is consumed by returning true; only back acts.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            dialog.dismiss();
                            if (finishActivity) {
                                ((Activity) JGApplicationContext.currentContext).finish();
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            dialog.setCancelable(false);
        }

        /**
         * 取消timer
         */
        private static void cancelTimer() {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                // A cancelled Timer cannot schedule again, so the field is cleared and handleShow
                // makes a new one.
                timer = null;
            }
        }

        private static void handleShow() {
            showCurrent();
            dialog.show();
            if (delay > 0) {
                // An earlier timer is cancelled so only the newest delay counts; the task posts
                // the close code through close() instead of touching the dialog from the timer
                // thread.
                cancelTimer();
                timer = new Timer();
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run() {
                        close();
                    }
                }, delay);
            }
        }

        private static void sendWhat(int what) {
            JGHandler.sendMessage(what);
        }

        public static void show() {
            sendWhat(16777218);
        }

        public static void show(String message) {
            // Resets style to NORMAL but keeps the previous finishActivity and delay.
            style = Style.NORMAL;
            ShowUploading.message = message;
            show();
        }

        public static void show(Style style, String message) {
            ShowUploading.style = style;
            ShowUploading.message = message;
            show();
        }

        public static void show(Style style, String message, boolean finishActivity) {
            ShowUploading.style = style;
            ShowUploading.message = message;
            ShowUploading.finishActivity = finishActivity;
            show();
        }

        public static void show(Style style, String message, boolean finishActivity, long delay) {
            ShowUploading.style = style;
            ShowUploading.message = message;
            ShowUploading.finishActivity = finishActivity;
            ShowUploading.delay = delay;
            show();
        }

        private static void handleClose() {
            // Stops any pending delayed close before cancelling.
            cancelTimer();
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        }

        public static void close() {
            sendWhat(16777219);
        }

        /**
         * Acts on the calling thread instead of posting the close code, and only when a dialog is
         * showing; only then is finishActivity changed.
         */
        public static void close(boolean close) {
            if (dialog != null && dialog.isShowing()) {
                finishActivity = close;
                dialog.cancel();
            }
        }

        /**
         * Picks the layout that createDialog inflates; when a message is set, that layout is
         * searched for the view with id uploading_message.
         */
        public enum Style
        {
            BEAT(R.layout.uploading_beat_background),
            NORMAL(R.layout.uploading_normal_background);
            @LayoutRes
            private int layoutRes;

            private Style(@LayoutRes int layoutId) {
                this.layoutRes = layoutId;
            }

            @LayoutRes
            public int layoutId() {
                return layoutRes;
            }
        }
    }
}
