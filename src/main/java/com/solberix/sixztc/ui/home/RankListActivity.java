/*
 * Shows a ranking list and the signed-in user's own rank, filled by two independent asynchronous
 * requests started from onCreate. setupViews must run first, since the callbacks append to mData
 * and update the adapter and text views it prepares. Each ranking page is added to the end of
 * mData, and mStart then takes the rank of the last entry received.
 */
package com.solberix.sixztc.ui.home;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solberix.sixztc.R;
import com.solberix.sixztc.adapter.HomeRateAdapter;
import com.solberix.sixztc.base.BaseActivity;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.entity.RankInfo;
import com.solberix.sixztc.entity.UserInfo;
import com.solberix.sixztc.entity.UserRank;
import com.solberix.sixztc.entity.ZTCHttpResponseInfo;
import com.solberix.sixztc.http.ApiService;
import com.solberix.sixztc.http.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RankListActivity extends BaseActivity {

    @BindView(R.id.ratelistview)
    public ListView mListView;

    @BindView(R.id.user_avator)
    public ImageView userImage;

    @BindView(R.id.user_name)
    public TextView txtUserName;

    @BindView(R.id.user_count)
    public TextView txtUserMatchCount;

    @BindView(R.id.user_point)
    public TextView txtUserPoint;

    @BindView(R.id.userrank)
    public TextView txtUserRank;

    /**
     * mData is handed to the adapter when it is created and is only ever appended to in the
     * ranking callback.
     */
    private HomeRateAdapter mAdapter;
    private List<RankInfo> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_fragment_rate);
        ButterKnife.bind(this);
        setupViews();
        setTitle("排行榜");
        // Both requests run at the same time, and their callbacks may arrive in either order.
        getRankList(mStart, mCount);
        getUserRank();
    }

    @Override
    public void setupViews() {
        super.setupViews();

        mData = new ArrayList<>();

        mAdapter = new HomeRateAdapter(this, mData);
        mListView.setAdapter(mAdapter);

        UserInfo userInfo = LocalDataHelper.getUserInfo(this);
        // With no stored user the name keeps the layout's text; the server values are filled
        // separately by getUserRank.
        if (userInfo != null) {
            txtUserName.setText(userInfo.getNickname());
        }

    }

    /**
     * Start position sent to getRankList; if a page's last entry has rank 100, mStart becomes 100.
     */
    public int mStart = 1;
    public int mCount = 100;

    /**
     * 获取列表 p: 起始位置 ps 每页显示多少个
     *
     * @param p
     * @param ps
     */
    private void getRankList(int p, int ps) {

        // On Android, Retrofit's enqueue runs the call in the background and delivers onResponse
        // and onFailure on the main thread, so the callbacks can touch views directly.
        ServiceGenerator.getInstance().createService(ApiService.class).getRankList(p, ps)
                .enqueue(new Callback<ZTCHttpResponseInfo<List<RankInfo>>>() {
                    @Override
                    public void onResponse(Call<ZTCHttpResponseInfo<List<RankInfo>>> call, Response<ZTCHttpResponseInfo<List<RankInfo>>> response) {
                        // body() is null for a non-2xx HTTP status, so the null check below also
                        // covers server errors.
                        ZTCHttpResponseInfo<List<RankInfo>> httpResponseInfo = response.body();
                        // Only code 200 changes the list. Other codes, answers without a body and
                        // network failures leave it unchanged.
                        if (httpResponseInfo != null && httpResponseInfo.getCode() == 200) {
                            List<RankInfo> list = httpResponseInfo.getInfo();

                            // A null or empty page leaves both mData and mStart unchanged.
                            if (list != null && list.size() > 0) {
                                mData.addAll(list);
                                mAdapter.notifyDataSetChanged();

                                //更新p 为当页中的最后一个的排名 或最后一位的名次
                                mStart = list.get(list.size() - 1).getRaking();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ZTCHttpResponseInfo<List<RankInfo>>> call, Throwable t) {

                    }
                });
    }

    /**
     * 获取用户排行情况
     */
    public void getUserRank() {

        ServiceGenerator.getInstance().createService(ApiService.class).getUserRank(LocalDataHelper.getSPValueByKey(this, "token"))
                .enqueue(new Callback<ZTCHttpResponseInfo<UserRank>>() {
                    @Override
                    public void onResponse(Call<ZTCHttpResponseInfo<UserRank>> call, Response<ZTCHttpResponseInfo<UserRank>> response) {
                        ZTCHttpResponseInfo<UserRank> responseInfo = response.body();
                        if (responseInfo != null && responseInfo.getCode() == 200) {
                            UserRank item = responseInfo.getInfo();
                            txtUserPoint.setText(String.valueOf(item.getPoint()));
                            // A rank of 7 shows as 第7名; %s formats the value whatever its numeric
                            // type.
                            txtUserRank.setText(String.format("第%s名", item.getRaking()));
                            txtUserMatchCount.setText(item.getTotal() + "");
                        }
                    }

                    @Override
                    public void onFailure(Call<ZTCHttpResponseInfo<UserRank>> call, Throwable t) {

                    }
                });
    }

}
