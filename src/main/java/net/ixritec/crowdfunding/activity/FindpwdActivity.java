/*
 * Screen that takes an 11-character entry and passes it on to the next step. actionStart launches
 * it, onCreate sets the layout, and initView wires the views, attaching the text watcher and this
 * class as the click listener. The watcher shows the af_right image and makes the button clickable
 * only at length 11. The click handler checks the length again before calling next, which opens
 * UpdatePwdActivity and can be overridden.
 */
package net.ixritec.crowdfunding.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import net.ixritec.crowdfunding.R;

public class FindpwdActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mBack,mRight;
    private EditText mEtNum;
    private Button mBtnGetcode;
    /**
     * num holds the last submitted text; cs holds the sequence last passed to beforeTextChanged.
     */
    private String num;
    private CharSequence cs;
    public static void actionStart(Context context){
        Intent intent = new Intent(context,FindpwdActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_findpwd);
        initView();
    }
    @Override
    protected void initView() {
        mRight = (ImageView)findViewById(R.id.af_right);
        mEtNum = (EditText)findViewById(R.id.af_et_num);
        mEtNum.addTextChangedListener(mTextWatcher);
        mBtnGetcode = (Button)findViewById(R.id.af_btn_getcode);
        mBtnGetcode.setClickable(false);
        mBtnGetcode.setOnClickListener(this);
        mBack = (ImageView)findViewById(R.id.af_iv_back);
        mBack.setOnClickListener(this);
    }
    // Enables the "get code" button only when an 11-digit number has been entered
    TextWatcher mTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            cs = s;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the length from cs, the sequence stored in beforeTextChanged, not from s; for
            // example, 10 characters hides the mark and swaps to the second drawable.
            if(cs.length() == 11) {
                mRight.setVisibility(View.VISIBLE);
                mBtnGetcode.setBackground(getResources().getDrawable(R.drawable.bg_btn_newlogin));
                mBtnGetcode.setClickable(true);
            }else {
                mRight.setVisibility(View.GONE);
                mBtnGetcode.setBackground(getResources().getDrawable(R.drawable.bg_btn_newlogin2));
                mBtnGetcode.setClickable(false);
            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.af_iv_back:
                // The back icon closes this screen, returning to whichever activity started it.
                finish();
                break;
            case R.id.af_btn_getcode:
                num = mEtNum.getText().toString();
                // Repeats the 11-character check, so a click with any other length does nothing.
                if(num.length()==11){
                    next(num);
                }
                break;
        }
    }

    /** The step after the number: here, a new password sent by SMS code. */
    protected void next(String num) {
        UpdatePwdActivity.actionStart(this, num);
    }
}
