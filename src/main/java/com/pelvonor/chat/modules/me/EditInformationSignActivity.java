/*
 * Edits a personal signature of at most 250 characters. The incoming sign extra fills the field
 * and the counter, and a text watcher keeps the counter current and trims any overflow. The
 * confirm button returns the text under the sign key with RESULT_OK.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.utils.ToastUtils;

public class EditInformationSignActivity extends BaseActivity implements View.OnClickListener {

    private EditText sign;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_sign_activity);
        sign = (EditText) findViewById(R.id.sign);
        initView();
    }

    private void initView() {
        TextView titleTxt = (TextView) findViewById(R.id.title);
        titleTxt.setText("个性签名");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        TextView rightBtnTxt = (TextView) findViewById(R.id.topBarRightBtnTxt);
        rightBtnTxt.setText("确定");
        if (getIntent().getStringExtra("sign") != null) {
            sign.setText(getIntent().getStringExtra("sign"));
            // The counter is set here only when a sign extra exists; otherwise it shows whatever
            // the layout holds until the first edit.
            TextView strNum = (TextView) findViewById(R.id.strNum);
            strNum.setText(getIntent().getStringExtra("sign").length() + "/250");
        }

        sign.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the CharSequence passed in before the change; afterTextChanged reads its
                // length for the counter and the limit check.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = sign.getSelectionStart();
                selectionEnd = sign.getSelectionEnd();
                TextView strNum = (TextView) findViewById(R.id.strNum);
                strNum.setText(temp.length() + "/250");
                // Overflow is cut just before the cursor when at least excess characters sit
                // before it, and otherwise from index 250 to the end. Example: 253 characters with
                // the cursor at 100 gives excess 3 and deletes 97 to 100. With the cursor at 1, it
                // deletes 250 to 253.
                if (temp.length() > 250) {
                    ToastUtils.getInstance().showToast(EditInformationSignActivity.this, "最多只能输入250个字符");
                    int excess = s.length() - 250;
                    int deleteStart = selectionEnd >= excess ? selectionEnd - excess : 250;
                    int deleteEnd = selectionEnd >= excess ? selectionEnd : s.length();
                    s.delete(deleteStart, deleteEnd);
                    // cursor goes where the removed characters were
                    int tempSelection = deleteStart;
                    // setText runs this watcher again, but after the delete the text is exactly
                    // 250 long, so the nested pass does not trim.
                    sign.setText(s);
                    sign.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtn:
                Intent intent = new Intent(EditInformationSignActivity.this, EditInformationActivity.class);
                Bundle b = new Bundle();
                // The text is returned as typed, without trimming; backBtn finishes without
                // setting a result.
                b.putString("sign", sign.getText().toString());
                intent.putExtras(b);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

}
