/*
 * A full-width chat input dialog pinned to the bottom of the screen, with a text field, an emoji
 * toggle and a send button. updateView drives a small mode machine: it always leaves the current
 * mode before entering the new one. Only TEXT and EMOTICON act, swapping the keyboard and the
 * emoji picker through delayed runnables on one shared handler. A text watcher keeps a weighted
 * character count capped at maxCount and trims text beyond 5000 counted chars. It also saves the
 * text into a static draft that show restores. A layout listener closes the dialog when the
 * keyboard drops in text mode, and send passes the trimmed text to the listener.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.common.emoji.EmojiManager;
import com.pelvonor.chat.common.emoji.EmoticonPickerView;
import com.pelvonor.chat.common.emoji.IEmoticonSelectedListener;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;

import java.util.regex.Matcher;

/**
 * 聊天输入框和表情选择弹窗
 */
public class CustomInputTextDialog extends Dialog implements IEmoticonSelectedListener {

    private static final int SHOW_LAYOUT_DELAY = 100;// 延迟 100ms 再弹出布局
    /**
     * Static, so one draft is shared by every instance in the process. show restores it, and both
     * emptying the field and sending clear it.
     */
    private static String draft = "";//草稿，输入未完成

    private Context mContext;
    private LinearLayout ll_input_view;
    private EditText et_input;
    private CheckBox btn_emoticon;// 表情按钮
    private LinearLayout btn_send;
    private EmoticonPickerView emoticonPickerView;

