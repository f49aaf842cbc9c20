/*
 * A dialog with a title, one text field, a confirm button and a close icon. The constructors give
 * it an untitled, transparent, focusable window, then inflate either the default layout or one the
 * caller supplies and bind views by fixed ids. Callers set the title, hint, text, length limit and
 * confirm listener after construction. show asks for the soft keyboard 100 ms after the window
 * appears, and dismiss cancels that pending request and hides the keyboard; both skip keyboard
 * work when the host activity is finishing.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.utils.OtherUtils;

/*************
 * 编辑框 title + editText + ok
 *******************/
public class CustomEditDialog extends Dialog {

    protected Context mContext;
    protected TextView tv_title,
            tv_ok;
    protected EditText et_content;
    private Handler showDialogHandler;
    /**
     * Defaults to true, so a tap on root_view dismisses the dialog until setTouchOutside(false) is
     * called.
     */
    private boolean isTouchOutside = true;//点击外部区域是否关闭弹窗

    private CustomEditDialog(Context context, boolean canNull) {
        super(context, R.style.input_dialog);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.AppBaseTheme);
            window.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
            // Clearing these two flags lets the window take focus and work with the input method,
            // so et_content can bring up the keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // The keyboard starts hidden and the window resizes when it appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public CustomEditDialog(Context context) {
        this(context, false);
        setContentView(R.layout.dialog_common_edit);
        initView();
    }

    /**
     * The given layout must contain textView_title, editText_content, tv_ok, imageView_close and
     * root_view. initView calls methods on every one of them except tv_ok, so a missing id throws
     * a NullPointerException.
     */
    public CustomEditDialog(Context context, int layoutResID) {
        this(context, true);
        setContentView(layoutResID);
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.textView_title);
        et_content = (EditText) findViewById(R.id.editText_content);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        et_content.setText("");

        findViewById(R.id.imageView_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A click on the root view counts as an outside tap and is gated by isTouchOutside.
        findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTouchOutside()) {
                    dismiss();
                }
            }
        });

    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setEditHint(String hint) {
        et_content.setHint(hint);
    }

    public void setEditText(String content) {
        et_content.setText(content);
        // Moves the cursor to the end of the new text; for "abc" the selection becomes 3.
        et_content.setSelection(et_content.getText().toString().length());
    }

    public void setEditTextMaxLength(int max) {
        // Replaces every existing input filter on the field with this single length filter.
        et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    public void setOnClickListener(View.OnClickListener l) {
        if (tv_ok != null)
            tv_ok.setOnClickListener(l);
    }

    /**
     * 显示弹窗，延迟弹出输入法
     */
    @Override
    public void show() {
        super.show();
        if (!OtherUtils.scanForActivity(mContext).isFinishing()) {
            if (showDialogHandler == null) {
                showDialogHandler = new Handler();
            }
            // The keyboard request runs 100 ms after super.show(), not inside it.
            showDialogHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    OtherUtils.showSoftInputFromWindow(et_content);
                }
            }, 100);
        }
    }


    @Override
    public void dismiss() {
        // Dropping pending callbacks stops a delayed keyboard request from firing after dismissal.
        // The handler is nulled so the next show creates a new one.
        if (showDialogHandler != null)
            showDialogHandler.removeCallbacksAndMessages(null);
        showDialogHandler = null;
        if (!OtherUtils.scanForActivity(mContext).isFinishing()) {
            OtherUtils.hideSoftInputFromWindow(et_content);
        }
        super.dismiss();
    }

    public boolean isTouchOutside() {
        return isTouchOutside;
    }

    public void setTouchOutside(boolean touchOutside) {
        isTouchOutside = touchOutside;
    }
}
