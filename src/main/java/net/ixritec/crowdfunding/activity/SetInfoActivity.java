/*
 * Registration screen, opened with a phone number, that collects an SMS code, a password, a
 * nickname and an avatar, then creates the account. onCreate wires the views, starts a 60 second
 * resend countdown and requests the SMS code at once. Text watchers keep the two validity flags
 * current and let BgBtn enable submit. Avatar picks go from a popup through HeaderImgSelector to
 * onActivityResult, which stores the bitmap. Submitting first uploads that bitmap as Base64; only
 * a successful upload stores picturePath and calls submit, which posts the registration with the
 * server's file path as the photo.
 */
package net.ixritec.crowdfunding.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.way.util.T;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import net.ixritec.crowdfunding.R;
import net.ixritec.crowdfunding.util.HeaderImgSelector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the screen's views and the camera popup's two options, so
 * every tap is routed through the single switch in onClick.
 */
public class SetInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView mBtnCheck;/////////获取验证码 重新验证等状态
	private ImageView mBack;
	private EditText mGetCode;
	private EditText mGetPwd;
	private EditText mGetNc;
	private RelativeLayout mRlPic;
	private ImageView mIvHead;
	private TextView mTvTakepic,mTvAlbum;
	//////r2   1是密码2是昵称
	private ImageView pwdCheckIcon,nameCheckIcon;
	private Button mSubmit;
	////拍照相关
	PopupWindow popupWindow;
	private static final int PICK_PHOTO=0;
	private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_IMAGE_GET=0;
	private Bitmap bitmap;
	/**
	 * Sequences captured in beforeTextChanged; the afterTextChanged length checks read these
	 * rather than the Editable argument.
	 */
	private  CharSequence prevPwdText,prevNameText;
	/**
	 * One countdown instance for the whole screen; the resend button restarts it instead of
	 * creating a new one.
	 */
	private TimeCount timer;
	/**
	 * Phone number taken from the "num" extra; it is sent both in the SMS request and in the
	 * registration body.
	 */
	private String num;
    /**
     * Stays empty until an avatar upload succeeds; it is then set to the server's filepath
     * followed directly by filename.
     */
    private String picturePath="";
    /**
     * Both flags start false, so the submit button is inactive until the watchers set them.
     */
    private boolean pwdValid=false;
    private boolean nameValid=false;
	
	/**
	 * Starts this screen with the phone number under the "num" extra, the key initView reads back.
	 */
	public static void actionStart(Context context, String num) {
		Intent intent = new Intent(context, SetInfoActivity.class);
		intent.putExtra("num", num);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_set_info);
		initView();
        // setTimer must run after initView because it uses mBtnCheck; the countdown starts
        // together with the first SMS request, so resending is blocked for the first minute.
        setTimer();
        getMessageCode();
	}

    private void setTimer() {
        // 60000 ms total with a 1000 ms tick; onTick turns 59400 ms remaining into 59 by integer
        // division.
        timer = new TimeCount(60000, 1000);
        timer.start();
        mBtnCheck.setClickable(false);
    }

    @Override protected void initView() {
		pwdCheckIcon = (ImageView) findViewById(R.id.asinfo_r1);
		nameCheckIcon = (ImageView) findViewById(R.id.asinfo_r2);
		mBack=(ImageView)findViewById(R.id.asinfo_iv_back);
		mBack.setOnClickListener(this);
		mBtnCheck=(TextView)findViewById(R.id.al_btn_check);  mBtnCheck.setOnClickListener(this);
		mGetCode=(EditText)findViewById(R.id.asinfo_et_getcode);
		mGetPwd=(EditText)findViewById(R.id.asinfo_et_setpwd);
		mGetNc=(EditText)findViewById(R.id.asinfo_et_name);
		mRlPic=(RelativeLayout)findViewById(R.id.asinfo_rl_pic);
		mIvHead=(ImageView)findViewById(R.id.asinfo_iv_headpic);
		mSubmit=(Button)findViewById(R.id.asinfo_btn_submit);
        num = getIntent().getStringExtra("num");
        Toast.makeText(this, num, Toast.LENGTH_SHORT).show();

        mGetPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevPwdText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A password of 6 or more characters counts as valid; with 5 characters the icon
                // is hidden and the flag cleared.
                if (prevPwdText.length() >= 6) {
                    pwdCheckIcon.setVisibility(View.VISIBLE);
                    pwdValid = true;
                    BgBtn(pwdValid,nameValid);
                }else{
                    pwdCheckIcon.setVisibility(View.GONE);
                    pwdValid = false;
                    BgBtn(pwdValid,nameValid);
                }
            }
        });
        mGetNc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevNameText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty nickname counts as valid.
                if (prevNameText.length() > 0) {
                    nameCheckIcon.setVisibility(View.VISIBLE);
                    nameValid=true;
                    BgBtn(pwdValid, nameValid);
                }else {
                    nameCheckIcon.setVisibility(View.GONE);
                    nameValid=false;
                    BgBtn(pwdValid, nameValid);
                }
            }
        });

        mGetCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code field has no flag of its own; BgBtn checks its text for emptiness
                // directly.
                BgBtn(pwdValid, nameValid);
            }
        });

		mRlPic.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		// Runs once at setup so the button starts in its inactive look, as both flags are still
		// false.
		BgBtn(pwdValid, nameValid);

	}

    /**
     * Posts the phone number with f set to "login"; a response whose "code" is the string "0"
     * means the SMS was sent, any other code asks the user to retry, and a null or JSON-null
     * response shows the network error.
     */
    private void getMessageCode() {
        JSONObject o=new JSONObject();
        try {
            o.put("phone", num);
            o.put("f", "login");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ion.with(this, "https://crowdfunding.example/user/sms").
                setStringBody(o.toString())
        .asJsonObject()
        .setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                if (jsonObject != null && !jsonObject.isJsonNull()) {
                    String code = jsonObject.get("code").getAsString();
                    if ("0".equals(code)) {
                        T.showShort(mContext, "获取成功，验证码稍后会发送到您的手机上");
                    } else {
                        T.showShort(mContext, "获取失败，请点击重试");
                    }
                }else {
                    T.showShort(mContext, R.string.net_error);
                }
            }
        });
    }

    /**
     * Drives the resend label. As an inner class it updates the activity's mBtnCheck directly and
     * stops itself once the activity is finishing.
     */
    class TimeCount extends CountDownTimer {
        /**
         * Last whole second written to the label; -1 guarantees the first tick always writes.
         */
        private int preTime=-1;
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override public void onFinish() {
            // When the count ends, the label switches to the retry text and the button becomes
            // clickable again.
            mBtnCheck.setText("重新验证");
            mBtnCheck.setClickable(true);
            cancel();
        }

        @Override public void onTick(long millisUntilFinished) {
            if (isFinishing()) {
                cancel();
            } else {
                int currentTime=(int)(millisUntilFinished / 1000);
                // Ticks can land twice within the same whole second, so the label is only
                // rewritten when the second changes.
                if (currentTime!=preTime) {
                    mBtnCheck.setText(currentTime+"秒");
                    preTime=currentTime;
                }
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names; every caller passes the fields, so the
     * result reflects the current flags.
     */
    public void BgBtn(boolean pwdValid,boolean nameValid) {
        // The submit button only turns active when the SMS code field is non-empty and both flags
        // are true. It is re-evaluated from the code, password and nickname watchers.
        if ("".equals(mGetCode.getText().toString()) || !pwdValid || !nameValid) {
            mSubmit.setBackground(getResources().getDrawable(R.drawable.bg_btn_newlogin2));
            mSubmit.setClickable(false);
        }else {
            mSubmit.setBackground(getResources().getDrawable(R.drawable.bg_btn_newlogin));
            mSubmit.setClickable(true);
        }
    }

	@SuppressLint("NewApi")
	@Override public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.asinfo_iv_back:
				finish();
				break;
			case R.id.asinfo_rl_pic:
				View view=LayoutInflater.from(this).inflate(R.layout.popcamera, null);
				// The popup is focusable (last argument true), so it takes input while shown.
				popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
				popupWindow.setTouchable(true);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
				popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.colorWhite));
				popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				
				// The popup's two options are wired after inflation, each time the popup is
				// created, so their taps reach this same onClick.
				mTvTakepic=(TextView)view.findViewById(R.id.p_tv_takepic);
				mTvTakepic.setOnClickListener(this);
				mTvAlbum=(TextView)view.findViewById(R.id.p_tv_picalbum);
				mTvAlbum.setOnClickListener(this);
				break;
			case R.id.asinfo_btn_submit:
                // Submit starts with the avatar upload; the registration request itself is only
                // sent from the upload callback.
                uploadIcon();
				break;
			case R.id.al_btn_check:
                // Resending requests a new code and restarts the existing timer from the full 60
                // seconds, blocking the button again.
                getMessageCode();
                timer.start();
                mBtnCheck.setClickable(false);
				break;
			case R.id.p_tv_takepic:
                // The selector launches the capture; its result comes back through
                // onActivityResult, and the popup is closed straight away.
                HeaderImgSelector.getInstance().getImgFromCamera(this);
				popupWindow.dismiss();
				break;
			case R.id.p_tv_picalbum:
                HeaderImgSelector.getInstance().getImgFromAlbum(this);
				popupWindow.dismiss();
				break;

		}
	}

    /**
     * Without a chosen bitmap a message is shown and nothing is sent. If encoding yields an empty
     * string, nothing is sent and no message appears.
     */
    private void uploadIcon() {
        if (bitmap==null) {
            T.showLong(mContext, "未设置头像");
        }else{
            String picData = bitmapToBase64(bitmap);
            if(!"".equals(picData)){
                JSONObject jdata = new JSONObject();
                try {
                    jdata.put("pic_data",picData );
                    // The file name is the current time in milliseconds with a ".png" suffix.
                    jdata.put("pic_name",new Date().getTime()+".png" );
                    jdata.put("action", "upload");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StringBuilder builder = new StringBuilder();
                builder
                        .append("https://crowdfunding.example/")
                        .append("user/")
                        .append("upload");
                Ion.with(mContext, builder.toString())
                        .setStringBody(jdata.toString())
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject jsonObject) {
                                if (e != null) {
                                    e.printStackTrace();
                                    T.showShort(mContext, R.string.net_error);
                                } else if (jsonObject.isJsonNull()) {
                                    T.showShort(mContext, R.string.net_error);
                                }else {
                                    // Here "code" is compared as the string "0". On success the
                                    // returned filepath and filename are joined with no separator
                                    // added, so "a/" plus "b.png" gives "a/b.png".
                                    String code = jsonObject.get("code").getAsString();
                                    if ("0".equals(code)) {
                                        String filepath = jsonObject.get("filepath").getAsString();
                                        String filename = jsonObject.get("filename").getAsString();
                                        picturePath = filepath+filename;
                                        // Registration runs only after a successful upload, so an
                                        // account is never created without an uploaded avatar
                                        // path.
                                        submit();
                                    }else {
                                        T.showShort(mContext,R.string.upload_icon_err);
                                    }
                                }
                            }

                        });
            }
        }
    }

    /**
     * Compresses to JPEG at quality 100 and encodes with Base64.DEFAULT, which inserts line breaks
     * into the output. It returns an empty string for a null bitmap or when compression or
     * encoding throws.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        String result = "";
        try {
            if (bitmap != null) {
                byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                result = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the code, password and nickname at call time, after the upload has finished, so edits
     * made during the upload are included in the request.
     */
    private void submit(){
        String code = mGetCode.getText().toString();
        String pwd = mGetPwd.getText().toString();
        String name = mGetNc.getText().toString();
        JSONObject oo=new JSONObject();
        try {
            oo.put("phone", num);
            oo.put("username", name);
            oo.put("photo", picturePath);
            oo.put("password", pwd);
            oo.put("smscode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ion.with(mContext, "https://crowdfunding.example/user/register")
                .setStringBody(oo.toString())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        if (e!=null) {
                            Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }else if(jsonObject.isJsonNull()){
                            Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }else{
                            // Unlike the other two callbacks, this one reads "code" as an int; 0
                            // means the account was created.
                            int code = jsonObject.get("code").getAsInt();
                            if (code==0) {
                                Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
                                // Opens the login screen; this activity is not finished here, so
                                // it stays on the back stack.
                                NewLoginActivity.actionStart(mContext);
                            } else {
                                // A failure shows the server's "message" when one is present, and
                                // otherwise the generic network error.
                                if (!jsonObject.has("message")) {
                                    Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(mContext, jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
    }

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled pick returns null and keeps the avatar chosen before, with its preview.
		Bitmap picked = HeaderImgSelector.getInstance().getResult(requestCode,resultCode,data,this);
		if (picked!=null) {
			// The stored bitmap is what uploadIcon encodes on the next submit, and the preview
			// shows the same image.
			bitmap = picked;
			mIvHead.setImageBitmap(bitmap);
		}

	}

}
