/*
 * Runs the chat-room text input dialog: an edit box, an emoticon picker toggle and fly-screen
 * options (room fly, global fly, global horn) whose hints show the matching price. A TextWatcher
 * keeps sunCount, a weighted length of the input in which each emoticon counts as 2; it trims fly
 * messages to MAX_COUNT_FLY and any input to 5000 counted characters. Sending goes through
 * onSendListener, which either posts a plain room message with doSend or a bullet or horn with
 * sendBullet, both as Volley requests with no body. A layout listener on the root view measures
 * keyboard height from the visible display frame, moves the message list's bottom margin to match
 * and dismisses the dialog when the keyboard closes. setLiveRoomPresenter and setContainer must be
 * called before the dialog lays out, is dismissed or is touched, because those paths dereference
 * both.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.emoji.EmojiManager;
import com.pelvonor.chat.common.emoji.EmoticonPickerView;
import com.pelvonor.chat.common.emoji.IEmoticonSelectedListener;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomBulletEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.module.TContainer;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * Implements IEmoticonSelectedListener because showEmojiLayout registers this dialog with the
 * picker, which then reports each chosen key to onEmojiSelected.
 */
public class InputTextMsgDialog extends Dialog implements IEmoticonSelectedListener {

    /**
     * Delay in milliseconds before the keyboard or the emoji panel appears. Each side removes the
     * other's pending runnable, so a quick switch cancels the show that was scheduled.
     */
    private static final int SHOW_LAYOUT_DELAY = 100;

    private Context mContext;
    private EditText messageEditText;

    private EmoticonPickerView emoticonPickerView;
    private CheckBox fly_screen_check;
    private CheckBox fly_screen_type_check;
    private CheckBox input_type;
    private ImageView button_send;

    private RadioGroup rg_fly_screen_type;
    private RadioButton rb_room_fly;
    private RadioButton rb_global_fly;
    private RadioButton rb_global_horn;

    private InputMethodManager imm;
    private Handler uiHandler;

    /**
     * init() runs here, so the layout is chosen from the room type that RoomController holds at
     * construction time.
     */
    public InputTextMsgDialog(Activity context, int theme) {
        super(context, theme);
        mContext = context;
        init();
    }

    /**
     * Only TEXT and EMOTICON change the layout in updateView and leavingCurrentState; the other
     * values pass through both switches with no effect.
     */
    enum InputMode {
        TEXT,//文本输入模式
        EMOTICON,//表情选择模式
        MORE,
        VIDEO,
        NONE
    }

    /**
     * Does nothing when the mode is unchanged; otherwise it tears down the current mode before
     * entering the new one. Example: EMOTICON to TEXT hides the picker and then posts
     * showTextRunnable, so the keyboard opens 100 ms later.
     */
    private void updateView(InputMode mode) {
        if (mode != inputMode) {
            leavingCurrentState();
            inputMode = mode;
            switch (mode) {
                case TEXT:
                    switchToTextLayout(true);
                    break;
                case EMOTICON:
                    toggleEmojiLayout();
                    break;
            }
        }
    }

    /**
     * Leaving TEXT hides the keyboard and cancels any pending keyboard show; leaving EMOTICON
     * hides the picker. NONE does nothing.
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
     * Hides the picker first so the panel and the keyboard are never open together; the field is
     * focused before showSoftInput so the keyboard attaches to it.
     */
    private void showInputMethod(EditText editTextMessage) {
        hideEmojiLayout();
        editTextMessage.requestLayout();
        editTextMessage.requestFocus();
        imm.showSoftInput(editTextMessage, 0);
    }

    /**
     * Removes a pending showTextRunnable first, so a keyboard scheduled in the last 100 ms does
     * not reopen after being hidden.
     */
    private void hideInputMethod() {
        uiHandler.removeCallbacks(showTextRunnable);
        imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
    }

    private void switchToTextLayout(boolean needShowInput) {
        hideEmojiLayout();
        if (needShowInput) {
            uiHandler.postDelayed(showTextRunnable, SHOW_LAYOUT_DELAY);
        } else {
            hideInputMethod();
        }
    }

