/*
 * Shows a message passed in by the caller, using an empty string when the message is null. Tapping
 * the backdrop or the image dismisses it, and there is no other action.
 */
package com.pelvonor.chat.modules.drift_bottle.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.R;

public class DriftBottleErrorDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private String mContent;

    public DriftBottleErrorDialog(Context context, String content) {
        super(context, R.style.dialog);
        mContext = context;
        mContent = content;
        // The view is inflated before onCreate runs, so onCreate can find the text view and write
        // the stored message into it.
        View view = getLayoutInflater().inflate(R.layout.dialog_no_drift_bottle, null);
        super.setContentView(view);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.dialog_nodrift_error_root).setOnClickListener(this);
        findViewById(R.id.dialog_nodrift_error_img).setOnClickListener(this);
        ((TextView) findViewById(R.id.dialog_nodrift_error_tv)).setText(mContent == null ? "" : mContent);
    }

    @Override
    public void onClick(View v) {
        // Only the two registered views reach this switch, and both close the dialog.
        switch (v.getId()) {
            case R.id.dialog_nodrift_error_root:
            case R.id.dialog_nodrift_error_img:
                dismiss();
                break;

        }
    }
}
