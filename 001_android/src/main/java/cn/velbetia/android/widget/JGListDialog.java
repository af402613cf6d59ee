/*
 * Builds a dialog from the list_dialog layout with an optional title and description above a
 * vertical stack of option rows. The constructors store the texts and then call init, which
 * inflates the layout, finds the option container and fills the title and description views.
 * addOption and addCancelOption each inflate one row, render its label as HTML and append it, so
 * rows appear in call order. The setters re-run the same update step, so text can change after
 * construction, and every builder method returns this for chaining.
 */
package cn.velbetia.android.widget;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velbetia.android.base.JGApplicationContext;
import cn.velbetia.android.base.R;

/**
 * 列表样式的Dialog
 *
 */
public class JGListDialog extends JGBaseDialog {

    /**
     * Either may stay null; a null value leaves its text view untouched rather than hiding it, so
     * a later null keeps earlier text showing.
     */
    private String description, titleName;
    /**
     * Set in init; both option methods append to it, so they depend on init having run.
     */
    private LinearLayout optionLayout;

    public JGListDialog(Context ctx){
        super(ctx);
        this.init();
    }

    public JGListDialog(Context ctx, String title, String description){
        super(ctx);
        this.titleName = title;
        this.description = description;
        this.init();
    }

    @Override
    public void init() {
        super.init();
        // Inflates with JGApplicationContext.currentContext, not the constructor's context, and
        // with no parent until addContentView attaches it.
        rootView = LayoutInflater.from(JGApplicationContext.currentContext).inflate(R.layout.list_dialog, null);
        optionLayout = (LinearLayout)rootView.findViewById(R.id.ll_option);
        updateTitle();
        updateDescription();
        addContentView(rootView);
    }

    private void updateTitle(){
        if(titleName != null){
            TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            // Parsed as HTML, so markup renders and a literal < in the title must be escaped.
            tvTitle.setText(Html.fromHtml(titleName));
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    private void updateDescription(){
        if(description != null){
            TextView tvDescription = (TextView) rootView.findViewById(R.id.tv_description);
            tvDescription.setText(Html.fromHtml(description));
            tvDescription.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call appends a fresh row, so the same name twice gives two rows. The listener covers
     * the whole row, and the dialog stays open unless the listener closes it.
     */
    public JGListDialog addOption(String name, View.OnClickListener onClickListener){
        View v = LayoutInflater.from(JGApplicationContext.currentContext).inflate(R.layout.list_dialog_option, null);
        TextView tvOption = (TextView) v.findViewById(R.id.tv_option);
        tvOption.setText(Html.fromHtml(name));
        v.setOnClickListener(onClickListener);
        optionLayout.addView(v);
        return this;
    }

    /**
     * Uses its own row layout and always dismisses on click, with no callback to the caller.
     */
    public JGListDialog addCancelOption(String name){
        View v = LayoutInflater.from(JGApplicationContext.currentContext).inflate(R.layout.list_dialog_cancel_option, null);
        TextView tvOption = (TextView) v.findViewById(R.id.tv_option);
        tvOption.setText(Html.fromHtml(name));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JGListDialog.this.dismiss();
            }
        });
        optionLayout.addView(v);
        return this;
    }

    public JGListDialog setDescription(String description){
        this.description = description;
        updateDescription();
        return this;
    }

    public JGListDialog setTitleName(String titleName){
        this.titleName = titleName;
        updateTitle();
        return this;
    }
}
