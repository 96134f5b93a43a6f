/*
 * Shows the lobby screen for one game before the player joins it. The chosen menu entry and help
 * address come from the intent, and every resume asks the server for the game's state. The reply
 * sets up the not-started, running or ended layout. While the game runs, the server's level list
 * fills a bottom dialog and sets mSelectLevel, which joinGame later sends. Tapping join first
 * restores the NIM login if needed, then checks permissions and the level before calling the
 * server and opening GamePairActivity. A ban length from each game-info reply drives a shared
 * countdown whose text joinGame shows on a 422 refusal, and a 607 reply asks for a finished
 * pairing and jumps straight into WebViewActivity.
 */
package com.solberix.sixztc.ui.game;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.iwgang.countdownview.CountdownView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity;
import com.solberix.sixztc.common.AppConfig;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.entity.AccountBasicInfo;
import com.solberix.sixztc.entity.DataEntity;
import com.solberix.sixztc.entity.GameInfo;
import com.solberix.sixztc.entity.GameLevel;
import com.solberix.sixztc.entity.GamePairEntity;
import com.solberix.sixztc.entity.HomeMenuModel;
import com.solberix.sixztc.entity.ZTCHttpResponseInfo;
import com.solberix.sixztc.http.ApiService;
import com.solberix.sixztc.http.ServiceGenerator;
import com.solberix.sixztc.ui.webview.NormalWebViewActivity;
import com.solberix.sixztc.ui.webview.WebViewActivity;
import com.solberix.sixztc.widget.BottomDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the EasyPermissions callbacks so that the permission request made in checkPermission
 * reports its result back to this screen.
 */
