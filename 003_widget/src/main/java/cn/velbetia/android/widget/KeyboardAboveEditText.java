/*
 * Shows an input panel at the bottom of the activity's root layout, with a translucent mask over
 * the rest, and opens the soft keyboard. Pressing Enter hides both and passes the typed text to a
 * listener, while touching the mask hides them without reporting a value. show does nothing unless
 * the content view's first child is a RelativeLayout, since the panel is placed with
 * ALIGN_PARENT_BOTTOM.
 */
package cn.velbetia.android.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class KeyboardAboveEditText{

    private Activity activity;
    private View maskView;
    private View keyboardView;
    private OnValueConfirmListener valueListener;
    private ViewGroup parentLayout;

    public KeyboardAboveEditText(Activity activity){
        this.activity = activity;
        // android.R.id.content is the frame that holds the activity's own layout, and child 0 is
        // that layout; built before setContentView there is no child and show does nothing.
        parentLayout = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private View createMaskView(){
        maskView = new View(activity);
        // Alpha 111 of 255, roughly 44% black.
        maskView.setBackgroundColor(Color.argb(111,0,0,0));
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hide();
                // Returning true consumes the touch, so it does not reach views under the mask.
                return true;
            }
        });
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        maskView.setLayoutParams(lp);
        return maskView;
    }


    private View createKeyboardView(){
        // Inflated without a parent, so layout params are set by hand below; ALIGN_PARENT_BOTTOM
        // works only because show requires a RelativeLayout parent.
        keyboardView = activity.getLayoutInflater().inflate(R.layout.keyboard_above_edittext,null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        keyboardView.setLayoutParams(lp);
        return keyboardView;
    }

    public void show(String title,String hint){
        if(parentLayout!=null && RelativeLayout.class.isAssignableFrom(parentLayout.getClass())) {
            // The mask is added before the panel so the panel is drawn above it and gets its own
            // touches. Each call adds new views and overwrites the fields, and hide removes only
            // the views those fields hold.
            parentLayout.addView(createMaskView());
            parentLayout.addView(createKeyboardView());
            TextView tvTitle = (TextView) keyboardView.findViewById(R.id.tv_title);
            final EditText etValue = (EditText) keyboardView.findViewById(R.id.et_value);

            etValue.setFocusable(true);
            etValue.requestFocus();
            InputMethodManager imm = (InputMethodManager) etValue.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's state, which opens it when it is hidden.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            etValue.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Only ACTION_UP is handled, so one Enter press confirms once instead of on
                    // both down and up.
                    switch(event.getAction()){
                        case KeyEvent.ACTION_UP:
                            if(keyCode == KeyEvent.KEYCODE_ENTER && valueListener != null) {
                                hide();
                                // The text is read after hide removes the panel; the detached
                                // EditText still holds it.
                                valueListener.value(etValue.getText().toString());
                            }
                            break;
                    }

                    // Returning false lets the EditText handle the key as usual.
                    return false;
                }
            });
            tvTitle.setText(title);
            etValue.setHint(hint);
        }
    }

    public void setOnValueConfirmListener(OnValueConfirmListener onValueConfirmListener){
        this.valueListener = onValueConfirmListener;
    }

    public void hide(){
        parentLayout.removeView(maskView);
        parentLayout.removeView(keyboardView);
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the parent layout's window token, which stays valid after
        // the panel views are removed.
        manager.hideSoftInputFromWindow(parentLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public interface OnValueConfirmListener{
        public void value(String value);
    }

}