    /**
     * The watcher reads this limit on each edit, so setMaxCount affects only later input and never
     * trims existing text.
     */
    private int maxCount = 100;//最大字数
    private int screen_height = 0;
    private int status_height = 0;
    /**
     * The gap between the screen height and the visible frame bottom, as seen on the previous
     * layout pass.
     */
    private int mLastDiff = 0;
    /**
     * True from showEmojiLayout until showInputMethod; it stops the layout listener from closing
     * the dialog while the picker replaces the keyboard.
     */
    private boolean isShowEmoji = false;
    private Handler handler;
    private OnSendListener onSendListener;
    /**
     * showEmojiLayout posts this with a delay; hideEmojiLayout and a tap on the field cancel it.
     */
    private Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            emoticonPickerView.setVisibility(View.VISIBLE);
        }
    };

    private Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod(et_input);
        }
    };

    /**
     * Only TEXT and EMOTICON are handled in updateView and leavingCurrentState; the other values
     * match no case and do nothing.
     */
    enum InputMode {
        TEXT, VOICE, EMOTICON, MORE, VIDEO, NONE
    }

    private InputMode inputMode = InputMode.NONE;


    public CustomInputTextDialog(Context context) {
        super(context, R.style.InputDialog);
        this.mContext = context;
        setContentView(R.layout.custom_input_text_dialog);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            // The width is set to the display width so the bottom-pinned dialog spans the screen.
            lp.width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;     //宽,高
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        init();
    }

    private void init() {
        handler = new Handler();
        screen_height = OtherUtils.getScreenHeight(mContext);
        status_height = ScreenUtil.getStatusBarHeight(mContext);

        ll_input_view = (LinearLayout) findViewById(R.id.ll_input_view);
        et_input = (EditText) findViewById(R.id.et_input);
        btn_emoticon = (CheckBox) findViewById(R.id.btn_emoticon);
        btn_send = (LinearLayout) findViewById(R.id.btn_send);

        emoticonPickerView = (EmoticonPickerView) findViewById(R.id.emoticon_picker_view);

        initListener();
    }

    private void initListener() {
        ll_input_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try {
                    Rect r = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                    // For example, with screen height 2000 and the keyboard covering the frame up
                    // to 1200, the difference is 800; with the keyboard closed, r.bottom is 2000
                    // and the difference is 0.
                    int heightDifference = screen_height - r.bottom;
                    Log.e("heightDifference", "screen:" + screen_height + " bootom:" + r.bottom + " diff:" + heightDifference);

                    // Dismissal needs a transition: the last pass saw a gap (mLastDiff > 0), this
                    // one sees none, the mode is TEXT and the picker is not flagged. A first pass
                    // at 0, or the keyboard closing for the picker, does not close the dialog.
                    if (heightDifference > 0) {
                        if (heightDifference != status_height) {
                        }
                    } else if (heightDifference <= 0 && !isShowEmoji && mLastDiff > 0 && inputMode == InputMode.TEXT) {
                        // 键盘收起且未显示表情时关闭弹窗
                        dismiss();
                    }
                    mLastDiff = heightDifference;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        et_input.addTextChangedListener(new TextWatcher() {
            private int start;
            private int count;
            // sunCount is the weighted length kept against maxCount.
            private int sunCount;
            private int selectionStart;
            private int selectionEnd;
            // Set just before the watcher deletes text itself. That delete runs while the watcher
            // is still registered, so the nested onTextChanged sees the flag and skips its
            // decrement.
            private boolean flag = false;
            // Weight of the span about to be removed, with each emoji counted as 2.
            private int removedCount;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
                this.selectionStart = et_input.getSelectionStart();
                this.selectionEnd = et_input.getSelectionEnd();
                // Deletions lower the count. A one-char removal subtracts 1, a longer removal
                // subtracts the weight of the removed span, and the count never drops below 0.
                if (before != 0 && !flag) {
                    if (before == 1) {
                        if (sunCount == 0) {
                            sunCount = 0;
                        } else {
                            sunCount--;
                        }
                    } else {
                        if (sunCount == 0) {
                            sunCount = 0;
                        } else {
                            sunCount = Math.max(0, sunCount - removedCount);
                        }
                    }
                }
                // Reset after one change, so only the single re-entrant callback is skipped.
                flag = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // For example, removing a 5-char span that holds one 4-char emoji match gives 5 -
                // (4 - 2) = 3: one plain char plus an emoji weighted 2.
                removedCount = count;
                Matcher removed = EmojiManager.getPattern().matcher(s.subSequence(start, start + count));
                while (removed.find()) {
                    removedCount -= removed.end() - removed.start() - 2;
                }
                // If the text before the change is empty, the count restarts at 0.
                if (et_input.getText().toString().equalsIgnoreCase("")) {
                    sunCount = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkSendButtonEnable(et_input);
                if (editable.toString().isEmpty()) {
                    sunCount = 0;
                    start = 0;
                    count = 0;
                    selectionStart = 0;
                    selectionEnd = 0;
                    // An empty field also clears the shared draft, and the early return skips the
                    // limit and trim steps.
                    draft = "";
                    return;
                }
                int max = maxCount;


                // Only the newly inserted range [start, start + count) is examined.
                CharSequence subSequence = editable.subSequence(start, start + count);
                Matcher matcher = EmojiManager.getPattern().matcher(subSequence);
                if (matcher.find()) {
                    MoonUtil.replaceEmoticons(mContext, editable, start, count);
                    // Any emoji match in the inserted span makes the whole insertion add 2,
                    // whatever its length.
                    if (sunCount + 2 <= max) {
                        sunCount += 2;
                    } else {
                        flag = true;
                        et_input.setSelection(selectionEnd - count);
                        // Over the limit, the inserted span ending at the cursor is removed again.
                        editable.delete(selectionStart-count,selectionEnd);
                    }
                } else {
                    if (sunCount + count <= max) {
                        sunCount += count;
                    } else {
                        flag = true;
                        // For example, with max 100, sunCount 98 and 5 chars pasted ending at
                        // cursor 105, the excess is 5 + 98 - 100 = 3. The cursor moves to 102,
                        // 102..105 is deleted, 2 chars are kept and sunCount becomes 100.
                        et_input.setSelection(+selectionEnd - (count + sunCount - max));
                        editable.delete(selectionStart - (count + sunCount - max), selectionEnd);
                        sunCount = max;
                    }
                }

                int editEnd = et_input.getSelectionEnd();
                // The listener is detached while trimming so these deletes do not re-enter the
                // watcher or change sunCount.
                et_input.removeTextChangedListener(this);
                // Deletes one char before the cursor at a time while counterChars exceeds 5000,
                // stopping at position 0.
                while (StringUtil.counterChars(editable.toString()) > 5000&&editEnd>0) {
                    editable.delete(editEnd - 1, editEnd);
                    editEnd--;
                }
                et_input.setSelection(editEnd);
                et_input.addTextChangedListener(this);
                draft = et_input.getText().toString();
            }
        });

        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action sends, and returning true consumes it.
                onSendListener();
                return true;
            }
        });

        et_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(InputMode.TEXT);
                // updateView does nothing when the mode is already TEXT, so the pending picker
                // show is cancelled and the picker hidden here directly.
                handler.removeCallbacks(showEmojiRunnable);
                emoticonPickerView.setVisibility(View.GONE);
            }
        });

        btn_emoticon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateView(inputMode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendListener();
            }
        });
    }

    private void onSendListener() {
        if (onSendListener != null && et_input != null) {
            // The listener gets the trimmed text even when it is empty. The draft is cleared
            // either way, but the dialog closes only for non-empty content.
            String content = et_input.getText().toString().trim();
            onSendListener.onSend(this, content);
            draft = "";
            if (!content.isEmpty()) {
                OtherUtils.hideSoftInputFromWindow(et_input);
                dismiss();
            }
        }
    }

    private void checkSendButtonEnable(EditText mEditEmotion) {
        String tempContent = mEditEmotion.getText().toString();
        String s = StringUtil.removeBlanks(tempContent);
        // The send button is enabled only when something remains after removeBlanks.
        if (!TextUtils.isEmpty(s)) {
            btn_send.setEnabled(true);
        } else {
            btn_send.setEnabled(false);
        }
    }

    private void updateView(InputMode newMode) {
        // Re-entering the current mode is a no-op.
        if (newMode != inputMode) {
            // Leaving first hides the old mode's keyboard or picker before the new one is shown.
            leavingCurrentState();
            inputMode = newMode;
            switch (newMode) {
                case TEXT:
                    switchToTextLayout(true);
                    break;
                case EMOTICON:
                    // Coming from TEXT, leavingCurrentState has already set the picker to GONE, so
                    // the toggle takes its show branch.
                    toggleEmojiLayout();
                    break;
            }
        }
    }

    /**
     * leaving current state
     */
    private void leavingCurrentState() {
        switch (inputMode) {
            case TEXT:
                switchToTextLayout(false);
                break;
            case EMOTICON:
                hideEmojiLayout();
                break;
        }
    }

    /**
     * UI display switch to Text Layout
     *
     * @param showSoftInput 是否显示输入法
     */
    private void switchToTextLayout(boolean showSoftInput) {
        hideEmojiLayout();
        if (showSoftInput) {
            // The keyboard opens after SHOW_LAYOUT_DELAY; hideInputMethod cancels it if the mode
            // changes first.
            handler.postDelayed(showTextRunnable, SHOW_LAYOUT_DELAY);
        } else {
            hideInputMethod();
        }
    }

    /**
     * 显示输入法
     *
     * @param editTextMessage 输入框
     */
    private void showInputMethod(EditText editTextMessage) {
        hideEmojiLayout();

        editTextMessage.requestLayout();
        editTextMessage.requestFocus();

        OtherUtils.showSoftInputFromWindow(et_input);

        btn_emoticon.setChecked(false);
        // With isShowEmoji false, closing the keyboard can dismiss the dialog through the layout
        // listener.
        isShowEmoji = false;
    }

    /**
     * 隐藏输入法
     */
    private void hideInputMethod() {
        handler.removeCallbacks(showTextRunnable);
        OtherUtils.hideSoftInputFromWindow(et_input);
        et_input.clearFocus();
    }

    /**
     * toggle emoji Layout
     * emoji show or hide
     */
    private void toggleEmojiLayout() {
        if (emoticonPickerView != null &&
                emoticonPickerView.getVisibility() != View.GONE)// 表情布局显示时隐藏
            hideEmojiLayout();
        else
            showEmojiLayout();
    }

    /**
     * show emoji Layout
     */
    private void showEmojiLayout() {
        // The keyboard is hidden first and the picker appears after the delay. isShowEmoji is set
        // in the same call, so the layout pass caused by the keyboard closing does not dismiss.
        hideInputMethod();
        handler.postDelayed(showEmojiRunnable, SHOW_LAYOUT_DELAY);
        emoticonPickerView.show(this);
        btn_emoticon.setChecked(true);
        isShowEmoji = true;
    }

    /**
     * Hide emoji layout
     */
    private void hideEmojiLayout() {
        handler.removeCallbacks(showEmojiRunnable);
        if (emoticonPickerView != null)
            emoticonPickerView.setVisibility(View.GONE);
    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName) {

    }

    /**
     * on emoji selected
     *
     * @param key 表情键，"/DEL" 表示删除
     */
    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = et_input.getText();
        // "/DEL" sends a backspace key event, so the deletion passes through the text watcher like
        // a typed one.
        if (key.equals("/DEL"))
            et_input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        else {
            int start = et_input.getSelectionStart();
            int end = et_input.getSelectionEnd();
            if (start < 0) {
                start = 0;
                //start和end为-1时文字无法插入，置为0
            }
            if (end < 0) {
                end = 0;
            }
            // Replaces any selected range with the key; with no selection, start equals end and
            // the key is inserted at the cursor.
            mEditable.replace(start, end, key);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isShowing()) {
            // The keyboard is hidden on an ACTION_DOWN outside the window, and super then applies
            // setCanceledOnTouchOutside.
            if (shouldCloseOnTouch(getContext(), event)) {
                OtherUtils.hideSoftInputFromWindow(et_input);
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean shouldCloseOnTouch(Context context, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_DOWN
                && isOutOfBounds(context, event)
                && getWindow().peekDecorView() != null;
    }

    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        // For example, with slop 16 and a decor width of 1080, x = 1100 exceeds 1096 and counts as
        // outside.
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public void show() {
        if (!isShowing()) {
            // Guarded so a second show on a visible dialog neither reloads the draft nor switches
            // mode.
            super.show();
            // setText passes through the text watcher, so the restored draft is recounted against
            // maxCount like pasted text.
            et_input.setText(draft);
            et_input.setSelection(et_input.getText().toString().length());
            updateView(InputMode.TEXT);
        }
    }

    public void setHint(CharSequence text) {
        if (et_input != null) {
            et_input.setHint(text);
        }
    }

    /**
     * 设置最大字数
     */
    public void setMaxCount(int value) {
        maxCount = value;
    }

    public void setOnSendListener(OnSendListener listener) {
        onSendListener = listener;
    }

    /**
     * content is trimmed and may be empty.
     */
    public interface OnSendListener {
        void onSend(CustomInputTextDialog dialog, CharSequence content);
    }
}
