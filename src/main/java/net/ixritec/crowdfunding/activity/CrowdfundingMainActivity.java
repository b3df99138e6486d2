/*
 * Shows one crowdfunding project's detail screen. loadData posts the session and project id to the
 * project/show endpoint, loads the result into the shared mProject, and refreshView fills every
 * widget from it. Five optional sections (forecast, product, star, story stages and character
 * votes) are shown only when the server does not mark them disabled, and the bottom buttons scroll
 * to them. Forecast and character votes post to their own endpoints and redraw from the project
 * they return. Story clicks only show the server's message. onCreate must run initData, initView
 * and loadData in that order.
 */
package net.ixritec.crowdfunding.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevio.d5.utl.Checking;
import com.cyvevio.d5.utl.FileUtils;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.way.util.PreferenceUtils;
import com.way.util.T;

import java.io.File;

import net.ixritec.crowdfunding.R;
import net.ixritec.crowdfunding.app.MLApp;
import net.ixritec.crowdfunding.app.MLEvent;
import net.ixritec.crowdfunding.bean.Project;
import net.ixritec.crowdfunding.bean.Story;
import net.ixritec.crowdfunding.core.UserCache;

import org.json.JSONObject;

import bravedor.VideoActivity;

/**
 * Registers itself as the click listener on its views, so BaseActivity must implement
 * View.OnClickListener. Every registered click ends up in onClick below, which calls super.onClick
 * first.
 */
public class CrowdfundingMainActivity extends BaseActivity {

    private ImageView mImg;
    private RelativeLayout rlDerivative;
    private EditText mEtForecast;
    ProgressBar mPb;
    TextView mTvCashProgress, mTvInvestmentCash, mTvInvestmentCount, mTvInvestmentCount2;

    TextView mTvForcastDescription;
    LinearLayout mLlForcastMe;
    TextView mTvForcastMe;
    TextView mTvForcastAverage;
    TextView mTvForcastMin;
    TextView mTvForcastMax;

    private RelativeLayout mRlLoading;

    private ImageView btnBack;
    Button btnCash;

    Button btn0, btn1, btn2, btn3, btn4, btnForcast, btnAr;

    /**
     * Holds a placeholder until initData overwrites it with the ProjectId extra. If the extra is
     * absent, the field becomes null and every request sends that null id.
     */
    String mProjectId = "190";
    /**
     * Replaced in initData by the stored "session" preference, which defaults to an empty string,
     * so the "-1" here never reaches a request.
     */
    String session = "-1";

    /**
     * Created up front so it is never null. Each successful response is loaded into this same
     * instance through fromJSONString, and refreshView reads only from it.
     */
    Project mProject = new Project();
    TextView mTvProjectName, mTvDirector, mTvActor, mTvCash, mTvCashPay, mTvPublishdate, mTvRevenuedate;
    LinearLayout mLlTags;
    RelativeLayout mRlForcastDo;
    ScrollView mSvContent;

    LinearLayout mLl0, mLl1, mLl2, mLl3, mLl4, mLl5;
    TextView mTvProductRoleDescription, mTvProductDescription, mTvProductName, mTvProductPrice;
    Button btnProduct;
    ImageView mProductImg;
    TextView mTvStarDescription, mTvStarRoleDescription;
    ImageView mStarImg;
    Button btnStar;
    TextView mTvStoryDescription;
    LinearLayout mLlStory;

    TextView mTvCharacterDescription;
    LinearLayout mLlCharacter;
    /**
     * Kept as fields, not locals, because the vote button listeners read them at click time. A
     * click after a refresh therefore sends the id of the newest entry.
     */
    net.ixritec.crowdfunding.bean.Character.MCharacter mc0, mc1, mc2;

    TextView mTvMyticket;

    /**
     * The "ProjectId" extra key must match the one read in initData.
     */
    public static void actionStart(Context fromContext, String ProjectId) {
        Intent i = new Intent(fromContext, CrowdfundingMainActivity.class);
        i.putExtra("ProjectId", ProjectId);
        fromContext.startActivity(i);
    }

