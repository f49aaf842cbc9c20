/*
 * Edits the self-introduction text and returns it to the caller. The editor is filled from the
 * "introduction" extra when present, a counter shows the length out of 250 while typing, the
 * confirm button returns the text under the same "introduction" key with RESULT_OK, and back
 * closes the screen without a result.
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
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

public class EditInformationIntroductionActivity extends BaseActivity implements View.OnClickListener{

    private EditText introduction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_introduction_activity);
        introduction = (EditText) findViewById(R.id.introduction);
        initView();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            // Raises the soft keyboard on every focus gain.
            OtherUtils.showSoftInputFromWindow(introduction);
        }
    }
    private void initView(){
        ((TextView) findViewById(R.id.title)).setText("自我介绍");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.topBarRightBtnTxt)).setText("确定");

        // Fills the editor only when the extra exists; the counter is set directly because the
        // watcher is attached only afterwards.
        if(getIntent().getStringExtra("introduction")!= null){
            introduction.setText(getIntent().getStringExtra("introduction"));
            ((TextView) findViewById(R.id.strNum)).setText(getIntent().getStringExtra("introduction").length() + "/" + 250);
        }
        introduction.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Saved in beforeTextChanged and read in afterTextChanged for the counter and the
                // length check.
                temp = s;

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = introduction.getSelectionStart();
                selectionEnd = introduction.getSelectionEnd();
                TextView tv = (TextView) findViewById(R.id.strNum);
                tv.setText(temp.length() + "/" + 250);
                // Above 250 characters it shows a toast, deletes the one character before the
                // cursor and writes the text back, which fires this watcher again.
                if (temp.length() > 250) {
                    ToastUtils.getInstance().showToast(EditInformationIntroductionActivity.this,"最多只能输入250个字符");
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    introduction.setText(s);
                    introduction.setSelection(tempSelection);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
            // Returns the text even when it is empty.
            case R.id.topBarRightBtn:
                Intent intent = new Intent(this,EditInformationActivity.class);
                Bundle b = new Bundle();
                b.putString("introduction", introduction.getText().toString());
                intent.putExtras(b);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }
}