public class PreJoinGameActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    @BindView(R.id.gametitle)
    public TextView txtGameTitle;
    @BindView(R.id.gamesubtitle)
    public TextView txtGameSubTitle;
    @BindView(R.id.txthelp)
    public TextView txtHelp;
    @BindView(R.id.gametimecon)
    public LinearLayout gameTimeCon;
    @BindView(R.id.gametime)
    public CountdownView gameTime;
    @BindView(R.id.gametimedesc)
    public TextView gameTimeDesc;
    @BindView(R.id.gametitlecon)
    public LinearLayout gameTitleCon;
    @BindView(R.id.gamejoincon)
    public RelativeLayout gameJoinCon;
    @BindView(R.id.gamenostartdesc)
    public TextView gameNoStartDesc;
    @BindView(R.id.gamedes)
    public TextView gameDesc;
    @BindView(R.id.btnjoin)
    public Button btnJoin;
    @BindView(R.id.bgselectlevel)
    public RelativeLayout bgSelectLevel;
    @BindView(R.id.btnselectlevel)
    public Button btnSelectLevel;
    @BindView(R.id.txtarrow)
    public TextView txtArrow;

    /**
     * Raw JSON of the selected menu entry, kept as received so it can be passed on unchanged to
     * GamePairActivity and WebViewActivity.
     */
    private String strSelectMenu = "";
    private HomeMenuModel selectMenu;
    private String strHelpUrl = "";
    /**
     * Current ban text written by the ban countdown. It is empty when no ban is counting, and in
     * that case joinGame falls back to a fixed message.
     */
    private String strBanMsg = "";
    private CountDownTimer mBanTimer;

    /**
     * Created once in setupViews; getGameInfo later replaces its data, and the item listener reads
     * positions from mListLevelData, so both must be given the same list.
     */
    BottomDialog mLevelDialog;
    List<DataEntity> mListLevelData;
    /**
     * Level id sent by joinGame. "-1" means nothing is chosen and blocks joining, and "0" is used
     * when the server lists no levels.
     */
    String mSelectLevel = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_prejoin);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        strSelectMenu = intent.getStringExtra("selectmenu");
        Gson gson = new Gson();
        // The menu entry arrives as JSON and is rebuilt here; its code is the key for the server
        // calls and for the one-time help record.
        selectMenu = gson.fromJson(strSelectMenu, HomeMenuModel.class);
        strHelpUrl = intent.getStringExtra("helpurl");
        // A missing help extra becomes an empty string so that the later string checks never see
        // null.
        if (null == strHelpUrl) {
            strHelpUrl = "";
        }
        // setupViews runs only after selectMenu is parsed, because it reads the menu title for the
        // header.
        setupViews();
        if (null != selectMenu && !TextUtils.isEmpty(selectMenu.getMenutitle())) {
            setTitle(selectMenu.getMenutitle());
        }
        if (strHelpUrl.equalsIgnoreCase("")) {
            txtHelp.setVisibility(View.INVISIBLE);
        } else {
            //当前影响使用过SharePreferecnce存储特定信息，并以对应的游戏code作为key值，然后以其code作为value值来保存不需要频繁弹出的公告，
            // 即在允许用户显示的“公告”特点在于，每个新增的游戏都需要打开该界面并弹出一次公告
            String ssValue =  LocalDataHelper.getSPValueByKey(this,selectMenu.getCode());
            // An empty stored value means this game code has not been recorded on this device, so
            // the help page opens once. The code is then saved under itself so later visits skip
            // it: a first visit to game X stores X under key X.
            if("".equalsIgnoreCase(ssValue)){
                LocalDataHelper.saveSPInfo(this,selectMenu.getCode(),selectMenu.getCode());
                gotoHelp(strHelpUrl);
            }

            // The help link stays visible in both cases so the page can be reopened by hand.
            txtHelp.setVisibility(View.VISIBLE);
        }
    }

    private void gotoHelp(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {// web
            Intent intent = new Intent(this, NormalWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "帮助");
            startActivity(intent);
        } else {
            String strHelpUrlFull = "file:///" + AppConfig.getFullLocalPath("/game/") + url;
            Intent intent = new Intent(this, NormalWebViewActivity.class);
            intent.putExtra("url", strHelpUrlFull);
            intent.putExtra("title", "帮助");
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // Fetching here rather than only in onCreate refreshes the game state each time the screen
        // returns to the front, for example after the help page closes.
        super.onResume();
        //初始化游戏信息
        getGameInfo();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        if (null != selectMenu && selectMenu.getMenutitle() != null)
            txtGameTitle.setText("_ " + selectMenu.getMenutitle() + " _");
        txtHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHelp(strHelpUrl);
            }
        });
        // When the countdown reaches zero the state is fetched again. This moves the screen from
        // not started to running, or from running to ended, as the server reports.
        gameTime.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                getGameInfo();
            }
        });
        btnSelectLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the show while the dialog fragment is already attached, so a quick second
                // tap does not add it twice.
                if (!mLevelDialog.isAdded()) {
                    mLevelDialog.show(getFragmentManager(), "selectLevel");
                }
            }
        });
        // 选择难度
        mListLevelData = new ArrayList<>();
        // The dialog starts with an empty list; getGameInfo builds the real list when the game is
        // running and hands it over with setData.
        mLevelDialog = BottomDialog.newInstance();
        mLevelDialog.setTitle("请选择难度");
        mLevelDialog.setData(mListLevelData);
        mLevelDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataEntity data = mListLevelData.get(position);
                // Entries with status -1 are levels above the user's level. Tapping one does
                // nothing and the dialog stays open.
                if (data.getStatus() == -1) {
                    return;
                }
                // The id is stored in mSelectLevel, which joinGame sends, and also as the button
                // tag.
                mSelectLevel = data.getId();
                btnSelectLevel.setText(data.getName());
                btnSelectLevel.setTag(data.getId());
                mLevelDialog.dismiss();
            }
        });
    }

    public void banCount(int time){
        // time is in seconds. A value of 60 becomes 60000 ms, ticking once per second. The message
        // is only rewritten while the base dialog is showing. A new fetch replaces the running
        // countdown.
        if (mBanTimer != null) {
            mBanTimer.cancel();
        }
        mBanTimer = new CountDownTimer(time * 1000,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59999 ms left shows as 59 seconds.
                String banTime = String.valueOf((int)(millisUntilFinished / 1000));
                strBanMsg = "因违规退出，当前账号禁言一分钟。\n\n剩于时间："+banTime+"秒";
                // dialog is the inherited alert. Only its text is updated here, so the countdown
                // never opens an alert by itself.
                if (dialog != null && dialog.isShowing()){
                    dialog.setMessage(strBanMsg);
                }

            }

            @Override
            public void onFinish() {
                // Clearing the text makes joinGame use its fixed ban message for any later 422
                // reply.
                strBanMsg = "";
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * Called when getGameInfo receives code 607. Only a 200 reply whose entity has commtest 0
     * opens the live match in WebViewActivity; it passes the pairing entity as JSON together with
     * the original menu JSON. Other codes and other commtest values leave the screen as it is. A
     * missing body or a network failure shows an alert that closes this screen when dismissed.
     */
    public void getGamePairResult() {
        ApiService request = ServiceGenerator.getInstance().createService(ApiService.class);
        String strAuthToken = LocalDataHelper.getSPValueByKey(this, "token");
        Call<ZTCHttpResponseInfo<GamePairEntity>> call = request.getGamePairResult(strAuthToken);
        call.enqueue(new Callback<ZTCHttpResponseInfo<GamePairEntity>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<GamePairEntity>> call, Response<ZTCHttpResponseInfo<GamePairEntity>> response) {
                ZTCHttpResponseInfo<GamePairEntity> listRet = response.body();
                if (null == listRet) {
                    showAlertTips("提示", "服务器异常，请稍后再试", true, new AlertTipsCallBack() {
                        @Override
                        public void dissmissCallBack() {
                            finish();
                        }
                    });
                    return;
                }
                if (listRet.getCode() == 200) {
                    //配对已完成，直接进入实时对战
                    GamePairEntity entity = listRet.getInfo();
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(entity);
                    if (entity.getCommtest() == 0) {
                        //进入实时对战
                        Intent intent = new Intent(PreJoinGameActivity.this, WebViewActivity.class);
                        intent.putExtra("info", jsonStr);
                        intent.putExtra("msg", "正在进入游戏...");
                        intent.putExtra("selectmenu", strSelectMenu);
                        startActivity(intent);
                        // Finishing removes this lobby from the back stack, so Back from the match
                        // does not land here.
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<GamePairEntity>> call, Throwable t) {
                showAlertTips("提示", "服务器异常，请稍后再试", true, new AlertTipsCallBack() {
                    @Override
                    public void dissmissCallBack() {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Returns without a request when the menu has no code, because the lowercased code names the
     * game in the call. The reply code picks the branch: 200 redraws the screen from GameInfo, 607
     * hands over to getGamePairResult, and 606 shows the server's message and closes the screen on
     * dismiss. A null body or any other code changes nothing.
     */
    public void getGameInfo() {
        if (TextUtils.isEmpty(selectMenu.getCode()))
            return;

        ApiService request = ServiceGenerator.getInstance().createService(ApiService.class);
        String strAuthToken = LocalDataHelper.getSPValueByKey(this, "token");
        Call<ZTCHttpResponseInfo<JsonObject>> call = request.getGameInfo(strAuthToken, selectMenu.getCode().toLowerCase());
        call.enqueue(new Callback<ZTCHttpResponseInfo<JsonObject>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<JsonObject>> call, Response<ZTCHttpResponseInfo<JsonObject>> response) {
                ZTCHttpResponseInfo<JsonObject> listRet = response.body();
                if (null == listRet) {
                    return;
                }

                GameInfo mGameInfo = null;
                if (listRet != null && listRet.getCode() == 200) {
                    JsonObject info = listRet.getInfo();
                    Gson gson = new Gson();
                    mGameInfo = gson.fromJson(info, GameInfo.class);
                    // Every 200 reply restarts the ban countdown with the server's current ban
                    // seconds, so strBanMsg follows the latest value.
                    banCount(mGameInfo.getBan());
                    Log.i("gameinfo=======",mGameInfo.toString());
                    // 1 尚未开始，2 进行中，其余按已结束处理
                    int status = mGameInfo.getStatus();
                    if (status == 1) {
                        btnSelectLevel.setVisibility(View.INVISIBLE);
                        bgSelectLevel.setVisibility(View.INVISIBLE);

                        btnJoin.setText("敬请期待");
                        btnJoin.setEnabled(false);
                        btnJoin.setBackgroundResource(R.drawable.buttonshape_disable);
                        txtGameSubTitle.setText("尚未开始");
                        txtGameSubTitle.setTextColor(getResources().getColor(R.color.colorGray));
                        gameTimeDesc.setText("距离开始时间：");
                        gameTitleCon.setBackgroundResource(R.mipmap.bg_game_prejoin_gamename_disable);

                        gameJoinCon.setVisibility(View.VISIBLE);
                        gameTimeCon.setVisibility(View.VISIBLE);
                        gameNoStartDesc.setVisibility(View.GONE);
                        gameDesc.setText("");
                        try {
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            // Both times come from the server, with the T separator replaced to
                            // match the pattern, so the countdown does not depend on the device
                            // clock. If the start is 30 seconds after systime, l is 30000 ms. A
                            // parse error is only logged and leaves the countdown as it was.
                            String startTime = mGameInfo.getStart().replace("T", " ");
                            Date dGameStart = df.parse(startTime);
                            String nowTime = mGameInfo.getSystime().replace("T", " ");
                            Date dCurrent = df.parse(nowTime);
                            long l = (dGameStart.getTime() - dCurrent.getTime());
                            gameTime.start(l);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else if (status == 2) {
                        // Running state: join is enabled, and the countdown targets the end time,
                        // worked out the same way as end minus systime.
                        btnJoin.setText("进入游戏");
                        btnJoin.setEnabled(true);
                        btnJoin.setBackgroundResource(R.drawable.buttonshape);
                        txtGameSubTitle.setText("正在进行中");
                        txtGameSubTitle.setTextColor(getResources().getColor(R.color.colorMainHeader));
                        gameTimeDesc.setText("距离结束时间：");
                        gameTitleCon.setBackgroundResource(R.mipmap.bg_game_prejoin_gamename_normal);

                        bgSelectLevel.setVisibility(View.VISIBLE);
                        gameJoinCon.setVisibility(View.VISIBLE);
                        gameTimeCon.setVisibility(View.VISIBLE);
                        gameNoStartDesc.setVisibility(View.GONE);
                        gameDesc.setText("正在进行中 快来参与吧!");
                        try {
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            String endTime = mGameInfo.getEnd().replace("T", " ");
                            Date dGameEnd = df.parse(endTime);
                            String nowTime = mGameInfo.getSystime().replace("T", " ");
                            Date dCurrent = df.parse(nowTime);
                            long l = (dGameEnd.getTime() - dCurrent.getTime());
                            gameTime.start(l);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        //初始化级别列表
                        mListLevelData = new ArrayList<>();
                        // A fresh list is built on each fetch, so entries from an earlier reply do
                        // not pile up in the dialog.
                        int userlevel = mGameInfo.getUserlevel();
                        List<GameLevel> mLevelData = mGameInfo.getLevels();
                        GameLevel useLevel = null;
                        // With no level list, level "0" is sent and the selector is hidden, so the
                        // level check in onJoinButtonClick never blocks joining.
                        if (null == mLevelData || mLevelData.size() == 0) {
                            //未获取到级别信息
                            btnSelectLevel.setEnabled(false);
                            btnSelectLevel.setText("无更高级别");
                            mSelectLevel = "0";
                            btnSelectLevel.setTag(mSelectLevel);
                            bgSelectLevel.setBackground(null);
                            txtArrow.setVisibility(View.INVISIBLE);
                            btnSelectLevel.setTextColor(getResources().getColor(R.color.colorGray));
                            btnSelectLevel.setVisibility(View.INVISIBLE);
                        } else {
                            btnSelectLevel.setVisibility(View.VISIBLE);
                            // A single level is shown as fixed text and selected whether or not
                            // the user has reached it. Its list entry still gets status -1 when
                            // the user's level is lower.
                            if (mLevelData.size() == 1){//只有一个级别的时候，不管怎样都要直接显示，并且不可点
                                GameLevel selectLevel = mLevelData.get(0);
                                btnSelectLevel.setEnabled(false);
                                btnSelectLevel.setText(selectLevel.getName());
                                mSelectLevel = "" + selectLevel.getLevel();
                                btnSelectLevel.setTextColor(getResources().getColor(R.color.colorBlack));
                                btnSelectLevel.setTag(mSelectLevel);
                                txtArrow.setVisibility(View.INVISIBLE);
                                bgSelectLevel.setBackground(null);
                                btnSelectLevel.setTextSize(20);
                                GradientDrawable mDrawable = (GradientDrawable)bgSelectLevel.getBackground();
                                if (mDrawable != null) {
                                    mDrawable.setStroke(0,getResources().getColor(R.color.colorMainHeader));
                                    mDrawable.setColor(Color.TRANSPARENT);
                                }
                                DataEntity entity = new DataEntity();
                                entity.setId("" + selectLevel.getLevel());
                                entity.setName(selectLevel.getName());
                                // Status 0 marks a level at or below the user's level and -1 one
                                // above it; only status 0 entries can be picked in the dialog.
                                if (mGameInfo.getUserlevel() >= selectLevel.getLevel()) {
                                    entity.setStatus(0);
                                } else {
                                    entity.setStatus(-1);
                                }
                                mListLevelData.add(entity);
                                mLevelDialog.setData(mListLevelData);
                            }else {
                                //循环整理数据，存到mListLevelData供弹窗使用
                                for (int i = 0; i < mLevelData.size(); i++) {
                                    GameLevel iLevelData = mLevelData.get(i);
                                    DataEntity entity = new DataEntity();
                                    entity.setId("" + iLevelData.getLevel());
                                    entity.setName(iLevelData.getName());
                                    if (mGameInfo.getUserlevel() >= iLevelData.getLevel()) {
                                        entity.setStatus(0);
                                    } else {
                                        entity.setStatus(-1);
                                    }
                                    mListLevelData.add(entity);

                                    // useLevel ends up as the last entry, in list order, that the
                                    // user qualifies for. With levels 1, 2, 3 and user level 2,
                                    // level 2 is chosen. If none qualify, mSelectLevel keeps its
                                    // earlier value, which is "-1" on a first load.
                                    if (userlevel >= iLevelData.getLevel()) {
                                        useLevel = iLevelData;
                                    }
                                }
                                mLevelDialog.setData(mListLevelData);
                                if (null != useLevel) {
                                    mSelectLevel = String.valueOf(useLevel.getLevel());
                                    btnSelectLevel.setEnabled(true);
                                    btnSelectLevel.setText(useLevel.getName());
                                    btnSelectLevel.setTag(mSelectLevel);
                                    GradientDrawable mDrawable = (GradientDrawable)bgSelectLevel.getBackground();
                                    if (mDrawable != null) {
                                        // A qualifying level leaves the selector enabled, with a
                                        // 2-pixel border in the header colour and a transparent
                                        // fill.
                                        mDrawable.setStroke(2,getResources().getColor(R.color.colorMainHeader));
                                        mDrawable.setColor(Color.TRANSPARENT);
                                    }
                                }
                            }

                        }

                    } else {
                        // Any status other than 1 or 2 counts as ended. The join and countdown
                        // areas are removed with GONE and gameNoStartDesc is shown instead.
                        txtGameSubTitle.setText("已经结束");
                        txtGameSubTitle.setTextColor(getResources().getColor(R.color.colorGray));

                        gameTitleCon.setBackgroundResource(R.mipmap.bg_game_prejoin_gamename_disable);

                        gameJoinCon.setVisibility(View.GONE);
                        gameTimeCon.setVisibility(View.GONE);
                        gameNoStartDesc.setVisibility(View.VISIBLE);
                        gameDesc.setText("");
                    }

                } else if(listRet != null && listRet.getCode() == 607){
                    //获取配对结果
                    getGamePairResult();
                }else if (listRet != null && listRet.getCode() == 606){
                    // For 606 the info object carries the text under "message", and dismissing the
                    // alert closes the screen.
                    String str_info = listRet.getInfo().get("message").getAsString();
                    showAlertTips("提示", str_info, true, new AlertTipsCallBack() {
                        @Override
                        public void dissmissCallBack() {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<JsonObject>> call, Throwable t) {
                // A network failure hides the join area as in the ended state but labels the game
                // not started. The next resume fetches again.
                txtGameSubTitle.setText("尚未开始");
                txtGameSubTitle.setTextColor(getResources().getColor(R.color.colorGray));

                gameTitleCon.setBackgroundResource(R.mipmap.bg_game_prejoin_gamename_disable);

                gameJoinCon.setVisibility(View.GONE);
                gameTimeCon.setVisibility(View.GONE);
                gameNoStartDesc.setVisibility(View.VISIBLE);
                gameDesc.setText("");
            }
        });
    }

    @OnClick({R.id.btnjoin})
    public void onJoinButtonClick(Button button) {
        // After a successful relogin this runs again, so the permission and difficulty checks of
        // the other branch apply to it too.
        if (NIMClient.getStatus().shouldReLogin()) {
            // A dropped NIM session is restored first, and the login callback then calls this
            // method again.
            doWY_Login(button);
        } else {
            //进入游戏
            if (!checkPermission())
                return;

            // mSelectLevel is still "-1" when no fetch has set a level, for example when every
            // listed level is above the user's.
            if ("-1".equalsIgnoreCase(mSelectLevel) ) {
                showAlertTips("提示", "请选择难度等级", true);
                return;
            }

            joinGame(button);
        }
    }

    /**
     * Shows loading and disables the button until the reply arrives, so a second tap cannot send a
     * second join. On 200 it opens GamePairActivity with the menu JSON, the level and, when
     * present, the server info as a tips string, while this screen stays open. 422 shows the live
     * ban text or a fixed fallback, 601 and 500 show toasts, and other codes show nothing.
     */
    public void joinGame(Button button) {
        showLoading();
        button.setEnabled(false);
        ApiService request = ServiceGenerator.getInstance().createService(ApiService.class);
        String strAuthToken = LocalDataHelper.getSPValueByKey(this, "token");
        Call<ZTCHttpResponseInfo<JsonObject>> call = request.joinGame(strAuthToken,
                selectMenu.getCode().toLowerCase(), mSelectLevel);
        call.enqueue(new Callback<ZTCHttpResponseInfo<JsonObject>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<JsonObject>> call, Response<ZTCHttpResponseInfo<JsonObject>> response) {
                ZTCHttpResponseInfo<JsonObject> listRet = response.body();
                dismissLoading();
                if (null == listRet) {
                    showToast("服务器开小差，请稍候重试");
                    return;
                }
                if (listRet.getCode() == 200) {
                    Intent intent = new Intent(PreJoinGameActivity.this, GamePairActivity.class);
                    intent.putExtra("selectmenu", strSelectMenu);
                    intent.putExtra("gameLevel",mSelectLevel);
                    JsonObject jInfo = listRet.getInfo();
                    if(null != jInfo ) {
                        // The info object travels as its JSON string, since the intent carries it
                        // as a plain extra.
                        intent.putExtra("tips", jInfo.toString());
                    }
                    startActivity(intent);
                } else if(listRet.getCode() == 422){
                    if(strBanMsg.isEmpty()){
                        strBanMsg = "因违规退出，当前账号禁言一分钟。";
                    }
                    showAlertTips("提示", strBanMsg, false);
                } else if(listRet.getCode() == 601){
                    showToast("游戏未开放!");
                }else if(listRet.getCode() == 500){
                    showToast("服务器开小差，请稍候重试");
                }
                // The button is enabled again after any reply with a body, whatever its code.
                button.setEnabled(true);
            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<JsonObject>> call, Throwable t) {
                // On a network failure the button and loading state are reset without a message.
                button.setEnabled(true);
                dismissLoading();
            }
        });

    }

    /**
     * Disables the button during the login. Without stored account info it enables the button
     * again and does nothing. The stored NIM account id and token form the login. On success the
     * button is enabled and onJoinButtonClick runs again; a failure or an exception only shows a
     * network toast.
     */
    public void doWY_Login(Button button) {
        button.setEnabled(false);
        // 网易云登录
        AccountBasicInfo mAccountBasicInfo = LocalDataHelper.getAccountInfo(this);
        if (null == mAccountBasicInfo) {
            button.setEnabled(true);
            return;
        }
        String account = mAccountBasicInfo.getWy_acc_id();
        String token = mAccountBasicInfo.getWy_token();

        LoginInfo info = new LoginInfo(account, token);

        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        // 加入游戏
                        button.setEnabled(true);
                        onJoinButtonClick(button);
                    }

                    @Override
                    public void onFailed(int code) {
                        showToast("您当前的网络状况不佳，请稍后再试");
                        button.setEnabled(true);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        showToast("您当前的网络状况不佳，请稍后再试");
                        button.setEnabled(true);
                    }
                };
        NIMClient.getService(AuthService.class).login(info).setCallback(callback);
    }


    /**
     * Returns true at once below Android 6.0, where permissions are granted at install. Otherwise
     * it collects the missing microphone and phone-state permissions, requests only those with
     * code 100, and returns false. onPermissionsGranted is empty, so the join does not resume
     * after a grant and the user taps join again.
     */
    public boolean checkPermission() {
        String[] perms = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE
        };
        //检查权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true; //6.0才用动态权限
        }

        List<String> needGrants = new ArrayList<>();
        for (String per : perms) {
            if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                needGrants.add(per);
            }
        }

        if (needGrants.size() > 0) {
            // Only the permissions not yet granted are requested, so a partly granted set asks
            // just for the rest.
            String[] needPers = needGrants.toArray(new String[needGrants.size()]);
            //申请权限
            EasyPermissions.requestPermissions(this, "游戏中需要用到麦克风录音权限，请同意授权", 100, needPers);

            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancelling the ban timer stops further ticks from touching the dialog after the screen
        // is gone.
        if (mBanTimer != null) {
            mBanTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Code 100 is the one used by the request in checkPermission, so only that denial shows
        // the settings hint.
        if (requestCode == 100) {
            showAlertTips("您有部分系统权限未授权，请去应用设置里面授权!", "", true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