    /**
     * Hidden by downloadVideo while a video downloads.
     */
    private ImageView mIvPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_crowdfunding_main);
        // The order matters: initData supplies mProjectId and session for the request, and
        // initView binds mRlLoading and the widgets that loadData and its callback touch.
        initData();
        initView();
        loadData();
    }

    @Override
    protected void initData() {
        super.initData();
        // getStringExtra returns null when the extra is missing, which replaces the "190" default.
        mProjectId = getIntent().getStringExtra("ProjectId");
        session = PreferenceUtils.getPrefString(mContext, "session", "");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void initView() {
        super.initView();
        mEtForecast = (EditText) findViewById(R.id.acm_et_forecast);
        mTvFc = (TextView) findViewById(R.id.acm_tv_fcdata);

        mRlLoading = (RelativeLayout) findViewById(R.id.loading);
        btnBack = (ImageView) findViewById(R.id.acm_iv_back);
        // Passing this routes the click to onClick, which dispatches on the view id.
        btnBack.setOnClickListener(this);
        btnCash = (Button) findViewById(R.id.acm_btn_cash);
        btnCash.setOnClickListener(this);
        mImg = (ImageView) findViewById(R.id.acm_iv_video_wrap);
        mImg.setOnClickListener(this);
        mIvPlay = (ImageView) findViewById(R.id.acm_iv_play);
        mTvProjectName = (TextView) findViewById(R.id.acm_tv_name);
        mTvDirector = (TextView) findViewById(R.id.acm_tv_director);
        mTvActor = (TextView) findViewById(R.id.acm_tv_actor);
        mTvCash = (TextView) findViewById(R.id.acm_tv_cash);
        mTvCashPay = (TextView) findViewById(R.id.acm_tv_cash_pay);
        mTvPublishdate = (TextView) findViewById(R.id.acm_tv_publishdate);
        mTvRevenuedate = (TextView) findViewById(R.id.acm_tv_revenuedate);
        mLlTags = (LinearLayout) findViewById(R.id.acm_ll_tags);
        mPb = (ProgressBar) findViewById(R.id.acm_pb);
        mTvCashProgress = (TextView) findViewById(R.id.acm_tv_cash_progress);
        mTvInvestmentCash = (TextView) findViewById(R.id.acm_tv_investment_cash);
        mTvInvestmentCount = (TextView) findViewById(R.id.acm_tv_investment_count);
        mTvInvestmentCount2 = (TextView) findViewById(R.id.acm_tv_investment_count2);
        mSvContent = (ScrollView) findViewById(R.id.acm_sv_content);

        mLl0 = (LinearLayout) findViewById(R.id.acm_ll_0);
        mLl1 = (LinearLayout) findViewById(R.id.acm_ll_1);
        // Looked up inside mLl1 so the id resolves within the forecast section. The later sections
        // follow the same pattern.
        mTvForcastDescription = (TextView) mLl1.findViewById(R.id.acm_tv_forecast_description);
        btnForcast = (Button) mLl1.findViewById(R.id.acm_btn_forecast);
        btnForcast.setOnClickListener(this);
        mRlForcastDo = (RelativeLayout) mLl1.findViewById(R.id.acm_rl_forecast_do);
        mLlForcastMe = (LinearLayout) findViewById(R.id.acm_ll_forecast_me);
        mTvForcastMe = (TextView) findViewById(R.id.acm_tv_forecast_me);
        mTvForcastAverage = (TextView) mLl1.findViewById(R.id.acm_tv_forecast_average);
        mTvForcastMin = (TextView) mLl1.findViewById(R.id.acm_tv_forecast_min);
        mTvForcastMax = (TextView) mLl1.findViewById(R.id.acm_tv_forecast_max);

        mLl2 = (LinearLayout) findViewById(R.id.acm_ll_2);
        mTvProductRoleDescription = (TextView) mLl2.findViewById(R.id.acm_tv_product_role_description);
        mTvProductDescription = (TextView) mLl2.findViewById(R.id.acm_tv_product_description);
        mTvProductName = (TextView) mLl2.findViewById(R.id.acm_tv_product_name);
        mTvProductPrice = (TextView) mLl2.findViewById(R.id.acm_tv_product_price);
        btnProduct = (Button) findViewById(R.id.acm_btn_product);
        mProductImg = (ImageView) findViewById(R.id.acm_iv_product);
        btnAr = (Button) findViewById(R.id.acm_btn_ar);
        btnAr.setOnClickListener(this);

        mLl3 = (LinearLayout) findViewById(R.id.acm_ll_3);
        mTvStarDescription = (TextView) mLl3.findViewById(R.id.acm_tv_star_description);
        mTvStarRoleDescription = (TextView) mLl3.findViewById(R.id.acm_tv_star_role_description);
        mStarImg = (ImageView) findViewById(R.id.acm_iv_star);
        btnStar = (Button) findViewById(R.id.acm_btn_star);

        mLl4 = (LinearLayout) findViewById(R.id.acm_ll_4);
        mTvStoryDescription = (TextView) mLl4.findViewById(R.id.acm_tv_story_description);
        mLlStory = (LinearLayout) findViewById(R.id.acm_ll_story);

        mLl5 = (LinearLayout) findViewById(R.id.acm_ll_5);
        mTvCharacterDescription = (TextView) mLl5.findViewById(R.id.acm_tv_character_description);
        mLlCharacter = (LinearLayout) findViewById(R.id.acm_ll_character);
        mTvMyticket = (TextView) mLl5.findViewById(R.id.acm_tv_myticket);

        // Each tab button scrolls to the section one index above its own: btn0 goes to mLl1
        // (forecast), and so on up to btn4 and mLl5 (characters).
        btn0 = (Button) findViewById(R.id.acm_btn_0);
        btn0.setOnClickListener(this);
        btn1 = (Button) findViewById(R.id.acm_btn_1);
        btn1.setOnClickListener(this);
        btn2 = (Button) findViewById(R.id.acm_btn_2);
        btn2.setOnClickListener(this);
        btn3 = (Button) findViewById(R.id.acm_btn_3);
        btn3.setOnClickListener(this);
        btn4 = (Button) findViewById(R.id.acm_btn_4);
        btn4.setOnClickListener(this);

        rlDerivative = (RelativeLayout) findViewById(R.id.rl_derivative);
        rlDerivative.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.acm_iv_video_wrap:
                // Hands only the project id to the video screen; this screen does no playback on a
                // tap.
                VideoActivity.actionStart(mContext, mProjectId);
                break;
            case R.id.acm_btn_0:
                // getTop() is read at click time, so the scroll target reflects sections that
                // became visible after the data loaded.
                mSvContent.smoothScrollTo(0, mLl1.getTop());
                break;
            case R.id.acm_btn_1:
                mSvContent.smoothScrollTo(0, mLl2.getTop());
                break;
            case R.id.acm_btn_2:
                mSvContent.smoothScrollTo(0, mLl3.getTop());
                break;
            case R.id.acm_btn_3:
                mSvContent.smoothScrollTo(0, mLl4.getTop());
                break;
            case R.id.acm_btn_4:
                mSvContent.smoothScrollTo(0, mLl5.getTop());
                break;
            case R.id.acm_btn_forecast:
                forcast();
                break;
            case R.id.rl_derivative:
                // Only the project whose id string is exactly "206" opens the derivative screen;
                // taps for any other project do nothing.
                if ("206".equals(mProjectId)) {
                    Intent derivativeIntent = new Intent(this, DerivativeActivity.class);
                    startActivity(derivativeIntent);
                }
                break;
            case R.id.acm_iv_back:
                finish();
                break;
            case R.id.acm_btn_cash:
                // Investing needs a logged-in user; otherwise only a short toast is shown.
                if (!UserCache.isLogin(mContext)) {
                    T.showShort(mContext, "未登录");
                } else {
                    // Uses the id from the loaded project, not mProjectId. Before the first
                    // successful load this is whatever the fresh Project holds.
                    InvestActivity.actionStart(mContext, "" + mProject.getId());
                }
                break;
            default:
                break;
        }
    }

    TextView mTvFc;

    private void forecastOnClick() {
        String fc = mEtForecast.getText().toString();
        if (fc == null) {
            Toast.makeText(this, "请输入预测金额", Toast.LENGTH_SHORT).show();
        } else {
            mEtForecast.setVisibility(View.GONE);
            mTvFc.setVisibility(View.VISIBLE);
            mTvFc.setText(fc);
            btnForcast.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEvent(MLEvent event) {
        // A project-refresh event triggers a full reload. Every other event type is ignored.
        switch (event.getEvent()) {
            case MLEvent.E_PROJECT_REFRESH:
                loadData();
        }
    }

    private void loadData() {
        // The overlay stays visible until the callback runs, whatever the outcome.
        mRlLoading.setVisibility(View.VISIBLE);
        // The request body is a JSON string with "session" and "project" keys. put only throws for
        // invalid keys or numbers, so the catch just logs.
        JSONObject o = new JSONObject();
        try {
            o.put("session", session);
            o.put("project", mProjectId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ion posts the body and parses the reply as a Gson JsonObject, then calls onCompleted
        // with either an exception or the object.
        Ion.with(mContext, "https://crowdfunding.example/project/show").setStringBody(o.toString()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject s) {
                // Hidden before any check so that error returns also clear the overlay.
                mRlLoading.setVisibility(View.GONE);
                if (e != null) {
                    e.printStackTrace();
                    T.showShort(mContext, R.string.net_error);
                    return;
                }
                if (s.isJsonNull()) {
                    T.showShort(mContext, R.string.net_error);
                    return;
                }
                // A non-zero "code" counts as failure and shows the same network error as a
                // transport failure. The screen keeps its previous contents.
                if (s.get("code").getAsInt() != 0) {
                    T.showShort(mContext, R.string.net_error);
                    return;
                }
                // Expects the project under "result". The forcast and charactor responses carry it
                // under "project" instead.
                mProject.fromJSONString(s.get("result").getAsJsonObject().toString());
                refreshView();
            }
        });
    }

    private void refreshView() {
        // Image paths from the server are relative and are appended to the site root. Ion loads
        // them asynchronously into the view.
        Ion.with(mContext)
                .load("http://crowdfunding.example/" + mProject.getImage())
                .withBitmap()
                .intoImageView(mImg);
        mTvProjectName.setText(mProject.getName());
        mTvDirector.setText(mProject.getDirector());
        mTvActor.setText(mProject.getActor());
        // Amounts are shown in units of 万 exactly as the server sends them.
        mTvCash.setText(mProject.getCash() + "万");
        // Shows 2% of the goal through integer division by 50. For example, cash 500 shows 10万 and
        // cash 120 shows 2万, because the remainder is dropped.
        mTvCashPay.setText(mProject.getCash() / 50 + "万(众筹总金额的2%)");
        mTvPublishdate.setText(mProject.getPublishdate());
        mTvRevenuedate.setText(mProject.getRevenuedate());
        // split(",") on an empty tags string yields one empty element, so one blank tag view is
        // still added. A null tags string would throw here.
        String[] tags = mProject.getTags().split(",");
        int num = tags.length;
        // One LayoutParams instance is shared by every tag: wrap content, a 20px right margin and
        // right gravity.
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        para.setMargins(0, 0, 20, 0);
        para.gravity = Gravity.RIGHT;
        // Cleared first because refreshView runs again after each reload or vote, and it would
        // otherwise append duplicate tags.
        mLlTags.removeAllViews();
        for (int i = 0; i < num; i++) {
            TextView tag = (TextView) getLayoutInflater().inflate(R.layout.moudle_tag, null);
            tag.setText(tags[i]);
            tag.setLayoutParams(para);
            mLlTags.addView(tag);
        }
        // Integer percent of the goal reached. For example, 300 invested of a 1000 goal gives
        // 300*100/1000 = 30. The result is truncated, it can exceed 100, and a goal of 0 throws
        // ArithmeticException.
        int progress = mProject.getInvestment_cash() * 100 / mProject.getCash();
        mPb.setProgress(progress);
        mTvCashProgress.setText(progress + "%");
        mTvInvestmentCash.setText(mProject.getInvestment_cash() + "万元");
        mTvInvestmentCount.setText(mProject.getInvestment_count() + "");
        mTvInvestmentCount2.setText(mProject.getInvestment_count() + "");
        // Sections are only ever set to VISIBLE in this method. A section shown once stays shown
        // across later refreshes even if the server later disables it.
        if (!mProject.getForcast().isDisable()) {
            btn0.setVisibility(View.VISIBLE);
            mLl1.setVisibility(View.VISIBLE);
            // With no guess recorded, the input row is shown. Once a guess exists, the user's own
            // value is shown instead, which is what happens after a successful forcast().
            if (Checking.isNullorBlank(mProject.getForcast().getGuess())) {
                mRlForcastDo.setVisibility(View.VISIBLE);
                mLlForcastMe.setVisibility(View.GONE);
            } else {
                mRlForcastDo.setVisibility(View.GONE);
                mLlForcastMe.setVisibility(View.VISIBLE);
            }
            mTvForcastDescription.setText("规则介绍：\n" + mProject.getForcast().getDescription());
            mTvForcastAverage.setText(mProject.getForcast().getAverage() + "万");
            mTvForcastMin.setText(mProject.getForcast().getMin() + "万");
            mTvForcastMax.setText(mProject.getForcast().getMax() + "万");
            // The server's click flag decides whether the forecast can be submitted.
            if (mProject.getForcast().isClick()) {
                btnForcast.setEnabled(true);
            } else {
                btnForcast.setEnabled(false);
            }
            mTvForcastMe.setText(mProject.getForcast().getGuess() + "万");
        }
        // Reads only the first product entry, so an enabled product section needs at least one
        // item in its list.
        if (!mProject.getProduct().isDisable()) {
            btn1.setVisibility(View.VISIBLE);
            mLl2.setVisibility(View.VISIBLE);
            mTvProductRoleDescription.setText(mProject.getProduct().getRole_description());
            mTvProductDescription.setText(mProject.getProduct().getmProduct().get(0).description);
            mTvProductName.setText(mProject.getProduct().getmProduct().get(0).name);
            mTvProductPrice.setText("RMB:" + mProject.getProduct().getmProduct().get(0).price);
            Ion.with(mContext)
                    .load("http://crowdfunding.example/" + mProject.getProduct().getmProduct().get(0).img)
                    .withBitmap()
                    .intoImageView(mProductImg);
            // The product button's state follows the first item's click flag. No listener is
            // attached to this button in this class.
            if (mProject.getProduct().getmProduct().get(0).click) {
                btnProduct.setEnabled(true);
            } else {
                btnProduct.setEnabled(false);
            }
        }
        // Like the product section, this uses only the first star entry, which must exist when the
        // section is enabled.
        if (!mProject.getStar().isDisable()) {
            btn2.setVisibility(View.VISIBLE);
            mLl3.setVisibility(View.VISIBLE);
            Ion.with(mContext)
                    .load("http://crowdfunding.example/" + mProject.getStar().getmStar().get(0).img)
                    .withBitmap()
                    .intoImageView(mStarImg);
            mTvStarDescription.setText(mProject.getStar().getmStar().get(0).description);
            mTvStarRoleDescription.setText(mProject.getStar().getRole_description());
            if (mProject.getStar().getmStar().get(0).click) {
                btnStar.setEnabled(true);
            } else {
                btnStar.setEnabled(false);
            }
        }
        // The story section assumes exactly the first three stages from the server and at least
        // three child rows in mLlStory. Fewer of either throws.
        if (!mProject.getStory().isDisable()) {
            btn3.setVisibility(View.VISIBLE);
            mLl4.setVisibility(View.VISIBLE);
            mTvStoryDescription.setText(mProject.getStory().getDescription());
            // Declared final so the anonymous listeners below can capture them. Unlike mc0 to mc2,
            // they are fixed to this refresh.
            final Story.MStory ms0, ms1, ms2;
            ms0 = mProject.getStory().getmStory().get(0);
            ms1 = mProject.getStory().getmStory().get(1);
            ms2 = mProject.getStory().getmStory().get(2);

            // Each row of mLlStory is a layout containing is_tv_index, is_tv_name, is_tv_time and
            // is_btn. The time text puts the end date on a second line after a dash.
            LinearLayout si0 = (LinearLayout) mLlStory.getChildAt(0);
            ((TextView) si0.findViewById(R.id.is_tv_index)).setText("1");
            ((TextView) si0.findViewById(R.id.is_tv_name)).setText(mProject.getStory().getmStory().get(0).stage);
            ((TextView) si0.findViewById(R.id.is_tv_time)).setText(mProject.getStory().getmStory().get(0).startdate + "-\n" + mProject.getStory().getmStory().get(0).enddate);
            // This local shadows the btn0 tab field within this block. The same holds for btn1 and
            // btn2 below.
            Button btn0 = (Button) si0.findViewById(R.id.is_btn);
            btn0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    charactor(ms0.id + "");
                }
            });
            // Status labels are fixed per position: the first row reads "已结束", the second "竞拍中"
            // and the third "未开始". They do not depend on the stage data.
            btn0.setText("已结束");
            if (!mProject.getStory().getmStory().get(0).click) {
                btn0.setEnabled(false);
            }
            ((Button) si0.findViewById(R.id.is_btn)).setEnabled(false);

            LinearLayout si1 = (LinearLayout) mLlStory.getChildAt(1);
            ((TextView) si1.findViewById(R.id.is_tv_index)).setText("2");
            ((TextView) si1.findViewById(R.id.is_tv_name)).setText(mProject.getStory().getmStory().get(1).stage);
            ((TextView) si1.findViewById(R.id.is_tv_time)).setText(mProject.getStory().getmStory().get(1).startdate + "-\n" + mProject.getStory().getmStory().get(1).enddate);
            Button btn1 = (Button) si1.findViewById(R.id.is_btn);
            btn1.setText("竞拍中");
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    charactor(ms1.id + "");
                }
            });
            if (!mProject.getStory().getmStory().get(1).click) {
                btn1.setEnabled(false);
            } else {
                btn1.setEnabled(true);
            }
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    story("100");
                }
            });

            LinearLayout si2 = (LinearLayout) mLlStory.getChildAt(2);
            ((TextView) si2.findViewById(R.id.is_tv_index)).setText("3");
            ((TextView) si2.findViewById(R.id.is_tv_name)).setText(mProject.getStory().getmStory().get(2).stage);
            ((TextView) si2.findViewById(R.id.is_tv_time)).setText(mProject.getStory().getmStory().get(2).startdate + "-\n" + mProject.getStory().getmStory().get(2).enddate);
            Button btn2 = (Button) si2.findViewById(R.id.is_btn);
            btn2.setText("未开始");
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    charactor(ms2.id + "");
                }
            });
            if (!mProject.getStory().getmStory().get(2).click) {
                btn2.setEnabled(false);
            }
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    story("100");
                }
            });
        }
        // Like the story block, this needs three character entries and three child rows in
        // mLlCharacter.
        if (!mProject.getCharacter().isDisable()) {
            btn4.setVisibility(View.VISIBLE);
            mLl5.setVisibility(View.VISIBLE);
            mTvCharacterDescription.setText(mProject.getCharacter().getDescription());
            mc0 = mProject.getCharacter().getmCharacter().get(0);
            mc1 = mProject.getCharacter().getmCharacter().get(1);
            mc2 = mProject.getCharacter().getmCharacter().get(2);

            // Each character row is addressed by child position: 0 is the image, 1 the name, 2 the
            // vote count and 3 the vote button. Reordering the row layout breaks this.
            LinearLayout ci0 = (LinearLayout) mLlCharacter.getChildAt(0);
            ImageView iciv0 = (ImageView) ci0.getChildAt(0);
            Ion.with(mContext).load("http://crowdfunding.example/" + mc0.img).withBitmap().intoImageView(iciv0);
            ((TextView) ci0.getChildAt(1)).setText(mc0.name);
            ((TextView) ci0.getChildAt(2)).setText("已得票：" + mc0.count);
            // Clicking posts this character's id through charactor(), which reloads the project on
            // success so the counts and buttons update.
            Button btn0 = (Button) ci0.getChildAt(3);
            btn0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    charactor(mc0.id + "");
                }
            });
            if (!mc0.click) {
                btn0.setEnabled(false);
            } else {
                btn0.setEnabled(true);
            }

            LinearLayout ci1 = (LinearLayout) mLlCharacter.getChildAt(1);
            ImageView iciv1 = (ImageView) ci1.getChildAt(0);
            Ion.with(mContext).load("http://crowdfunding.example/" + mc1.img).withBitmap().intoImageView(iciv1);
            ((TextView) ci1.getChildAt(1)).setText(mc1.name);
            ((TextView) ci1.getChildAt(2)).setText("已得票：" + mc1.count);
            Button btn1 = (Button) ci1.getChildAt(3);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    charactor(mc1.id + "");
                }
            });
            if (!mc1.click) {
                btn1.setEnabled(false);
            } else {
                btn1.setEnabled(true);
            }

            LinearLayout ci2 = (LinearLayout) mLlCharacter.getChildAt(2);
            ImageView iciv2 = (ImageView) ci2.getChildAt(0);
            Ion.with(mContext).load("http://crowdfunding.example/" + mc2.img).withBitmap().intoImageView(iciv2);
            ((TextView) ci2.getChildAt(1)).setText(mc2.name);
            ((TextView) ci2.getChildAt(2)).setText("已得票：" + mc2.count);
            Button btn2 = (Button) ci2.getChildAt(3);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    charactor(mc2.id + "");
                }
            });
            if (!mc2.click) {
                btn2.setEnabled(false);
            } else {
                btn2.setEnabled(true);
            }

            // Builds one summary line from the three names, the user's ticket count for each, and
            // the tickets left. The span offsets below index into this exact string.
            mTvMyticket.setText("我的投票：" + mc0.name + mc0.myticket + "票，" + mc1.name + mc1.myticket + "票，" + mc2.name + mc2.myticket + "票（剩余" + mProject.getCharacter().getMylefttickets() + "票）");
            SpannableStringBuilder mBuilder = new SpannableStringBuilder(mTvMyticket.getText().toString());
            ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.colorOrange));
            ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.colorOrange));
            ForegroundColorSpan span3 = new ForegroundColorSpan(getResources().getColor(R.color.colorOrange));
            ForegroundColorSpan span4 = new ForegroundColorSpan(getResources().getColor(R.color.colorOrange));
            // Highlight the ticket counts; offsets shift when one of the counts has two digits
            if (mc0.myticket.length() == 2) {
                // Worked case: if mc0.myticket is "12", its span covers 8 to 10, and each later
                // span sits one place right of the single-digit layout (15, 20, 25 instead of 14,
                // 19, 24). The chain picks only the first two-digit count, in order mc0, mc1, mc2,
                // remaining.
                mBuilder.setSpan(span1, 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBuilder.setSpan(span2, 15, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mBuilder.setSpan(span3, 20, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBuilder.setSpan(span4, 25, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (mc1.myticket.length() == 2) {
                mBuilder.setSpan(span1, 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBuilder.setSpan(span2, 14, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mBuilder.setSpan(span3, 20, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBuilder.setSpan(span4, 25, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (mc2.myticket.length() == 2) {
                mBuilder.setSpan(span1, 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBuilder.setSpan(span2, 14, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mBuilder.setSpan(span3, 19, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBuilder.setSpan(span4, 25, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (mProject.getCharacter().getMylefttickets().length() == 2) {
                mBuilder.setSpan(span1, 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBuilder.setSpan(span2, 14, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mBuilder.setSpan(span3, 19, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBuilder.setSpan(span4, 24, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // With all counts single-digit, one character each is coloured at offsets 8, 14,
                // 19 and 24. The offsets are fixed, so they only line up for particular name
                // lengths.
                mBuilder.setSpan(span1, 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBuilder.setSpan(span2, 14, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mBuilder.setSpan(span3, 19, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBuilder.setSpan(span4, 24, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The span-carrying builder replaces the plain text set above.
            mTvMyticket.setText(mBuilder);
        }
    }

    /**
     * Looks for a cached copy named after the URL's file name in the app's video folder. A missing
     * file, or one MediaPlayer cannot prepare, is fetched again.
     */
    private void showVideo(String url) {
        String path = MLApp.getInstance().getVideoDirPath() + FileUtils.getFileNameFromUrl(url);
        if (FileUtils.IsExists(path)) {
            // prepare() is synchronous, and the player is never started or released in this
            // method.
            MediaPlayer mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed prepare is treated as a corrupt cached file, and downloadVideo deletes
                // it before fetching again.
                downloadVideo(url);
            }
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                }
            });
        } else {
            downloadVideo(url);
        }
    }

    /**
     * Downloads the URL to the same cache path that showVideo checks.
     */
    private void downloadVideo(String url) {
        final String path = MLApp.getInstance().getVideoDirPath() + FileUtils.getFileNameFromUrl(url);
        File f = new File(path);
        // Any existing file is deleted first so a partial or corrupt copy is never appended to or
        // reused.
        if (f.exists()) {
            f.delete();
        }
        mIvPlay.setVisibility(View.GONE);
        // The cover is disabled during the download so taps cannot open the video screen. The
        // callback enables it again whether the download succeeds or fails.
        mImg.setEnabled(false);
        // Progress is drawn into mPb, the same bar that shows funding progress, so it shows
        // download progress until refreshView sets the funding value again.
        Ion.with(mContext).load(url).progressBar(mPb).progress(new ProgressCallback() {
            @Override
            public void onProgress(int downloaded, int total) {
                System.out.println("" + downloaded + " / " + total);
                // For example, 512 of 2048 bytes prints "25%". This only goes to stdout.
                String s = downloaded * 100 / total + "%";
                System.out.println(s);
            }
        }).write(new File(path)).setCallback(new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File f) {
                mImg.setEnabled(true);
                if (e != null) {
                    // On failure any partial file is removed, so showVideo will not find it later.
                    if (f != null && f.exists()) {
                        f.delete();
                    }
                    e.printStackTrace();
                    return;
                }
            }
        });
    }

    /**
     * Submits the typed forecast amount. Blank input is rejected before any request, with a
     * "请输入预测金额" toast.
     */
    private void forcast() {
        if (Checking.isNullorBlank(mEtForecast.getText().toString())) {
            T.showShort(mContext, "请输入预测金额");
            return;
        }
        mRlLoading.setVisibility(View.VISIBLE);
        JSONObject o = new JSONObject();
        try {
            o.put("session", session);
            o.put("project", "" + mProjectId);
            // The guess is sent as the raw text of the field, with no numeric parsing on the
            // client.
            o.put("guess", mEtForecast.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ion.with(mContext, "https://crowdfunding.example/activity/forcast").setStringBody(o.toString()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject s) {
                mRlLoading.setVisibility(View.GONE);
                if (e != null) {
                    e.printStackTrace();
                    T.showShort(mContext, R.string.net_error);
                    return;
                }
                if (s.isJsonNull()) {
                    T.showShort(mContext, R.string.net_error);
                    return;
                }
                if (s.get("code").getAsInt() != 0) {
                    T.showShort(mContext, R.string.net_error);
                    return;
                }
                // On success the server's message is shown, and the updated project is read from
                // "project" rather than "result".
                T.showShort(mContext, s.get("message").getAsString());
                mProject.fromJSONString(s.get("project").getAsJsonObject().toString());
                Log.d("qqqqqqqqqq", mProject.getForcast().getGuess() + "=====");

                // Redrawing with the returned project switches the forecast section from the input
                // row to the user's recorded guess.
                refreshView();
            }
        });
    }

    /**
     * Posts a story action using the same "guess" key as the forecast request. Only the server
     * message is shown, and the project is not reloaded, so the screen keeps its current data.
     */
    private void story(String value) {
        mRlLoading.setVisibility(View.VISIBLE);
        JSONObject o = new JSONObject();
        try {
            o.put("session", session);
            o.put("project", "" + mProjectId);
            o.put("guess", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ion.with(mContext, "https://crowdfunding.example/activity/story").setStringBody(o.toString()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject s) {
                mRlLoading.setVisibility(View.GONE);
                if (e != null) {
                    e.printStackTrace();
                    T.showShort(mContext, R.string.net_error);
                    return;
                }
                if (s.isJsonNull()) {
                    T.showShort(mContext, R.string.net_error);
                    return;
                }
                if (s.get("code").getAsInt() != 0) {
                    T.showShort(mContext, R.string.net_error);
                    return;
                }
                T.showShort(mContext, s.get("message").getAsString());
            }
        });
    }

    /**
     * Posts a character vote with the character id as a string under "charactor". The loading
     * overlay covers the screen until the reply arrives.
     */
    private void charactor(String value) {

        mRlLoading.setVisibility(View.VISIBLE);
        JSONObject o = new JSONObject();
        try {
            o.put("session", session);
            o.put("project", "" + mProjectId);
            o.put("charactor", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ion.with(mContext, "https://crowdfunding.example/activity/charactor").setStringBody(o.toString()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject s) {
                mRlLoading.setVisibility(View.GONE);
                if (e != null) {
                    e.printStackTrace();
                    T.showShort(mContext, R.string.net_error);
                    return;
                }
                if (s.isJsonNull()) {
                    T.showShort(mContext, R.string.net_error);
                    return;
                }
                if (s.get("code").getAsInt() != 0) {
                    T.showShort(mContext, R.string.net_error);
                    return;
                }
                T.showShort(mContext, s.get("message").getAsString());
                // Reloading from the returned project refreshes vote counts, remaining tickets and
                // each vote button's enabled state.
                mProject.fromJSONString(s.get("project").getAsJsonObject().toString());
                refreshView();
            }
        });
    }
}