    /**
     * Any visibility other than GONE counts as shown and leads to hiding; a null picker falls
     * through to showEmojiLayout.
     */
    private void toggleEmojiLayout() {
        if (emoticonPickerView != null && emoticonPickerView.getVisibility() != View.GONE) {
            hideEmojiLayout();
        } else {
            showEmojiLayout();
        }
    }

    /**
     * The keyboard is hidden now, the picker becomes visible after the delay, and the listener is
     * attached right away.
     */
    private void showEmojiLayout() {
        hideInputMethod();
        uiHandler.postDelayed(showEmojiRunnable, SHOW_LAYOUT_DELAY);
        emoticonPickerView.show(this);
    }

    /**
     * Cancels a pending show before hiding, so a posted showEmojiRunnable cannot make the panel
     * visible again afterwards.
     */
    protected void hideEmojiLayout() {
        uiHandler.removeCallbacks(showEmojiRunnable);
        if (emoticonPickerView != null) {
            emoticonPickerView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts as NONE so the first updateView(TEXT) always differs from the current mode and opens
     * the keyboard.
     */
    private InputMode inputMode = InputMode.NONE;
    protected TContainer container;
    private ARoomPresenter liveRoomPresenter;

    public void setLiveRoomPresenter(ARoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
    }

    /**
     * Reserves 202 dp below the message list for the picker, converted to pixels with dpToPx.
     */
    private Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            emoticonPickerView.setVisibility(View.VISIBLE);
            setMessageListBottomMargin(OtherUtils.dpToPx(202));
        }
    };

