/*
 * Shows a message and one button that only dismisses the dialog. init inflates the layout during
 * the base constructor, and initViews then sets the texts.
 */
package cn.velbetia.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velbetia.android.base.JGApplicationContext;
import cn.velbetia.android.base.R;

/**
 * 带一个按钮的对话框
 */
public class JGHintDialog extends JGBaseDialog
{
    private TextView yesButton;
    private String   message;
    private String   yesText;
    private TextView messageView;

    public JGHintDialog(Context context, String message, String yes) {
        // initViews follows super because rootView comes from init and dismissListener is assigned
        // only after super returns.
        super(context);
        this.message = message;
        this.yesText = yes;
        initViews();
    }

    @Override
    public void init() {
        // Keeps the base non-cancelable default; the layout is inflated from
        // JGApplicationContext.currentContext rather than the context argument.
        super.init();
        rootView = LayoutInflater.from(JGApplicationContext.currentContext).inflate(R.layout.dialog_hint, null);
        addContentView(rootView);
    }

    private void initViews() {
        yesButton = (TextView) rootView.findViewById(R.id.tv_yes);
        messageView = (TextView) rootView.findViewById(R.id.tv_message);
        yesButton.setText(yesText);
        messageView.setText(message);
        yesButton.setOnClickListener(dismissListener);
    }

    private View.OnClickListener dismissListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

}
