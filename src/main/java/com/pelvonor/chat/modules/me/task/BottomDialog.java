/*
 * Shows a full-width dialog pinned to the bottom of the window, with a wheel picker over a list of
 * strings, a title, and cancel and save buttons. The list, initial position and title come in
 * through the six-argument constructor and are applied to the views in onCreate. Scrolling the
 * wheel keeps the latest item in mSelectedContemt, and save passes that string to the registered
 * IOnDialogClickListener; cancel only dismisses.
 */
package com.pelvonor.chat.modules.me.task;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvonor.chat.R;

import java.util.List;

public class BottomDialog extends Dialog {

    private Context mContext;
    private TextView mCancel;
    private TextView mSave;
    private TextView mTtile;
    private WheelView mWheelView;
    private List<String> dataList;
    private String mSelectedContemt;
    private String mSelectedTitle;
    private int mSelectedPosition;
    /**
     * Receives the chosen string on save; while no listener is set, save does nothing.
     */
    private IOnDialogClickListener mIOnDialogClickListener;

    public void setOnDialogClickListener(IOnDialogClickListener onDialogClickListener) {
        this.mIOnDialogClickListener = onDialogClickListener;
    }

    public BottomDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public BottomDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    /**
     * Only this constructor sets the list, position and title that onCreate applies to the views.
     */
    public BottomDialog(Context context, int theme, List<String> dataList, String selectedContent, int selectedPosition, String title) {
        super(context, theme);
        this.mContext = context;
        this.dataList = dataList;
        this.mSelectedPosition = selectedPosition;
        // A position of -1 means nothing is chosen yet, so the first item becomes the default
        // content; for example, list [a, b, c] with -1 yields a. The list must then hold at least
        // one entry.
        this.mSelectedContemt = selectedPosition == -1 ? dataList.get(0) : selectedContent;
        this.mSelectedTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自定义对话框布局
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custmview_wheel_view);
        setCanceledOnTouchOutside(false); // 点击对话框以外不关闭对话框
        mCancel = findViewById(R.id.bottom_dialog_cancel);
        mSave = findViewById(R.id.bottom_dialog_save);
        mTtile = findViewById(R.id.bottom_dialog_title);  // title
        mWheelView = findViewById(R.id.wheel_view_wv);
        mWheelView.setOffset(3); // 设置偏移
        mWheelView.setItems(dataList);
        mWheelView.setSeletion(mSelectedPosition); // 初始化时显示的数据
        mTtile.setText(mSelectedTitle); // 设置title
        mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Only a scroll updates the content; if the user saves without moving the wheel,
                // the value set in the constructor is sent.
                mSelectedContemt = item;
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() { // 点击取消键关闭dialog
            @Override
            public void onClick(View v) {
                dismiss(); // 关闭dialog
            }
        });
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 点击确定键
                // Save does not dismiss the dialog; the listener decides whether to close it.
                if (mIOnDialogClickListener != null && mSelectedContemt != null) {
                    mIOnDialogClickListener.onSaveListener(mSelectedContemt);
                }
            }
        });

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM; // dialog显示在底部
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    public interface IOnDialogClickListener {
        void onSaveListener(String content);
    }

}