    private Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod(messageEditText);
        }
    };

    private void init() {
        // A voice room inflates a different layout. Every view id looked up below is used without
        // a null check except iv_text, so both layouts must contain them.
        if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
            setContentView(R.layout.dialog_input_panel_voice);
        } else {
            setContentView(R.layout.dialog_input_panel);
        }
        uiHandler = new Handler();
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Captured once; the layout listener compares them with the visible frame to tell an open
        // keyboard from a status-bar-only difference.
        screen_height = OtherUtils.getScreenHeight(mContext);
        status_height = ScreenUtil.getStatusBarHeight(mContext);

        input_type = (CheckBox) findViewById(R.id.input_type_button);
        button_send = (ImageView) findViewById(R.id.buttonSendMessage);
        // Stays disabled until checkSendButtonEnable finds non-blank text.
        button_send.setEnabled(false);
        messageEditText = (EditText) findViewById(R.id.editTextMessage);
        fly_screen_check = (CheckBox) findViewById(R.id.checkbox_fly_screen);
        fly_screen_type_check = (CheckBox) findViewById(R.id.fly_screen_type);
        rg_fly_screen_type = (RadioGroup) findViewById(R.id.rg_fly_screen_type);
        rb_room_fly = (RadioButton) findViewById(R.id.rb_room_fly);
        rb_global_fly = (RadioButton) findViewById(R.id.rb_global_fly);
        rb_global_horn = (RadioButton) findViewById(R.id.rb_global_horn);
        // Each fly choice puts its price into the hint and clears the text when sunCount is
        // already over MAX_COUNT_FLY. The horn choice below does not clear it; its limit is
        // checked only at send time.
        rb_room_fly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String hint = String.format(mContext.getResources().getString(R.string.room_input_fly_hint), bullet_price);
                    messageEditText.setHint(hint);
                    messageEditText.setHintTextColor(mContext.getResources().getColor(R.color.me_edit_select_from_bg));
                    if (sunCount > MAX_COUNT_FLY) {
                        messageEditText.setText("");
                    }
                }
            }
        });
        rb_global_fly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String hint = String.format(mContext.getResources().getString(R.string.room_input_global_fly_hint), broadcast_bullet_price);
                    messageEditText.setHint(hint);
                    messageEditText.setHintTextColor(mContext.getResources().getColor(R.color.me_edit_select_from_bg));
                    if (sunCount > MAX_COUNT_FLY) {
                        messageEditText.setText("");
                    }
                }
            }
        });
        rb_global_horn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String hint = String.format(mContext.getResources().getString(R.string.room_input_global_horn_hint), speaker_price);
                    messageEditText.setHint(hint);
                    messageEditText.setHintTextColor(mContext.getResources().getColor(R.color.me_edit_select_from_bg));
                }
            }
        });
        // Turning fly mode on selects room fly, shows the type group and shows the room price;
        // turning it off hides the group and restores the plain hint and its colour.
        fly_screen_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_room_fly.setChecked(true);
                    String hint = String.format(mContext.getResources().getString(R.string.room_input_fly_hint), bullet_price);
                    messageEditText.setHint(hint);
                    messageEditText.setHintTextColor(mContext.getResources().getColor(R.color.me_edit_select_from_bg));
                    rg_fly_screen_type.setVisibility(View.VISIBLE);
                    if (sunCount > MAX_COUNT_FLY) {
                        messageEditText.setText("");
                    }
                } else {
                    rg_fly_screen_type.setVisibility(View.GONE);
                    messageEditText.setHint(mContext.getResources().getString(R.string.room_input_hint));
                    messageEditText.setHintTextColor(mContext.getResources().getColor(R.color.room_input_hint_color));
                }
            }
        });
        // Switches only the hint between the global and room fly prices; the radio selection is
        // left as it is.
        fly_screen_type_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String hint = String.format(mContext.getResources().getString(R.string.room_input_global_fly_hint), broadcast_bullet_price);
                    messageEditText.setHint(hint);
                    messageEditText.setHintTextColor(mContext.getResources().getColor(R.color.me_edit_select_from_bg));
                } else {
                    String hint = String.format(mContext.getResources().getString(R.string.room_input_fly_hint), bullet_price);
                    messageEditText.setHint(hint);
                    messageEditText.setHintTextColor(mContext.getResources().getColor(R.color.me_edit_select_from_bg));
                }
            }
        });
        emoticonPickerView = (EmoticonPickerView) findViewById(R.id.emoticon_picker_view);

        // From NONE or TEXT this enters EMOTICON; from EMOTICON it goes back to TEXT.
        input_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(inputMode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
            }
        });

        // Records whether the picker was open when sending, so the layout listener later dismisses
        // the dialog in EMOTICON mode once the keyboard area reads as closed.
        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                if (emoticonPickerView != null && emoticonPickerView.getVisibility() == View.VISIBLE) {
                    isShowEmoji = true;
                }
                hideEmojiLayout();
                onSendListener(mContext);
            }
        });
        // Tapping the field returns to text mode and unchecks input_type so the toggle's checked
        // state matches the hidden picker.
        messageEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(InputMode.TEXT);
                isShowEmoji = false;
                uiHandler.removeCallbacks(showEmojiRunnable);
                emoticonPickerView.setVisibility(View.GONE);
                input_type.setChecked(false);
            }
        });
        // Any editor action sends, and returning true consumes it.
        messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideInputMethod();
                onSendListener(mContext);
                return true;
            }
        });

        // sunCount tracks the counted length of the input; an emoticon counts as 2
        messageEditText.addTextChangedListener(new TextWatcher() {

            // Weight of the text about to be replaced: one per character, except that each
            // emoticon match counts 2 whatever its length. Example: replacing 7 characters that
            // include a 5-character emoticon code gives 7 - 5 + 2 = 4.
            private int removedWeight;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // When the field is empty at the start of a change, the count is reset so no stale
                // weight carries over.
                if (messageEditText.getText().toString().equalsIgnoreCase("")) {
                    sunCount = 0;
                }
                removedWeight = count;
                Matcher removed = EmojiManager.getPattern().matcher(s.subSequence(start, start + count));
                while (removed.find()) {
                    removedWeight = removedWeight - (removed.end() - removed.start()) + 2;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Written to the outer fields rather than to the parameters, so afterTextChanged
                // can read the range just inserted; the selection is saved for trimming.
                InputTextMsgDialog.this.start = start;
                InputTextMsgDialog.this.count = count;
                selectionStart = messageEditText.getSelectionStart();
                selectionEnd = messageEditText.getSelectionEnd();

                // flag is set when afterTextChanged deletes overflow itself, so that deletion is
                // not subtracted from sunCount a second time. A one-character delete subtracts 1;
                // any larger delete subtracts the weight of the removed text, with each emoticon
                // counted as 2. The count never goes below zero here.
                if (before != 0 && !flag) {
                    if (before == 1) {
                        if (sunCount == 0) {
                            sunCount = 0;
                        } else {
                            sunCount = sunCount - 1;
                        }
                    } else {
                        if (sunCount == 0) {
                            sunCount = 0;
                        } else {
                            sunCount = Math.max(0, sunCount - removedWeight);
                        }
                    }
                }
                // Cleared after every change, so only the one deletion made by afterTextChanged is
                // skipped.
                flag = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated on every edit, including the trimming deletions below.
                checkSendButtonEnable(messageEditText);
                // Empty text resets the count and every saved position, so the next insertion
                // starts from zero.
                if (s.toString().isEmpty()) {
                    sunCount = 0;
                    start = 0;
                    count = 0;
                    selectionStart = 0;
                    selectionEnd = 0;
                } else {
                    if (fly_screen_check.isChecked() && (rb_global_horn.isChecked())) {

                    }

                    // start and count come from onTextChanged and mark the range just inserted.
                    // That range alone is checked for an emoticon code, which then counts as 2
                    // whatever its length. Only a fly message is held to MAX_COUNT_FLY here; a
                    // normal one only to the 5000 cap below.
                    CharSequence mCharSequence = s.subSequence(start, start + count);
                    Matcher matcher = EmojiManager.getPattern().matcher(mCharSequence);
                    if (matcher.find()) {
                        // A change that only deletes has count 0 and an empty range, so it skips
                        // this branch and adds nothing below.
                        MoonUtil.replaceEmoticons(mContext, s, start, count);
                        if (sunCount + 2 <= MAX_COUNT_FLY || !fly_screen_check.isChecked()) {
                            sunCount = sunCount + 2;
                        } else {
                            // Over the limit the whole inserted code is removed. s.delete runs the
                            // watcher again, and flag keeps that nested pass from subtracting the
                            // removed weight. Example: caret at 12 after a 5-character code gives
                            // a delete of 7 to 12.
                            flag = true;
                            messageEditText.setSelection(selectionEnd - count);
                            s.delete(selectionStart - count, selectionEnd);
                        }
                    } else {
                        // Plain text adds one per inserted character. Example with fly on:
                        // sunCount 28 plus a 5-character paste gives 33; the overflow 5 + 28 - 30
                        // = 3 characters before the caret are deleted and sunCount is set to 30.
                        if (sunCount + count <= MAX_COUNT_FLY || !fly_screen_check.isChecked()) {
                            sunCount = sunCount + count;
                        } else {
                            flag = true;
                            messageEditText.setSelection(selectionEnd - (count + sunCount - MAX_COUNT_FLY));
                            s.delete(selectionStart - (count + sunCount - MAX_COUNT_FLY), selectionEnd);
                            sunCount = MAX_COUNT_FLY;
                        }

                    }

                    // The watcher is removed while trimming so these deletions do not change
                    // sunCount. Characters are removed one at a time from before the caret until
                    // StringUtil.counterChars is at most 5000 or the caret reaches 0, and the
                    // caret is then placed at the new end.
                    int editEnd = messageEditText.getSelectionEnd();
                    messageEditText.removeTextChangedListener(this);
                    while (StringUtil.counterChars(s.toString()) > 5000 && editEnd > 0) {
                        s.delete(editEnd - 1, editEnd);
                        editEnd--;
                    }
                    messageEditText.setSelection(editEnd);
                    messageEditText.addTextChangedListener(this);
                }
            }
        });

        // diff is screen height minus the bottom of the visible frame. Example: screen 2000 and
        // visible bottom 1200 give a margin of 800. A positive diff equal to the status bar height
        // is ignored.
        LinearLayout rldlgview = (LinearLayout) findViewById(R.id.rl_inputdlg_view);
        rldlgview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int diff;
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                diff = screen_height - r.bottom;
                Log.e("heightDifference", "screen:" + screen_height + " bootom:" + r.bottom + " diff:" + diff);
                if (diff > 0) {
                    if (diff != status_height) {

                        setMessageListBottomMargin(diff);
                    }
                } else if (diff <= 0) {
                    if (!isShowEmoji && mLastDiff > 0) {
                        if (inputMode == InputMode.TEXT) dismiss();
                    } else if (isShowEmoji && (inputMode == InputMode.EMOTICON)) {
                        dismiss();
                    }
                }
                // Remembered so that text mode dismisses only on the change from keyboard shown to
                // keyboard hidden.
                mLastDiff = diff;
            }

        });
        // Gives the message list its full height back; this needs liveRoomPresenter to be set.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setMessageListBottomMargin(0);
            }
        });
        messageEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                }
                return false;
            }
        });
        // The view may be absent from the inflated layout, hence the null check.
        View iv_text = findViewById(R.id.iv_text);
        if (iv_text != null) {
            iv_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateView(InputMode.TEXT);
                }
            });
        }
    }

    /**
     * Resetting mLastDiff keeps a stale keyboard reading from the last showing out of the next
     * one, where a first layout with diff 0 would otherwise dismiss at once.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mLastDiff = 0;
    }

    @Override
    public void show() {
        super.show();
        // The keyboard opens only when the mode changes. inputMode is not reset on dismiss, so it
        // is cleared here and every showing opens the keyboard.
        inputMode = InputMode.NONE;
        updateView(InputMode.TEXT);
    }

    public void init(String userId, String name, String avatar) {
        emoticonPickerView.setVisibility(View.GONE);
        input_type.setChecked(false);
        isShowEmoji = false;
        this.userId = userId;
        if (!userId.isEmpty() && name != null) {
            String text = "@" + name + " ";
            messageEditText.setText(text);
            messageEditText.setSelection(text.length());
        }
    }


    /**
     * Used only to format the price hints in the radio and checkbox listeners.
     */
    private int bullet_price, broadcast_bullet_price;
    private int speaker_price;

    public void setBulletPrice(int bullet_price, int broadcast_bullet_price, int speaker_price) {
        this.bullet_price = bullet_price;
        this.broadcast_bullet_price = broadcast_bullet_price;
        this.speaker_price = speaker_price;
    }

    public void setContainer(TContainer container) {
        this.container = container;
    }

    /**
     * Checking fly_screen_check fires its listener only when it was unchecked; that listener
     * selects room fly and shows the group. The case then checks the requested radio and replaces
     * the hint with a default one that has no price. Other flyType values keep whatever radio is
     * checked.
     */
    public void showFlyScreenButton(int flyType) {
        fly_screen_check.setChecked(true);
        switch (flyType) {
            case 0:
                rb_room_fly.setChecked(true);
                messageEditText.setHint(mContext.getString(R.string.room_input_def_hint_fly));
                messageEditText.setHintTextColor(mContext.getResources().getColor(R.color.me_edit_select_from_bg));
                break;
            case 1:
                rb_global_fly.setChecked(true);
                messageEditText.setHint(mContext.getString(R.string.room_input_def_hint_global_fly));
                messageEditText.setHintTextColor(mContext.getResources().getColor(R.color.me_edit_select_from_bg));
                break;
            case 2:
                rb_global_horn.setChecked(true);
                messageEditText.setHint(mContext.getString(R.string.room_input_def_hint_global_horn));
                messageEditText.setHintTextColor(mContext.getResources().getColor(R.color.me_edit_select_from_bg));
                break;
        }
    }

    /**
     * Reply target from init(userId, ...). doSend adds it as to_uid and then clears it, so only
     * the next plain message is directed.
     */
    private String userId;

    /**
     * Blanks are removed before the emptiness test, so text made only of whitespace keeps send
     * disabled.
     */
    private void checkSendButtonEnable(EditText editText) {
        String textMessage = editText.getText().toString();
        if (!TextUtils.isEmpty(StringUtil.removeBlanks(textMessage))) {
            button_send.setEnabled(true);
        } else {
            button_send.setEnabled(false);
        }
    }

    /**
     * State shared by the TextWatcher callbacks: start and count hold the range just inserted,
     * sunCount the weighted length, flag skips one self-made deletion, and the selection fields
     * hold the caret for trimming.
     */
    private int start;
    private int count;
    private int sunCount;
    private boolean flag = false;
    private int selectionStart;
    private int selectionEnd;

    /**
     * "/DEL" sends a delete key event, so the removal goes through normal editing and the watcher.
     * Any other key replaces the current selection, with a negative selection treated as position
     * 0, and the watcher then counts it.
     */
    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = messageEditText.getText();
        if (key.equals("/DEL")) {
            messageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = messageEditText.getSelectionStart();
            int end = messageEditText.getSelectionEnd();
            if (start < 0) start = 0;
            if (end < 0) end = 0;
            mEditable.replace(start, end, key);
        }


    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName) {

    }


    /**
     * isGlobal 2 uses the speaker API with roomid; 0 sends a bullet of type room and any other
     * value a broadcast. On status "ok" the coin balance is updated when has_coins is present, and
     * a local entity built from the stored profile is shown in the widget and in the message list.
     * showErrorCode runs for every response, ok or not.
     */
    private void sendBullet(int isGlobal, String content) {
        String url;
        if (isGlobal == 2) {
            String data = "&roomid=" + getRoomId() + "&content=" + Uri.encode(content);
            url = ApiUtils.getApiRoomSendSpeaker(data);
        } else {
            String data = "&id=" + getRoomId() + "&content=" + Uri.encode(content) + "&type=" + (isGlobal == 0 ? "room" : "broadcast");
            url = ApiUtils.getApiRoomSendBullet(data);
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        if (response.has("has_coins")) {
                            long coins = response.getLong("has_coins");
                            UserHelper.getInstance().getUser().setCoins(coins);
                        }
                        if (isGlobal == 2) {
                            RoomHornEntity roomHornEntity = new RoomHornEntity();
                            roomHornEntity.setUid(PreferenceManager.getInstance().getUserId());
                            roomHornEntity.setSenderName(PreferenceManager.getInstance().getUserNickName());
                            roomHornEntity.setAvatar(PreferenceManager.getInstance().getUserAvatar());
                            roomHornEntity.setWealth_level(UserHelper.getInstance().getUser().getWealth_level());
                            roomHornEntity.setLive_level(UserHelper.getInstance().getUser().getLive_level());
                            roomHornEntity.setContent(content);
                            roomHornEntity.setGender(PreferenceManager.getInstance().getUserGender());
                            roomHornEntity.setVip_data(UserHelper.getInstance().getUser().getVip_data());
                            roomHornEntity.setIn_room(String.valueOf(getRoomId()));
                            roomHornEntity.setEnd_in(60);

                            // The widget is shown only when the helper is a WidgetsHelper; the
                            // message-list echo below is checked on its own.
                            if (liveRoomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
                                WidgetsHelper widgetsHelper = (WidgetsHelper) liveRoomPresenter.getWidgetsHelper();
                                widgetsHelper.showHorn(roomHornEntity);
                            }

                            if (liveRoomPresenter.getWidgetsHelper().getRoomMessageList() != null) {
                                liveRoomPresenter.getWidgetsHelper().getRoomMessageList().showLocalHorn(roomHornEntity);
                            }
                        } else {
                            RoomBulletEntity roomBulletEntity = new RoomBulletEntity();
                            roomBulletEntity.setUid(PreferenceManager.getInstance().getUserId());
                            roomBulletEntity.setSenderName(PreferenceManager.getInstance().getUserNickName());
                            roomBulletEntity.setAvatar(PreferenceManager.getInstance().getUserAvatar());
                            roomBulletEntity.setWealth_level(UserHelper.getInstance().getUser().getWealth_level());
                            roomBulletEntity.setLive_level(UserHelper.getInstance().getUser().getLive_level());
                            roomBulletEntity.setContent(content);
                            roomBulletEntity.setGender(PreferenceManager.getInstance().getUserGender());
                            roomBulletEntity.setVip_data(UserHelper.getInstance().getUser().getVip_data());
                            roomBulletEntity.setIn_room(String.valueOf(getRoomId()));

                            if (liveRoomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
                                WidgetsHelper widgetsHelper = (WidgetsHelper) liveRoomPresenter.getWidgetsHelper();
                                widgetsHelper.showFlyScrren(roomBulletEntity);
                            }

                            if (liveRoomPresenter.getWidgetsHelper().getRoomMessageList() != null) {
                                liveRoomPresenter.getWidgetsHelper().getRoomMessageList().showLocalBullet(roomBulletEntity);
                            }
                        }
                    }
                    MySingleton.showErrorCode(mContext, response);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(mContext, error);
            }
        });

        // 5000 ms timeout and zero retries, so a request that times out is not sent again.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * All three limits are 30. MAX_COUNT_FLY is also applied while typing; MAX_COUNT_HORN only at
     * send time.
     */
    private final int MAX_COUNT = 30;
    private final int MAX_COUNT_FLY = 30;
    private final int MAX_COUNT_HORN = 30;

    /**
     * Blank text does nothing. In fly mode the type limit is checked and a failure returns early
     * with the text kept; the type comes from the checked radio and defaults to 0. Otherwise
     * doSend runs. After either send the text is cleared whatever the network result.
     */
    private void onSendListener(Context ctx) {

        String s = messageEditText.getText().toString();


        if (s == null || s.trim().isEmpty()) {
        } else {
            if (fly_screen_check.isChecked()) {
                if (rb_global_horn.isChecked()) {
                    if (sunCount > MAX_COUNT_HORN) {

                        ToastUtils.getInstance().showToast(ctx, ctx.getString(R.string.room_horn_words_limit));
                        return;
                    }
                } else {

                    if (sunCount > MAX_COUNT_FLY) {

                        ToastUtils.getInstance().showToast(ctx, ctx.getString(R.string.room_fly_words_limit));
                        return;
                    }
                }

                int type = 0;
                if (rb_room_fly.isChecked()) {
                    type = 0;
                } else if (rb_global_fly.isChecked()) {
                    type = 1;
                } else if (rb_global_horn.isChecked()) {
                    type = 2;
                }
                sendBullet(type, s);
            } else {
                doSend(s);
            }
            restoreText(true);

        }
    }

    /**
     * Posts a plain message with URI-encoded content; the response is only passed to the error
     * handlers, and nothing is shown locally.
     */
    private void doSend(String s) {
        String data = "&id=" + getRoomId() + "&content=" + Uri.encode(s);
        if (userId != null && !userId.isEmpty()) {
            data += "&to_uid=" + userId;
            userId = "";
        }
        String url = ApiUtils.getApiRoomSend(data);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MySingleton.showErrorCode(mContext, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(mContext, error);
            }
        });

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    private int mLastDiff = 0;
    private boolean isShowEmoji = false;
    private int screen_height = 0;
    private int status_height = 0;

    /**
     * Clearing the text runs the watcher, which resets the count and positions, and the send
     * button is then disabled again.
     */
    private void restoreText(boolean isChecked) {
        if (isChecked) {
            messageEditText.setText("");
        }
        checkSendButtonEnable(messageEditText);
    }

    /**
     * When the dialog does not consume a touch, the event is passed to the host activity and the
     * dialog dismisses 200 ms later; container must be set.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean bool = super.dispatchTouchEvent(ev);
        if (bool == false) {
            container.activity.dispatchTouchEvent(ev);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 200);
        }
        return bool;
    }

    /**
     * Returned boxed and used directly in query strings and in String.valueOf for the local
     * entities.
     */
    private Long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    /**
     * Passes the margin to the presenter's widgets helper, so liveRoomPresenter must be set before
     * any layout or dismissal.
     */
    private void setMessageListBottomMargin(int bottomM) {
        liveRoomPresenter.getWidgetsHelper().setMessageListBottomMargin(bottomM);
    }
}
