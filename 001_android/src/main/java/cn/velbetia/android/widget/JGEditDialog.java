/*
 * Shows a dialog with a title, one text field and two buttons, where confirm hands the field's
 * text to a listener. The constructor stores the texts, and initViews fills the views after the
 * base constructor has inflated the layout through init. Showing the dialog also focuses the field
 * and asks for the soft keyboard. Either button calls its optional listener and then dismisses.
 */
package cn.velbetia.android.widget;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.velbetia.android.base.R;

public class JGEditDialog extends JGBaseDialog
{
    private String        content;
    private String        hint;
    private String        title;
    private TextView      titleView;
    private EditText      editText;
    private View          cancelView;
    private View          confirmView;
    private OnNoOnClickListener noListener;
    private OnYesOnClickListener yesListener;

    public interface OnYesOnClickListener
    {
        void onClick(Editable content);
    }

    public interface OnNoOnClickListener
    {
        void onClick();
    }


    /**
     * initViews must run after super, since rootView is set during the base constructor and the
     * click listener fields are only assigned once super returns.
     */
    public JGEditDialog(Context context, String content, String hint, String title) {
        super(context);
        this.hint = hint;
        this.title = title;
        this.content = content;
        initViews();
    }

    @Override
    public void init() {
        super.init();
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
        addContentView(rootView);
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(title);
        editText = ((EditText) rootView.findViewById(R.id.et_content));
        // A null hint or content leaves the layout's own value, while the title is always set.
        if (hint != null) {
            editText.setHint(hint);
        }
        if (content != null) {
            editText.setText(content);
        }
        cancelView = rootView.findViewById(R.id.tv_normal);
        confirmView = rootView.findViewById(R.id.tv_yes);
        cancelView.setOnClickListener(cancelClickListener);
        confirmView.setOnClickListener(confirmClickListener);
    }

    public JGEditDialog setOnYesOnClickListener(OnYesOnClickListener listener) {
        this.yesListener = listener;
        return this;
    }

    public JGEditDialog setOnNoOnClickListener(OnNoOnClickListener listener) {
        this.noListener = listener;
        return this;
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            if (noListener != null) {
                noListener.onClick();
            }
            dismiss();
        }
    };

    @Override
    public void show() {
        super.show();
        // The field is made focusable and focused before showSoftInput asks for the keyboard for
        // it.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            if (yesListener != null) {
                // Passes the field's Editable, read before dismiss.
                yesListener.onClick(editText.getText());
            }
            dismiss();
        }
    };
}
