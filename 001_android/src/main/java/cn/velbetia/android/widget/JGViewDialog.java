/*
 * Wraps a caller-supplied view in the dialog_view layout, with an optional hint text and a button
 * that only closes the dialog. The constructor stores the view and texts, then bindViews places
 * the view in the content container and sets the labels.
 */
package cn.velbetia.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velbetia.android.base.JGApplicationContext;
import cn.velbetia.android.base.R;

public class JGViewDialog extends JGBaseDialog{

    private View contentView;
    private String yesText, hintText;
    private TextView yesView, hintView;
    private LinearLayout contentContainer;

    public JGViewDialog(Context context, View contentView, String hint, String yes) {
        super(context);
        this.contentView = contentView;
        this.yesText = yes;
        this.hintText = hint;
        // bindViews looks every view up in rootView, so rootView must already be set when the
        // constructor body runs.
        bindViews();
    }

    @Override
    public void init() {
        super.init();
        rootView = LayoutInflater.from(JGApplicationContext.currentContext).inflate(R.layout.dialog_view, null);
        addContentView(rootView);
    }

    private void bindViews() {
        yesView = (TextView) rootView.findViewById(R.id.tv_yes);
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);
        contentContainer = (LinearLayout) rootView.findViewById(R.id.ll_content);
        // Android throws if the view already has a parent, so the caller must pass a view not
        // attached elsewhere.
        contentContainer.addView(contentView);
        yesView.setText(yesText);
        // A null hint leaves the layout's own hint text in place; the yes text is set even when
        // null.
        if(hintText != null) hintView.setText(hintText);
        yesView.setOnClickListener(dismissListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener exists when bindViews
     * attaches it.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };


}
