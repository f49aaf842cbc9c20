/*
 * Asks the user to confirm deleting all bottles. Tapping the backdrop or cancel dismisses the
 * dialog. Confirm calls deleteAllBottle on the host activity and then closes, but only when the
 * dialog was created with a DriftBottleMyBottleActivity as its context.
 */
package com.pelvonor.chat.modules.drift_bottle.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.drift_bottle.DriftBottleMyBottleActivity;

public class DriftBottleDeleteAllDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    public DriftBottleDeleteAllDialog(Context context) {
        // The content view is set in the constructor, so the ids looked up in onCreate already
        // exist.
        super(context, R.style.dialog);
        mContext = context;
        View view = getLayoutInflater().inflate(R.layout.dialog_drift_bottle_delete_all, null);
        super.setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.dialog_delete_bottle_root).setOnClickListener(this);
        findViewById(R.id.dialog_delete_bottle_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_delete_bottle_confirm).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_delete_bottle_root:
            case R.id.dialog_delete_bottle_cancel:
                dismiss();
                break;
            case R.id.dialog_delete_bottle_confirm:
                // With any other host context, confirm does nothing and the dialog stays open.
                if (mContext instanceof DriftBottleMyBottleActivity) {
                    ((DriftBottleMyBottleActivity) mContext).deleteAllBottle();
                    dismiss();
                }
                break;
        }
    }
}
