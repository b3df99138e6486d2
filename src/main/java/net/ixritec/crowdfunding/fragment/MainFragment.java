/*
 * Shows a searchable list of crowdfunding projects, each row with an expandable detail panel, tag
 * chips, a status label and a radar chart of five heat values. onCreateView wires the search box,
 * posts the session to the project list endpoint and attaches a CommonAdapter over mList. Both the
 * initial load and search() parse the JSON "result" array into Project beans, put them in mList
 * and call notifyDataSetChanged on the shared mAdapter. The initial load appends to mList, while a
 * search replaces its contents. Tapping a row image or the invest button opens another activity
 * with the project id as a string.
 */
package net.ixritec.crowdfunding.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevio.d5.ViewHolder.CommonAdapter;
import com.cyvevio.d5.ViewHolder.ViewHolder;
import com.cyvevio.d5.utl.Checking;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.way.util.PreferenceUtils;
import com.way.util.T;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.ixritec.crowdfunding.R;
import net.ixritec.crowdfunding.activity.CrowdfundingMainActivity;
import net.ixritec.crowdfunding.activity.InvestActivity;
import net.ixritec.crowdfunding.bean.Project;
import net.ixritec.crowdfunding.core.UserCache;
import net.ixritec.crowdfunding.view.RadarChart01View;

import org.json.JSONObject;

public class MainFragment extends Fragment {
    /**
     * Created once in onCreateView and used by both network callbacks, which change mList in place
     * and then call notifyDataSetChanged so the ListView redraws.
     */
    private CommonAdapter mAdapter;

