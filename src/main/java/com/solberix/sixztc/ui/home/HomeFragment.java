/*
 * Builds the home screen from a banner, a game list with a header row, a three-column menu grid
 * and an account tab, and turns a tap on any of them into a HomeMenuModel for onItemClick.
 * onCreateView inflates and binds the layout, then setupViews attaches adapters over this
 * fragment's lists and installs the click and scroll listeners. Every route ends in onItemClick,
 * which shows the host activity's update prompt instead while isCheckedUpdate is set.
 */
package com.solberix.sixztc.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solberix.sixztc.R;
import com.solberix.sixztc.adapter.HomeGameAdapter;
import com.solberix.sixztc.adapter.HomeMyAdapter;
import com.solberix.sixztc.entity.GameList;
import com.solberix.sixztc.entity.HomeMenuModel;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends Fragment {

    /**
     * One instance per process; newInstance returns it, so every caller shares the same fields and
     * lists.
     */
    private static HomeFragment fragment = new HomeFragment();

    public static HomeFragment newInstance() {
        return fragment;
    }

    @BindView(R.id.banner)
    public Banner banner;

    @BindView(R.id.gamelist)
    public ListView listView;

    @BindView(R.id.tab_my_img)
    public ImageView rightTabImg;

    @BindView(R.id.tab_my_title)
    public TextView rightTabTitle;

    @BindView(R.id.tab_my_newpoint)
    public View tab_my_newpoint;

    @BindView(R.id.imgarrow)
    public ImageView imgArrow;

    @BindView(R.id.gridview)
    public GridViewWithHeaderAndFooter mGridView;

    HomeGameAdapter mAdapter;
    HomeMyAdapter mMenuAdapter;

    /**
     * banner列表
     */
    List<HomeMenuModel> listBanner = new ArrayList<>();

    /**
     * Each GameList is one list row after the header, so list position n maps to index n - 1 here.
     */
    List<GameList> listGame = new ArrayList<>();
    List<HomeMenuModel> listMenu = new ArrayList<>();
    HomeMenuModel myModel;
    private Unbinder unbinder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_newhome, container, false);
        // Binding must come before setupViews, which dereferences the bound views; the Unbinder is
        // kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        setupViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared instance outlives its activity: the views and the adapters holding the
        // activity go with the view.
        unbinder.unbind();
        mAdapter = null;
        mMenuAdapter = null;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setupViews() {
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                onItemClick(listBanner.get(position));
            }
        });

        mAdapter = new HomeGameAdapter(getActivity(), listGame, R.layout.activity_newhome_gameitem);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                if(position==0||listGame.size()==0) return;
                // Tapping position 3 reads listGame.get(2); only a game whose data holds exactly
                // one entry opens on tap, and other games do nothing here.
                GameList gameList = listGame.get(position - 1);
                if (gameList.getData().size() == 1) {
                    //直接进入房间
                    HomeFragment.this.onItemClick(gameList.getData().get(0));
                }
            }
        });

        mMenuAdapter = new HomeMyAdapter(getActivity(), listMenu, R.layout.home_fragment_my_griditem);

        // The grid has no header, so a grid position equals its index in listMenu.
        mGridView.setNumColumns(3);
        mGridView.setAdapter(mMenuAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeFragment.this.onItemClick(listMenu.get(position));
            }
        });

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.activity_newhome_gamelist_header, null);
        // Adding this header is what shifts list positions by one, as the item click handler above
        // assumes.
        listView.addHeaderView(header);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.e("当前滚动", "当前第一个：" + firstVisibleItem + ",可见总数：" + visibleItemCount + ",总数：" + totalItemCount);
                // The arrow hides only once the last row is on screen: first 3, visible 5, total 8
                // hides it, while total 9 shows it. totalItemCount includes the header, and the >
                // 0 check keeps the arrow shown while nothing is laid out.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    imgArrow.setVisibility(View.INVISIBLE);
                } else {
                    imgArrow.setVisibility(View.VISIBLE);
                }
            }
        });

    }


    @OnClick(R.id.myacountcon)
    public void onTabClick(View view) {
        onItemClick(myModel);
    }

    public void onItemClick(HomeMenuModel model) {
        // When the fragment is detached getActivity returns null and the else branch runs; the
        // cast throws ClassCastException if the host is not a MainV2Activity.
        MainV2Activity activity = (MainV2Activity) getActivity();
        // While isCheckedUpdate is set, every tap shows the update prompt and the model is not
        // opened.
        if (activity != null && activity.isCheckedUpdate) {
            activity.showUpdateConfirm();
        } else {
            MainV2Activity.onItemClick(getActivity(), model);
        }
    }

}
