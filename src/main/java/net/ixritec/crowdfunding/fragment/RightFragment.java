/*
 * Shows the user's own page: a visitor panel when not logged in, or a scroll view with
 * invested-amount line charts, project shortcuts and medal badges when logged in. initData chooses
 * the view from UserCache and, for a logged-in user, posts the session to the user endpoint. A
 * successful reply fills the shared User singleton, and refreshView then draws from it. The
 * fragment listens on the default EventBus from onCreateView until onDestroyView, and reruns
 * initData on login and logout events.
 */
package net.ixritec.crowdfunding.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.way.util.PreferenceUtils;
import com.way.util.T;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import net.ixritec.crowdfunding.R;
import net.ixritec.crowdfunding.activity.CrowdfundingMainActivity;
import net.ixritec.crowdfunding.activity.NewLoginActivity;
import net.ixritec.crowdfunding.activity.UserSettingActivity;
import net.ixritec.crowdfunding.app.MLEvent;
import net.ixritec.crowdfunding.bean.Medal;
import net.ixritec.crowdfunding.bean.Project;
import net.ixritec.crowdfunding.bean.User;
import net.ixritec.crowdfunding.core.UserCache;
import net.ixritec.crowdfunding.view.LineCardOne;

import org.json.JSONObject;

public class RightFragment extends Fragment implements View.OnClickListener {
    /**
     * Visitor panel; it and mScrollView are always switched together, so only one of them is
     * visible.
     */
    private RelativeLayout mRelativeLayout;
    private ScrollView mScrollView;

    private CardView mCardView;
    private TextView mTv0, mTv1;

    private TextView mTvSum;

