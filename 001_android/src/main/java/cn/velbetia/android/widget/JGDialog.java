/*
 * Builds a two-button confirm dialog from a fixed layout, filling its message and button labels
 * from the constructor. Callers chain the listener setters, then call show; each button runs its
 * optional listener and then dismisses the dialog.
 */
package cn.velbetia.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velbetia.android.base.JGApplicationContext;
import cn.velbetia.android.base.R;

public class JGDialog {
    private Dialog dialog;
    private Context context;
    private TextView yesButton, noButton, messageView;
    private String yesText, noText, message;
    private OnYesOnClickListener yesListener;
    private OnNoOnClickListener noListener;


    /**
     * Builds the whole dialog right away, so later changes to the stored texts are not shown.
     */
    public JGDialog(Context context, String message, String yes, String no) {
        this.context = context;
        this.message = message;
        this.yesText = yes;
        this.noText = no;
        initDialog();
    }

    /**
     * The two click-handler fields below are already set when this runs, because field
     * initializers run before the constructor body.
     */
    private void initDialog() {
        dialog = new Dialog(context, R.style.alertDialog);
        // Inflates with the shared JGApplicationContext.currentContext, not the context passed to
        // the constructor.
        LayoutInflater inflater = LayoutInflater.from(JGApplicationContext.currentContext);
        View v = inflater.inflate(R.layout.dialog_diy, null);
        noButton = (TextView) v.findViewById(R.id.tv_normal);
        yesButton = (TextView) v.findViewById(R.id.tv_yes);
        messageView = (TextView) v.findViewById(R.id.tv_message);
        yesButton.setText(yesText);
        noButton.setText(noText);
        messageView.setText(message);
        noButton.setOnClickListener(noClickListener);
        yesButton.setOnClickListener(yesClickListener);
        dialog.addContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back presses and outside touches do not close it; only the two buttons do.
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Hides the window without dismissing it, so show can bring it back.
     */
    public void hide() {
        dialog.hide();
    }

    public void dismiss(){
        dialog.dismiss();
    }

    /**
     * Sets the same field as setOnYesOnClickListener, so whichever is called last wins.
     */
    public JGDialog yesClick(OnYesOnClickListener onClickListener) {
        this.yesListener = onClickListener;
        return this;
    }

    public JGDialog setOnYesOnClickListener(OnYesOnClickListener onYesOnClickListener) {
        yesListener = onYesOnClickListener;
        return this;
    }

    public JGDialog setOnNoOnClickListener(OnNoOnClickListener onNoOnClickListener) {
        noListener = onNoOnClickListener;
        return this;
    }

    private View.OnClickListener yesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is read at click time, so it may be set after show.
            if (yesListener != null) yesListener.onClick(v);
            dismiss();
        }
    };

    private View.OnClickListener noClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (noListener != null) noListener.onClick(v);
            // Dismisses even when no listener is set.
            dismiss();
        }
    };

    public interface OnYesOnClickListener{
        void onClick(View v);
    }

    public interface OnNoOnClickListener{
        void onClick(View v);
    }
}
