/*
 * Shows the full text of one of the user's own bottles, with an empty string when the text is
 * null. Tapping the backdrop or the close view dismisses it. The isDay flag chosen by the caller
 * picks day or night styling.
 */
package com.pelvonor.chat.modules.drift_bottle.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.R;

public class DriftBottleMyBottleDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private String mContent;
    /**
     * Fixed at construction and read once in onCreate.
     */
    private boolean isDayTime;

    public DriftBottleMyBottleDialog(Context context, String content, boolean isDay) {
        super(context, R.style.dialog);
        mContext = context;
        mContent = content;
        isDayTime = isDay;
        View view = getLayoutInflater().inflate(R.layout.dialog_drift_bottle_mybottle, null);
        super.setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.dialog_my_bottle_root).setOnClickListener(this);
        findViewById(R.id.dialog_my_bottle_close).setOnClickListener(this);
        ((TextView) findViewById(R.id.dialog_my_bottle_content)).setText(mContent == null ? "" : mContent);

        // Daytime keeps the layout's own background. Night replaces it with the night content
        // drawable.
        if (!isDayTime) {
            findViewById(R.id.dialog_my_bottle_layout).setBackgroundResource(R.drawable.drift_bottle_content_night_bg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_my_bottle_root:
            case R.id.dialog_my_bottle_close:
                dismiss();
                break;
        }
    }
}