    private ImageView mIvLogin, mIv0, mIv1;
    /**
     * Medal rows, made visible only when a medal with the matching name is found; nothing here
     * hides them again.
     */
    private LinearLayout mLl0, mLl1, mLl2, mLl3, mLl4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_right, null);
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_right_visitor);
        mScrollView = (ScrollView) view.findViewById(R.id.sv_right_content);

        mTv0 = (TextView) view.findViewById(R.id.fr_tv_pro1money);
        mTv1 = (TextView) view.findViewById(R.id.fr_tv_pro2money);
        mTvSum = (TextView) view.findViewById(R.id.fr_tv_mymoneydata);

        // 勋章
        mLl0 = (LinearLayout) view.findViewById(R.id.fr_ll_gold);
        mLl1 = (LinearLayout) view.findViewById(R.id.fr_ll_silver);
        mLl2 = (LinearLayout) view.findViewById(R.id.fr_ll_copper);
        mLl3 = (LinearLayout) view.findViewById(R.id.fr_ll_1);
        mLl4 = (LinearLayout) view.findViewById(R.id.fr_ll_2);

        mIv0 = (ImageView) view.findViewById(R.id.fr_iv_history1);
        mIv0.setOnClickListener(this);
        mIv1 = (ImageView) view.findViewById(R.id.fr_iv_history2);
        mIv1.setOnClickListener(this);

        mIvLogin = (ImageView) view.findViewById(R.id.fr_tv_login);
        mIvLogin.setOnClickListener(this);

        mCardView = (CardView) view.findViewById(R.id.card_wrap);
        // Registration is paired with the unregister in onDestroyView, and onEvent receives events
        // while the view exists.
        EventBus.getDefault().register(this);

        initData();

        return view;
    }

    /**
     * Also called from onEvent, so the visible panel follows the current login state after each
     * login or logout.
     */
    private void initData() {
        if (UserCache.isLogin(getActivity())) {
            // 初始化数据
            mRelativeLayout.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
            loadUserInfo();
        } else {
            // 初始化游客视图
            mRelativeLayout.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the logged-in user's data with the stored session ("" if none is saved).
     */
    private void loadUserInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("session", PreferenceUtils.getPrefString(getActivity(), "session", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Ion.with(getActivity())
                .load("https://api.example/user/my").setStringBody(json.toString())
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                if (e != null) {
                    T.showShort(getActivity(), R.string.net_error);
                } else if (jsonObject.isJsonNull()) {
                    T.showShort(getActivity(), R.string.net_error);
                } else if (jsonObject.get("code").getAsInt() != 0) {
                    // A non-zero code that carries a "message" field shows a login prompt; without
                    // it, the generic network-error toast is shown.
                    if (jsonObject.has("message")) {
                        T.showShort(getActivity(), "请登录");
                    } else {
                        T.showShort(getActivity(), R.string.net_error);
                    }
                } else {
                    // The whole reply is parsed into the User singleton, which refreshView then
                    // reads for projects, cash series and medals.
                    User.getInstance().fromJSONString(jsonObject.toString());
                    refreshView();
                }
            }
        });
    }

    private void refreshView() {
        // 拆线图数据
        float[][] mValues;
        ArrayList<Project> projects = User.getInstance().getProjects();
        int i = 0, num = projects.size();
        // One row per project plus one final row for the user's total; for example, two projects
        // give rows 0 and 1 for the projects and row 2 for the sum.
        mValues = new float[num + 1][12];
        if (num > 0) {
            for (; i < num; i++) {
                // Projects with ids 190 and 191 reveal the matching history shortcut, and the
                // click handlers open those same two ids.
                if (projects.get(i).getId()==190) {
                    mIv0.setVisibility(View.VISIBLE);
                }
                if (projects.get(i).getId()==191) {
                    mIv1.setVisibility(View.VISIBLE);
                }
                // The row is replaced by the array returned from getCashes, so its length follows
                // that array and not the 12 allocated above.
                mValues[i] = projects.get(i).getCashes();
            }
        }
        // After the loop i equals num, so the user's sum always goes in the last row, row 0 when
        // there are no projects.
        mValues[i] = User.getInstance().getSumcashes();
        ArrayList<String> colors = new ArrayList();
        colors.add("#5373ae");
        colors.add("#feec00");
        colors.add("#b6b6b6");
        colors.add("#1b1b1b");
        // The four colour strings are passed in this order with the value rows to LineCardOne.
        LineCardOne lineCard = new LineCardOne(mCardView, getActivity(), mValues, colors);
        lineCard.init();
        if (num > 0) {
            // Element 11 of the first project's cashes and of the user's sum is shown as text; the
            // second project's value is shown only when there are at least two projects.
            mTv0.setText(projects.get(0).getCashes()[11] + "");
            mTvSum.setText(User.getInstance().getSumcashes()[11] + "");
        }
        if (num > 1) {
            mTv1.setText(projects.get(1).getCashes()[11] + "");
        }

        // 勋章展示
        ArrayList<Medal> medals = User.getInstance().getMedals();
        // Medal badges are matched by exact name, and names that match none of the five leave
        // every row unchanged.
        int bnum = medals.size();
        if (bnum > 0) {
            for (int j = 0; j < bnum; j++) {
                if (medals.get(j).getName().equals("金牌投资人")) {
                    mLl0.setVisibility(View.VISIBLE);
                }
                if (medals.get(j).getName().equals("银牌投资人")) {
                    mLl1.setVisibility(View.VISIBLE);
                }
                if (medals.get(j).getName().equals("铜牌投资人")) {
                    mLl2.setVisibility(View.VISIBLE);
                }
                if (medals.get(j).getName().equals("一掌乾坤")) {
                    mLl3.setVisibility(View.VISIBLE);
                }
                if (medals.get(j).getName().equals("独具慧眼")) {
                    mLl4.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id: the login image and the two history images registered in
        // onCreateView.
        switch (v.getId()) {
            case R.id.fr_tv_login:
                loginOrExit();
                break;
            case R.id.fr_iv_history1:
                CrowdfundingMainActivity.actionStart(getActivity(), "190");
                break;
            case R.id.fr_iv_history2:
                CrowdfundingMainActivity.actionStart(getActivity(), "191");
                break;
            default:
                break;
        }
    }

    private void loginOrExit() {
        Intent intent;
        // A logged-in user goes to the settings screen; otherwise the login screen opens.
        if (UserCache.isLogin(getActivity())) {
            intent = new Intent(getActivity(), UserSettingActivity.class);
        } else {
            intent = new Intent(getActivity(), NewLoginActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Login and logout events both rerun initData; any other event is ignored.
     */
    public void onEvent(MLEvent event) {
        switch (event.getEvent()) {
            case MLEvent.E_LOGOUT:
            case MLEvent.E_LOGIN:
                initData();
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here matches the registration in onCreateView, so events stop reaching
        // this fragment once its view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
