/*
 * Shows a message with two buttons in a dialog built by the base class. The constructor stores the
 * texts, the overridden init inflates the layout during the base constructor, and initViews then
 * fills the views and wires both buttons. Each button calls its optional caller listener first and
 * then dismisses the dialog. The listener setters return this so calls can be chained.
 */
package cn.velbetia.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velbetia.android.base.JGApplicationContext;
import cn.velbetia.android.base.R;

/**
 * 带两个按钮的对话框
 */
public class JGAlterDialog extends JGBaseDialog
{
    private TextView normalButton;
    private TextView yesButton;
    private String   message;
    private String   yesText;
    private String   noText;
    private TextView messageView;

    public interface OnYesOnClickListener
    {
        void onClick(View v);
    }

    public interface OnNoOnClickListener
    {
        void onClick(View v);
    }

    /**
     * super(context) runs init() before this class's field initializers. So rootView already
     * exists here, and initViews must come after super so the two click listener fields are
     * already assigned.
     */
    public JGAlterDialog(Context context, String message, String yes, String no) {
        super(context);
        this.context = context;
        this.message = message;
        this.yesText = yes;
        this.noText = no;
        initViews();
    }

    @Override
    public void init() {
        // Builds the Dialog itself without calling super.init(), so the base setCancelable(false)
        // step is not applied here. The layout is inflated from
        // JGApplicationContext.currentContext, not from the context argument.
        dialog = new Dialog(context, R.style.alertDialog);
        rootView = LayoutInflater.from(JGApplicationContext.currentContext).inflate(R.layout.dialog_diy, null);
        addContentView(rootView);
    }

    private void initViews() {
        normalButton = (TextView) rootView.findViewById(R.id.tv_normal);
        yesButton = (TextView) rootView.findViewById(R.id.tv_yes);
        messageView = (TextView) rootView.findViewById(R.id.tv_message);

        yesButton.setText(yesText);
        normalButton.setText(noText);
        messageView.setText(message);

        normalButton.setOnClickListener(noClickListener);
        yesButton.setOnClickListener(yesClickListener);
    }

    private OnYesOnClickListener yesListener;

    /**
     * Has the same effect as setOnYesOnClickListener; a later call of either replaces the earlier
     * listener.
     */
    public JGAlterDialog yesClick(OnYesOnClickListener listener) {
        yesListener = listener;
        return this;
    }

    private      View.OnClickListener yesClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if (yesListener != null) {
                yesListener.onClick(v);
            }
            dismiss();
        }
    };
    private OnNoOnClickListener  noListener;

    public JGAlterDialog setOnYesOnClickListener(OnYesOnClickListener listener)
    {
        yesListener = listener;
        return this;
    }

    public JGAlterDialog setOnNoOnClickListener(OnNoOnClickListener listener)
    {
        noListener = listener;
        return this;
    }

    private View.OnClickListener noClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if (noListener != null) {
                noListener.onClick(v);
            }
            dismiss();
        }
    };
}