    private ListView mListView;
    /**
     * Backing list handed to the adapter by reference, so it must be mutated rather than
     * reassigned for the adapter to see new items.
     */
    private List<Project> mList;
    private EditText mEtSearch;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_main, null);
        mListView = (ListView) view.findViewById(R.id.fm_lv_showdata);
        mList = new ArrayList<>();
        mEtSearch = (EditText) view.findViewById(R.id.fm_et_search);
        // Runs on the keyboard action of the search field and starts a server-side search with the
        // field's current text.
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Blank input only shows a short prompt toast and sends no request.
                if (Checking.isNullorBlank(mEtSearch.getText().toString())) {
                    T.showShort(getActivity(), "请输入检索信息");
                } else {
                    search(mEtSearch.getText().toString());
                }
                // Returning false tells the framework the action was not consumed, so its default
                // handling still runs.
                return false;
            }
        });
        // 加载数据
        JSONObject json = new JSONObject();
        try {
            // The stored session string, or "" when none is saved, goes in the request body; a
            // failure while building the JSON is only printed, and the request is sent anyway.
            json.put("session", PreferenceUtils.getPrefString(getActivity(), "session", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request is asynchronous, and its callback calls notifyDataSetChanged on mAdapter,
        // which is assigned further down in this method.
        Ion.with(getActivity(), "https://api.example/project/list")
                .setStringBody(json.toString()).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        // A transport error, a JSON null body and a non-zero "code" all end with
                        // the same network-error toast and leave the list unchanged.
                        if (e != null) {
                            T.showShort(getActivity(), R.string.net_error);
                        } else if (jsonObject.isJsonNull()) {
                            T.showShort(getActivity(), R.string.net_error);
                        } else if (jsonObject.get("code").getAsInt() != 0) {
                            T.showShort(getActivity(), R.string.net_error);
                        } else {
                            // Each element of "result" is turned back into a JSON string and
                            // parsed by Project.fromJSONString, keeping the server's order.
                            JsonArray array = jsonObject.getAsJsonArray("result");
                            for (int i = 0; i < array.size(); i++) {
                                Project bean = new Project();
                                bean.fromJSONString(array.get(i).getAsJsonObject().toString());
                                mList.add(bean);
                            }
                            // Without this call the ListView would keep showing the old row count
                            // after mList grows.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

        // Assignment inside the call stores the adapter in mAdapter for the callbacks and also
        // attaches it to the list, with each row built from the a_main_item layout.
        mListView.setAdapter(mAdapter = new CommonAdapter<Project>(getActivity(), mList, R.layout.a_main_item) {
            // Called each time a row is bound to an item. Row views can be reused, so every
            // listener, text and child view is set again here for the current item.
            @Override
            public void convert(final ViewHolder helper, final Project item) {
                // 进入二级界面
                helper.getConvertView().findViewById(R.id.ami_iv_wow)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The id is turned into a string with + "", for example 42 becomes
                                // "42", because actionStart takes a string id.
                                CrowdfundingMainActivity.actionStart(getActivity(), item.getId() + "");
                            }
                        });
                // 进入投资界面
                helper.getConvertView().findViewById(R.id.ami_btn_invest)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The invest screen opens only for a logged-in user; otherwise a
                                // short toast is shown and nothing else happens.
                                if (!UserCache.isLogin(getActivity())) {
                                    T.showShort(getActivity(), "未登录");
                                } else {
                                    InvestActivity.actionStart(getActivity(), item.getId() + "");
                                }
                            }
                        });

                // 上拉按钮响应
                final ImageView mImage = (ImageView) helper.getConvertView().findViewById(
                        R.id.ami_iv_down);
                // Toggles the hidden panel ami_rl_gone, using its current visibility as the state:
                // if not visible, it slides in and the arrow becomes "up"; if visible, it slides
                // out and becomes GONE.
                mImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (helper.getConvertView().findViewById(R.id.ami_rl_gone).getVisibility() != View.VISIBLE) {
                            mImage.setImageResource(R.mipmap.icon_button_up);
                            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.push_top_in);
                            helper.getConvertView().findViewById(R.id.ami_rl_gone)
                                    .startAnimation(animation);
                            helper.getConvertView().findViewById(R.id.ami_rl_gone)
                                    .setVisibility(View.VISIBLE);
                        } else {
                            mImage.setImageResource(R.mipmap.icon_button_down);
                            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.push_top_out);
                            helper.getConvertView().findViewById(R.id.ami_rl_gone)
                                    .startAnimation(animation);
                            helper.getConvertView().findViewById(R.id.ami_rl_gone)
                                    .setVisibility(View.GONE);
                        }
                    }
                });

                // The texts are filled straight from the bean's getters, with no formatting or
                // null handling here.
                helper.setText(R.id.ami_tv_index, item.getAveragehot());
                helper.setText(R.id.ami_tv_actorname, item.getActor());
                helper.setText(R.id.ami_tv_name, item.getName());
                helper.setText(R.id.ami_tv_introduce, item.getDescription());
                helper.setImageByUrl(R.id.ami_iv_wow, "http://api.example/" + item.getImage());

                // 标签设置
                LinearLayout mLlTags = (LinearLayout) helper.getConvertView().findViewById(
                        R.id.ami_ll_tags);
                // Tags come as one comma-separated string; for example "a,b,c" gives three chips,
                // and an empty string gives a single empty chip because split returns one empty
                // element.
                String[] tags = item.getTags().split(",");
                Log.i("--aa----", item.getTags());
                int num = tags.length;
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                para.setMargins(0, 0, 20, 0);
                // Clears chips left from an earlier bind of a reused row before the new ones are
                // added.
                mLlTags.removeAllViews();
                // Every chip shares the same LayoutParams instance, which leaves a 20 px right
                // margin between chips.
                for (int t = 0; t < num; t++) {
                    TextView tag = (TextView) getActivity().getLayoutInflater().inflate(
                            R.layout.moudle_tag, null);
                    tag.setText(tags[t]);
                    tag.setLayoutParams(para);
                    mLlTags.addView(tag);
                }

                // 众筹状态
                if (item.getStatus() == 0) {
                    // Status 0 shows the "raising" string and 1 the "finish" string; any other
                    // value leaves the state text as it was.
                    helper.setText(R.id.ami_tv_state, getResources().getString(R.string.raising));
                } else if (item.getStatus() == 1) {
                    helper.setText(R.id.ami_tv_state, getResources().getString(R.string.finish));
                }

                RelativeLayout layout = (RelativeLayout) helper.getConvertView().findViewById(
                        R.id.ami_rl_radar);
                RadarChart01View radarChart;
                // 雷达图初始化
                LinkedList<Double> dataSeriesA = new LinkedList<>();
                // The five heat values go to the chart in the order star, topic, brand, praise,
                // ip, and each is converted with Double.valueOf.
                dataSeriesA.add(Double.valueOf(item.getStarhot()));
                dataSeriesA.add(Double.valueOf(item.getTopichot()));
                dataSeriesA.add(Double.valueOf(item.getBrandhot()));
                dataSeriesA.add(Double.valueOf(item.getPraisehot()));
                dataSeriesA.add(Double.valueOf(item.getIphot()));

                radarChart = (RadarChart01View) helper.getConvertView().findViewById(R.id.ami_chart);
                radarChart.setData(dataSeriesA);

                // The same five heat values are also shown as text beside the chart.
                helper.setText(R.id.ami_tv_showstarhot, item.getStarhot());
                helper.setText(R.id.ami_tv_showiphot, item.getIphot());
                helper.setText(R.id.ami_tv_showtopichot, item.getTopichot());
                helper.setText(R.id.ami_tv_showbrandhot, item.getBrandhot());
                helper.setText(R.id.ami_tv_showpraisehot, item.getPraisehot());
            }
        });
        // The network request above may still be pending when the view is returned; rows appear
        // once its callback fills mList.
        return view;
    }

    /**
     * 搜素接口
     */
    private void search(String name) {
        // Same request shape as the initial load, plus the search text under "name".
        JSONObject json = new JSONObject();
        try {
            json.put("session", PreferenceUtils.getPrefString(getActivity(), "session", ""));
            json.put("name", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posts to the search endpoint; the response is handled with the same checks as the list
        // load.
        Ion.with(getActivity(), "https://api.example/project/search")
                .setStringBody(json.toString()).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        if (e != null) {
                            T.showShort(getActivity(), R.string.net_error);
                        } else if (jsonObject.isJsonNull()) {
                            T.showShort(getActivity(), R.string.net_error);
                        } else if (jsonObject.get("code").getAsInt() != 0) {
                            T.showShort(getActivity(), R.string.net_error);
                        } else {
                            JsonArray array = jsonObject.getAsJsonArray("result");
                            // Clearing before adding makes the result replace the list, so a
                            // search with an empty "result" array leaves the list empty.
                            mList.clear();
                            for (int i = 0; i < array.size(); i++) {
                                Project bean = new Project();
                                bean.fromJSONString(array.get(i).getAsJsonObject().toString());
                                mList.add(bean);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
