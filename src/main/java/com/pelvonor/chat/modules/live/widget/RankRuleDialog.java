/*
 * Dialog that shows the text given to its constructor in the rule layout. The text is set in
 * onCreate, so it appears when the dialog is first shown; a tap outside or on the close view
 * dismisses it.
 */
package com.pelvonor.chat.modules.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelvonor.chat.R;

/**
 * The rules of a rank, as its page gave them; closed by its button or a tap outside.
 */
public class RankRuleDialog extends Dialog {
    /**
     * Text shown in the dialog; null is shown as an empty string.
     */
    private final String content;

    public RankRuleDialog(Context context, String content) {
        super(context);
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, because
        // Android rejects window features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_dialog_rank_rule);
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.s_rule_content)).setText(content == null ? "" : content);
        findViewById(R.id.s_rule_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
