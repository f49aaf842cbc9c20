/*
 * Shows a full-screen dialog with a transparent background that lists sign-in tasks in a
 * RecyclerView. getInstance hands out one shared object, and its fields always point at the dialog
 * and views from the latest showSignDialog call. Each call throws away any earlier dialog, builds
 * a new one on the given context, wires the close button, attaches a fresh HomePageSignAdapter and
 * shows the dialog. The close button dismisses the dialog and clears the shared reference.
 */
package com.pelvonor.chat.modules.homepage.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.homepage.adapter.HomePageSignAdapter;

/**
 * 每日签到任务弹窗
 */

public class DayToDayTasksDialog {
    private Dialog mDialog;
    /**
     * Created on the first getInstance call and then kept, so the view fields below belong to the
     * last dialog that was built.
     */
    private static DayToDayTasksDialog mInstance;
    private RecyclerView mTaskListView;
    private HomePageSignAdapter mSignAdapter;
    private ImageView mCloseImage;

    public static DayToDayTasksDialog getInstance (){
        if (mInstance == null){
            mInstance = new DayToDayTasksDialog();
        }
        return mInstance;
    }

    public void showSignDialog(final Context context){
        // A null context returns at once and leaves any existing dialog untouched.
        if (context == null) return;
        // Any earlier dialog is dropped so the new one is built on this context, including one that
        // was closed another way, such as the back key.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            // Android needs window features requested before content is set, so this call must
            // stay ahead of setContentView.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_sign_task);
        }
        // Views are looked up again each time, because the dialog is new on every call.
        mTaskListView = mDialog.findViewById(R.id.dialog_sign_task_listview);
        mCloseImage = mDialog.findViewById(R.id.dialog_sign_task_close);
        mCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing mDialog here means the next showSignDialog has nothing to dismiss.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
        //填充数据
        mSignAdapter = new HomePageSignAdapter(context);
        mTaskListView.setLayoutManager(new LinearLayoutManager(context));
        mTaskListView.setAdapter(mSignAdapter);
        if (mDialog != null && !mDialog.isShowing())
            mDialog.show();
    }

}
