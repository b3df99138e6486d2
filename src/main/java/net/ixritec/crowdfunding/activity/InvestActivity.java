/*
 * Investment screen for one project. onCreate reads the project id and stored session, binds the
 * views, then posts both to the project show endpoint through Ion. A successful reply fills
 * mProject, and refreshView copies each tier's amount, description, count and button state to the
 * screen. Each tier button posts the same body plus a level. On code 0 the screen shows the
 * server's message, broadcasts E_PROJECT_REFRESH on the EventBus and closes.
 */
package net.ixritec.crowdfunding.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.way.util.PreferenceUtils;
import com.way.util.T;
import com.ypy.eventbus.EventBus;

import net.ixritec.crowdfunding.R;
import net.ixritec.crowdfunding.app.MLEvent;
import net.ixritec.crowdfunding.bean.Project;

import org.json.JSONObject;

/**
 * Investment in a project: shows its gold, silver and bronze tiers and invests in the one chosen.
 * After a successful investment the project page is told to reload.
 */
public class InvestActivity extends BaseActivity {

    private String mProjectId;
    /**
     * The stored session, or an empty string when none is saved. It is sent as is in every
     * request.
     */
    private String session;
    /**
     * Filled in place by loadData's callback and read only by refreshView.
     */
    private final Project mProject = new Project();
    private TextView mTvName;
    private TextView mTvGoldCash, mTvGoldDescription, mTvGoldCount;
    private TextView mTvSilverCash, mTvSilverDescription, mTvSilverCount;
    private TextView mTvBronzeCash, mTvBronzeDescription, mTvBronzeCount;
    private Button btnGold, btnSilver, btnBronze;

    public static void actionStart(Context context, String projectId) {
        Intent intent = new Intent(context, InvestActivity.class);
        // The key "ProjectId" must match the one initData reads.
        intent.putExtra("ProjectId", projectId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_invest);
        // initData must come before loadData because body() reads mProjectId and session. initView
        // must also come first so refreshView has views to fill.
        initData();
        initView();
        loadData();
    }

    @Override
    protected void initData() {
        mProjectId = getIntent().getStringExtra("ProjectId");
        session = PreferenceUtils.getPrefString(mContext, "session", "");
    }

    @Override
    protected void initView() {
        findViewById(R.id.ai_iv_back).setOnClickListener(this);
        mTvName = (TextView) findViewById(R.id.ai_tv_name);
        mTvGoldCash = (TextView) findViewById(R.id.ai_tv_gold_cash);
        mTvGoldDescription = (TextView) findViewById(R.id.ai_tv_gold_description);
        mTvGoldCount = (TextView) findViewById(R.id.ai_tv_gold_count);
        mTvSilverCash = (TextView) findViewById(R.id.ai_tv_silver_cash);
        mTvSilverDescription = (TextView) findViewById(R.id.ai_tv_silver_description);
        mTvSilverCount = (TextView) findViewById(R.id.ai_tv_silver_count);
        mTvBronzeCash = (TextView) findViewById(R.id.ai_tv_bronze_cash);
        mTvBronzeDescription = (TextView) findViewById(R.id.ai_tv_bronze_description);
        mTvBronzeCount = (TextView) findViewById(R.id.ai_tv_bronze_count);
        btnGold = (Button) findViewById(R.id.ai_btn_gold);
        btnGold.setOnClickListener(this);
        btnSilver = (Button) findViewById(R.id.ai_btn_silver);
        btnSilver.setOnClickListener(this);
        btnBronze = (Button) findViewById(R.id.ai_btn_bronze);
        btnBronze.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ai_iv_back:
                finish();
                break;
            case R.id.ai_btn_gold:
                invest("gold");
                break;
            case R.id.ai_btn_silver:
                invest("silver");
                break;
            case R.id.ai_btn_bronze:
                invest("bronze");
                break;
        }
    }

    /**
     * Builds a fresh object on each call, so invest can add "level" without changing the body that
     * loadData sends. Errors from put are only logged.
     */
    private JSONObject body() {
        JSONObject o = new JSONObject();
        try {
            o.put("session", session);
            o.put("project", mProjectId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    private void loadData() {
        // The JSON body is sent as a plain string. Only the "result" object of the reply is turned
        // back into text for Project.fromJSONString.
        Ion.with(mContext, "https://crowdfunding.example/project/show").setStringBody(body().toString()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject s) {
                // A transport error, a JSON null or any non-zero code shows the generic network
                // error and leaves the screen unchanged.
                if (e != null || s.isJsonNull() || s.get("code").getAsInt() != 0) {
                    T.showShort(mContext, R.string.net_error);
                    return;
                }
                mProject.fromJSONString(s.get("result").getAsJsonObject().toString());
                refreshView();
            }
        });
    }

    private void refreshView() {
        mTvName.setText(mProject.getName());
        // Amounts get 万 (ten thousand) after them, so 5 shows as "5万". Counts are joined with ""
        // so setText gets a String and does not read the int as a resource id.
        mTvGoldCash.setText(mProject.getGold_cash() + "万");
        mTvGoldDescription.setText(mProject.getGold_description());
        mTvGoldCount.setText(mProject.getGoldcash_count() + "");
        // Each tier's button is enabled only when the project marks that tier as clickable.
        btnGold.setEnabled(mProject.isGoldclick());
        mTvSilverCash.setText(mProject.getSilver_cash() + "万");
        mTvSilverDescription.setText(mProject.getSilver_description());
        mTvSilverCount.setText(mProject.getSilvercash_count() + "");
        btnSilver.setEnabled(mProject.isSilverclick());
        mTvBronzeCash.setText(mProject.getBronze_cash() + "万");
        mTvBronzeDescription.setText(mProject.getBronze_description());
        mTvBronzeCount.setText(mProject.getBronzecash_count() + "");
        btnBronze.setEnabled(mProject.isBronzeclick());
    }

    /**
     * level is "gold", "silver" or "bronze", chosen in onClick.
     */
    private void invest(String level) {
        JSONObject o = body();
        try {
            o.put("level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ion.with(mContext, "https://crowdfunding.example/activity/invest").setStringBody(o.toString()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject s) {
                if (e != null || s.isJsonNull()) {
                    T.showShort(mContext, R.string.net_error);
                    return;
                }
                // A non-zero code shows the server's own message when the reply has one, and the
                // generic error otherwise.
                if (s.get("code").getAsInt() != 0) {
                    if (s.has("message")) {
                        T.showShort(mContext, s.get("message").getAsString());
                    } else {
                        T.showShort(mContext, R.string.net_error);
                    }
                    return;
                }
                T.showShort(mContext, s.get("message").getAsString());
                // Every live BaseActivity is registered on the default EventBus, so any open
                // screen's onEvent receives this before the current screen finishes.
                EventBus.getDefault().post(new MLEvent(MLEvent.E_PROJECT_REFRESH));
                finish();
            }
        });
    }
}
