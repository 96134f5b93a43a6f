/*
 * Hosts the main screen: a two-tab layout that switches between a home fragment and a "my"
 * fragment, shows the header only on the second tab, and exits on a double back press. On start it
 * may open registration, warns when offline, asks the server whether game data need updating, and
 * logs into the NIM instant-messaging service. Each resume re-fetches the user's menus, fills the
 * home fragment's shared lists, and calls reloadData to refresh the views. Game data flow from
 * checkPermission or checkUpdate to unZipLocal on a worker thread, then to checkRemoteUpdate,
 * whose parser either offers an app update or calls checkUpdateData to delete delisted game
 * folders and queue newer games for download. The queueTarget listener unpacks each finished
 * archive into localHm, advances hasDownCount and errorDownCount, and posts to handler so the
 * progress dialog changes on the UI thread.
 */
package com.solberix.sixztc.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.solberix.sixztc.R;
import com.solberix.sixztc.adapter.GlideImageLoader;
import com.solberix.sixztc.base.BaseActivity;
import com.solberix.sixztc.common.AppConfig;
import com.solberix.sixztc.common.FileUtils;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.common.ZipUtils;
import com.solberix.sixztc.entity.AccountBasicInfo;
import com.solberix.sixztc.entity.GameList;
import com.solberix.sixztc.entity.GameUpdateEntity;
import com.solberix.sixztc.entity.HomeDataEntity;
import com.solberix.sixztc.entity.HomeMenuModel;
import com.solberix.sixztc.entity.TabEntity;
import com.solberix.sixztc.entity.ZTCHttpResponseInfo;
import com.solberix.sixztc.http.ApiService;
import com.solberix.sixztc.http.HttpHelper;
import com.solberix.sixztc.http.ServiceGenerator;
import com.solberix.sixztc.http.UpdateGameService;
import com.solberix.sixztc.ui.game.PreJoinGameActivity;
import com.solberix.sixztc.ui.my.RegisterActivity;
import com.solberix.sixztc.ui.webview.NormalWebViewActivity;
import com.solberix.sixztc.ui.webview.WebViewActivity;
import com.solberix.sixztc.widget.NoticeDialogV2;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.Update;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the EasyPermissions callbacks so permission results come back here; request code 101
 * is used for storage and 100 for microphone and phone state.
 */
public class MainV2Activity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    @BindView(R.id.header)
    public View header;

    /**
     * Holds the time of the last back press that showed the exit hint; starting at 0 makes the
     * first press always show the hint, because the gap is far above 2000 ms.
     */
    private long clickTime = 0; // 记录第一次点击的时间
    /**
     * Progress text shared by two parts: the download listener rewrites it, and handler copies it
     * into the dialog when a message has arg1 0.
     */
    private String updateGameInfo = "";
    /**
     * 1-based index of the archive being handled, so the first progress text reads "(1/n)";
     * completed and error raise it but never past downList.size(), so equality with the size marks
     * the last archive.
     */
    private int hasDownCount = 1; //记录已下载个数
    /**
     * Counts failed downloads and archives that would not unpack; a nonzero count when the last
     * archive finishes shows an alert that finishes the activity.
     */
    private int errorDownCount = 0; //记录下载失败个数
    /**
     * Filled by checkUpdateData with games that are new or newer on the server; its size is the n
     * in the "(i/n)" progress text.
     */
    private List<GameUpdateEntity> downList = new ArrayList<>();//需要更新的游戏
    /**
     * Installed games keyed by game code, loaded through LocalDataHelper; null when nothing is
     * stored, created on demand in completed, and its values are written back as the saved game
     * list.
     */
    private HashMap<String, GameUpdateEntity> localHm = null;//本地游戏列表

    @BindView(R.id.tl_3)
    public CommonTabLayout homeTab;
    /**
     * The icon arrays and tabTitle are matched by index in setupViews, so all three must keep the
     * same length; index 0 is the home tab and index 1 the "my" tab.
     */
    private int[] tabUnSelectIcon = {R.mipmap.ic_home_tab_main, R.mipmap.ic_home_tab_my};
    private int[] tabSelectIcon = {R.mipmap.ic_home_tab_main_s, R.mipmap.ic_home_tab_my_s};
    private String[] tabTitle = {"首页", "我的"};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Fragment order must match the tab order, because setTabData shows the fragment at the
     * selected tab's index.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Set to the latest result reported to onCreate's listener and reset to false by checkUpdate.
     */
    public boolean isCheckedUpdate = false;
    /**
     * myModel is the "my" page entry taken from the menu group with loc 4; mNotice is the notice
     * entry from loc 5.
     */
    HomeMenuModel myModel,mLicence,mNotice;
    /**
     * The notice dialog currently shown, kept so getUserMenus can dismiss it before showing a
     * newer one.
     */
    NoticeDialogV2.Builder alertNoticeBuilder;
    NoticeDialogV2 alertNotice;

    /**
     * Receives the outcome of checkNeedUpdate; every call in that method passes true, so a
     * listener sees either no call or one or more true results.
     */
    public interface CheckNeedUpdateListener {
        void onCheckResult(boolean isNeedUpdate);
    }

    CheckNeedUpdateListener mCheckUpdateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before ButterKnife.bind so the bound views exist, and binding
        // must come before setupViews, which uses homeTab and btnBack.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_v2);
        ButterKnife.bind(this);
        setupViews();
        setTitle("66职通车");
        // The header starts hidden because the home tab, index 0, is selected first; the tab
        // listener shows it only for the "my" tab.
        header.setVisibility(View.GONE);
        // A launch with the "goregister" extra set to true opens registration on top of this
        // screen, with isRegister set.
        if (getIntent().getBooleanExtra("goregister", false)) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("isRegister", true);
            startActivity(intent);
        }

        // The offline warning does not stop the update check and the login below; both still run.
        if (!HttpHelper.isNetworkConnected(this)) {
            showAlertTips("提示", "网络未连接，请先连接网络!", true);
        }

        // The listener keeps only the latest result in isCheckedUpdate.
        checkNeedUpdate(new CheckNeedUpdateListener() {
            @Override
            public void onCheckResult(boolean isNeedUpdate) {
                isCheckedUpdate = isNeedUpdate;
            }
        });
        doWY_Login();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so banners, menus, the notice and the message dot follow the
        // server after returning from another screen.
        getUserMenus();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // The back button from BaseActivity is hidden because this is the root screen.
        btnBack.setVisibility(View.INVISIBLE);
        // Builds one tab entry per title from the parallel arrays at the same index.
        for (int i = 0; i < tabTitle.length; i++) {
            mTabEntities.add(new TabEntity(tabTitle[i], tabSelectIcon[i],
                    tabUnSelectIcon[i]));
        }

        fragments.add(HomeFragment.newInstance());
        fragments.add(MyFragment.newInstance());

        // Fragments are swapped inside R.id.container as tabs change.
        homeTab.setTabData(mTabEntities, this, R.id.container, fragments);
        //显示Msg消息
        homeTab.showDot(1);
        // Tab 0 hides the header; tab 1 shows it with a title and, when the menus supplied a "my"
        // entry, loads that entry's page into MyFragment.
        homeTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (position == 0) {
                    setTitle("");
                    header.setVisibility(View.GONE);
                } else {
                    header.setVisibility(View.VISIBLE);
                    setTitle("个人详情");
                    if(myModel != null){
                        String deftargeturl;
                        if(!myModel.getTargeturl().startsWith("http://") && !myModel.getTargeturl().startsWith("https://")){
                            deftargeturl = "file:///" + AppConfig.getFullLocalPath("/game/") + myModel.getTargeturl();
                        }else{
                            deftargeturl = myModel.getTargeturl();
                        }
                        MyFragment.newInstance().loadUrl(deftargeturl);
                    }

                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }


    /**
     * The back key is consumed here and sent to exit, so it never reaches the default handling,
     * which would close the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 当点击了返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Example: with clickTime 0, a press at 10000 ms shows the hint and stores 10000; a press
        // at 11500 ms is within 2000 ms and finishes the activity, while one at 12500 ms shows the
        // hint again.
        if ((System.currentTimeMillis() - clickTime) > 2000) { // 当前系统时间与点击时间之差大于2秒
            Toast.makeText(MainV2Activity.this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
            clickTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Below API 23 this goes straight to checkUpdate. Otherwise it collects the storage
     * permissions not yet granted and requests them with code 101, or runs checkUpdate when none
     * are missing. After a grant, onPermissionsGranted calls this method again until every
     * permission is granted.
     */
    public void checkPermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            //系统小于6.0不需要权限
            checkUpdate();
            return;
        }

        List<String> permList = new ArrayList<>();

        for (int i = 0; i < perms.length; i++) {
            String pm = perms[i];
            int hasPermission = ContextCompat.checkSelfPermission(this, pm);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                permList.add(pm);
            }
        }

        if (permList.size() > 0) {
            EasyPermissions.requestPermissions(this,
                    "本应用里面的一些模块需要用到存储等权限", 101, permList.toArray(new String[permList.size()]));
        } else {
            checkUpdate();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Re-entering checkPermission requests any permission still missing, or moves on to
        // checkUpdate once all are granted.
        if (requestCode == 101) {
            checkPermission();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {
        // Both the storage code 101 and the recording code 100 lead to the same advice to grant
        // the permissions in app settings.
        if(requestCode == 101 || requestCode == 100){
            showAlertTips("提示", "您有部分系统权限未授权，请去应用设置里面授权!", true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what dispatches it to onPermissionsGranted
        // or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The first button's handler is empty, so only the second button starts the permission and
     * update chain through checkPermission.
     */
    public void showUpdateConfirm() {
        showAlertDialog("提示", "一些必须的资源文件需要更新，需要获取设备的存储权限 ", "退出", "同意更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });
    }

    /**
     * Keeps the listener and reports true at once when the stored local game version is empty or
     * below 1252. It then asks the server. A baseserversioncode above 1252 reports true. A
     * versioncode at or below 1252 compares the server's data versions with the installed games.
     * Any other case also reports true. Example: versioncode 1260 with baseserversioncode 1200
     * falls to the final else and reports true, while versioncode 1252 leads to the data
     * comparison.
     */
    public void checkNeedUpdate(CheckNeedUpdateListener updateListner) {
        mCheckUpdateListener = updateListner;
        String nowGameZipCode = LocalDataHelper.getLocalGameVer(this);
        // The empty check comes first, so Integer.parseInt never sees an empty string; unZipLocal
        // stores the value "1252" once the bundled games have unpacked.
        if ("".equalsIgnoreCase(nowGameZipCode) || Integer.parseInt(nowGameZipCode) < 1252) {
            if (mCheckUpdateListener != null) {
                mCheckUpdateListener.onCheckResult(true);
            }
        }

        ServiceGenerator.getInstance().createService(ApiService.class).checkUpdate("Android")
                .enqueue(new retrofit2.Callback<ZTCHttpResponseInfo<JsonObject>>() {
                    @Override
                    public void onResponse(Call<ZTCHttpResponseInfo<JsonObject>> call,
                            Response<ZTCHttpResponseInfo<JsonObject>> response) {
                        ZTCHttpResponseInfo<JsonObject> jsonObjectZTCHttpResponseInfo = response.body();
                        // A missing body or a code other than 200 ends without any result, and
                        // onFailure is empty too, so network errors report nothing.
                        if (jsonObjectZTCHttpResponseInfo != null && jsonObjectZTCHttpResponseInfo.getCode() == 200) {
                            JsonObject jInfo = jsonObjectZTCHttpResponseInfo.getInfo();

                            JsonObject jObjVersion = jInfo.get("appversion").getAsJsonObject();

                            // Both values default to 0; if reading throws, the rest stay 0, and a
                            // baseserversioncode of 0 can never force an update.
                            int remoteVersion = 0;
                            int remoteMustVersion = 0;
                            if (jObjVersion != null) {
                                try {
                                    remoteVersion = jObjVersion.get("versioncode").getAsInt();
                                    remoteMustVersion = jObjVersion.get("baseserversioncode").getAsInt();
                                } catch (Exception ex) {
                                }
                                // Example: baseserversioncode 1300 is above 1252, so true is
                                // reported and the data comparison is skipped.
                                if (1252 < remoteMustVersion) {
                                    if (mCheckUpdateListener != null) {
                                        mCheckUpdateListener.onCheckResult(true);
                                    }
                                    return;
                                } else if (1252 >= remoteVersion) {
                                    //执行更新数据检查
                                    Gson gson = new Gson();
                                    JsonArray jArray = jInfo.get("dataversions").getAsJsonArray();
                                    java.lang.reflect.Type type = new TypeToken<List<GameUpdateEntity>>() {
                                    }.getType();
                                    List<GameUpdateEntity> list = gson.fromJson(jArray.toString(), type);
                                    localHm = LocalDataHelper.getGameInfo(MainV2Activity.this);
                                    Log.e("zccokie", gson.toJson(jArray));
                                    // With no stored game list, any listed game that is not
                                    // delisted (status -1) counts as needing an update; the first
                                    // one found reports true and stops the loop.
                                    if (localHm == null) {
                                        //取到新的游戏列表，无值，说明版本为空，是新安装用户
                                        //判断是否有更新的游戏版本
                                        for (GameUpdateEntity ui : list) {
                                            //跳过下架的游戏
                                            if (ui.getStatus() == -1) {
                                                continue;
                                            }
                                            mCheckUpdateListener.onCheckResult(true);
                                            break;
                                        }
                                    } else {
                                        // Each live server game is looked up by code among the
                                        // installed games; a missing code or a lower local version
                                        // reports true and stops at the first hit.
                                        for (GameUpdateEntity ui : list) {
                                            //跳过下架的游戏
                                            if (ui.getStatus() == -1) {
                                                continue;
                                            }

                                            if (!localHm.containsKey(ui.getCode())) {
                                                mCheckUpdateListener.onCheckResult(true);
                                                break;
                                            } else {
                                                GameUpdateEntity fui = localHm.get(ui.getCode());
                                                if (fui.getVersion() < ui.getVersion()) {
                                                    mCheckUpdateListener.onCheckResult(true);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (mCheckUpdateListener != null) {
                                        mCheckUpdateListener.onCheckResult(true);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ZTCHttpResponseInfo<JsonObject>> call, Throwable t) {
                    }
                });
    }

    /**
     * Called on the worker thread started by checkUpdate. When the stored version is already 1252
     * or higher, it goes straight to checkRemoteUpdate. Otherwise it reads the bundled game list
     * from the localgamelist string resource, copies each archive out of assets, and unpacks it
     * into the game folder. It then refreshes the views and checks the server on the UI thread.
     */
    public void unZipLocal() {//把默认的游戏数据拷贝并解压
        String nowGameZipCode = LocalDataHelper.getLocalGameVer(this);

        if ("".equalsIgnoreCase(nowGameZipCode) || Integer.parseInt(nowGameZipCode) < 1252) {

        } else {
            checkRemoteUpdate();
            return;
        }

        FileUtils fileUtils = new FileUtils();
        String localgamelist = getResources().getString(R.string.localgamelist);
        // An empty bundled list returns here, before the UI refresh and the remote check.
        if ("".equalsIgnoreCase(localgamelist)) {
            return;
        }
        //更新localgamelist到本地
        Gson mGson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<GameUpdateEntity>>() {
        }.getType();
        List<GameUpdateEntity> list = mGson.fromJson(localgamelist, type);

        String gameZipDir = AppConfig.getFullLocalPath("/gamezip/");
        File fzipdir = new File(gameZipDir);
        // The zip folder must exist before copyFilesFassets writes into it.
        if (!fzipdir.exists()) {
            fzipdir.mkdirs();
        }

        if (list != null && list.size() > 0) {
            boolean unzipped = true;
            //拷贝并解压到当前目录
            for (int x = 0; x < list.size(); x++) {
                GameUpdateEntity ui = list.get(x);
                // Example: an entry with url "a.zip" and dir "a" copies assets "game/a.zip" to the
                // local gamezip/a.zip and unpacks it into the local game/a folder.
                String gameZipPath = AppConfig.getFullLocalPath("/gamezip/") + ui.getUrl();
                String gameStorePath = AppConfig.getFullLocalPath("/game/") + ui.getDir();

                //拷贝和解压
                fileUtils.copyFilesFassets(MainV2Activity.this, "game/" + ui.getUrl(), gameZipPath);
                try {
                    ZipUtils.UnZipFolder(gameZipPath, gameStorePath);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    unzipped = false;
                }
            }
            // Saved only when every bundled game unpacked, so a failed one is unpacked again next time.
            if (unzipped) {
                LocalDataHelper.saveGameInfo(MainV2Activity.this, mGson.toJson(list));
                LocalDataHelper.saveLocalGameVer(MainV2Activity.this, "1252");
            }
        }
        //在UI线程刷新
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadData();
                checkRemoteUpdate();
            }
        });
    }

    /**
     * Needs write-storage permission. Without it, it requests the permission with code 101 and
     * returns; a grant then runs checkPermission, checkUpdate and unZipLocal again. With the
     * permission, it points the update plugin at the version endpoint, installs the parser and
     * strategy below, and starts the check.
     */
    private void checkRemoteUpdate() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            //没有获取到开启
            EasyPermissions.requestPermissions(this,
                    "本应用里面的一些模块需要用到存储等权限", 101, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        UpdateConfig.getConfig().setUrl(AppConfig.getFullApiUrl("Version/GetVersionInfo?oscode=Android"))
                .setUpdateParser(new UpdateParser() {
            @Override
            public Update parse(String httpResponse) throws Exception {
                // The parser returns null when the code is not 200 or appversion is absent;
                // otherwise it always returns an Update object.
                JsonObject rspObj = new JsonParser().parse(httpResponse).getAsJsonObject();
                if (rspObj != null) {
                    if (rspObj.get("code").getAsInt() == 200) {
                        JsonObject tempJInfo = rspObj.get("info").getAsJsonObject();
                        JsonObject jObjVersion = tempJInfo.get("appversion").getAsJsonObject();
                        int remoteVersion = 0;
                        int remoteMustVersion = 0;
                        if (jObjVersion != null) {
                            try {
                                remoteVersion = jObjVersion.get("versioncode").getAsInt();
                                remoteMustVersion = jObjVersion.get("baseserversioncode").getAsInt();
                            } catch (Exception ex) {
                            }
                            // The Update is filled from url, versioncode and version before
                            // choosing a branch, so all three branches return the same object.
                            Update update = new Update();
                            update.setUpdateUrl(jObjVersion.get("url").getAsString());  //更新地址
                            update.setUpdateContent("发现新版本了，请升级至新版本!");  //更新内容
                            update.setVersionCode(remoteVersion);  //版本号
                            update.setVersionName(jObjVersion.get("version").getAsString());  //版本名称
                            // Example: baseserversioncode 1300 gives a forced update;
                            // baseserversioncode 1200 with versioncode 1260 gives an optional one;
                            // versioncode 1252 runs checkUpdateData inside the parser and still
                            // returns the update object, whose version code is not above 1252.
                            if (1252 < remoteMustVersion) {
                                update.setForced(true);
                                return update;
                            } else if (1252 < remoteVersion) {
                                update.setForced(false);
                                return update;
                            } else {
                                //执行更新数据检查
                                checkUpdateData(tempJInfo);
                                return update;
                            }
                        }
                    }
                }
                return null;
            }
        }).setUpdateStrategy(new UpdateStrategy() {
            // The dialogs are always shown and the downloaded package is always installed
            // automatically.
            @Override
            public boolean isShowUpdateDialog(Update update) {
                return true;
            }

            @Override
            public boolean isAutoInstall() {
                return true;
            }

            @Override
            public boolean isShowDownloadDialog() {
                return true;
            }
        });
        UpdateBuilder.create().check();
    }

    /**
     * Checks the storage permission first, like checkRemoteUpdate, then clears isCheckedUpdate and
     * runs unZipLocal on a new thread, because copying assets and unpacking archives is file work
     * kept off the UI thread.
     */
    public void checkUpdate() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            //没有获取到开启
            EasyPermissions.requestPermissions(this,
                    "本应用里面的一些模块需要用存储等权限", 101, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        isCheckedUpdate = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                unZipLocal();//把默认的游戏数据取出并解压
            }
        }).start();
    }

    /**
     * Repeats checkNeedUpdate's comparison but acts on it. Delisted games have their folder
     * deleted, entries whose dir fails isGameSubDir are skipped, and games that are new or newer
     * than the installed version are appended to downList. When anything is queued, it shows the
     * progress dialog on the UI thread and hands the list, with queueTarget as the listener, to
     * UpdateGameService.
     */
    public void checkUpdateData(JsonObject jInfo) {
        Gson gson = new Gson();
        JsonArray jArray = jInfo.get("dataversions").getAsJsonArray();
        java.lang.reflect.Type type = new TypeToken<List<GameUpdateEntity>>() {
        }.getType();
        List<GameUpdateEntity> list = gson.fromJson(jArray.toString(), type);

        localHm = LocalDataHelper.getGameInfo(this);
        Log.e("zccokie", gson.toJson(jArray));
        if (localHm == null) {
            //取到新的游戏列表，无值，说明版本为空，是新安装用户
            //判断是否有更新的游戏版本
            for (GameUpdateEntity ui : list) {
                //下架删除本地游戏
                if (ui.getStatus() == -1) {
                    // Deletion runs only for a dir that resolves strictly inside the game folder,
                    // so a server-supplied path cannot remove anything else.
                    if (isGameSubDir(ui.getDir())) {
                        FileUtils.deleteDirWihtFile(new File(AppConfig.getFullLocalPath("/game/") + ui.getDir()));
                    }
                    continue;
                }
                if (!isGameSubDir(ui.getDir())) {
                    continue;
                }
                downList.add(ui);
            }
        } else {
            for (GameUpdateEntity ui : list) {
                //下架删除本地游戏
                if (ui.getStatus() == -1) {
                    if (isGameSubDir(ui.getDir())) {
                        FileUtils.deleteDirWihtFile(new File(AppConfig.getFullLocalPath("/game/") + ui.getDir()));
                    }
                    continue;
                }
                if (!isGameSubDir(ui.getDir())) {
                    continue;
                }

                if (!localHm.containsKey(ui.getCode())) {
                    downList.add(ui);
                } else {
                    GameUpdateEntity fui = localHm.get(ui.getCode());
                    if (fui.getVersion() < ui.getVersion()) {
                        downList.add(ui);
                    }
                }
            }
        }
        if (downList.size() > 0) {
            //执行下载数据文件操作
            updateGameInfo = "\n数据更新中,已下载0%（" + hasDownCount + "/" + downList.size() + "）...";
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlert("数据更新", updateGameInfo, false);
                }
            });
            // queueTarget receives the download callbacks; completed treats each task's tag as the
            // GameUpdateEntity to unpack and record.
            UpdateGameService.checkAndDown(MainV2Activity.this, downList, queueTarget);

        }
    }

    /**
     * Resolves both the game folder and the target to canonical paths, which removes ".." parts
     * and follows links, and accepts the target only when it starts with the folder plus a
     * separator. Example: "puzzle" resolves to game/puzzle and passes; "a/../../x" resolves
     * outside and fails; "." resolves to the folder itself, has no trailing separator, and fails.
     * Null, empty or unresolvable paths give false.
     */
    private static boolean isGameSubDir(String dir) {
        if (dir == null || dir.isEmpty()) {
            return false;
        }
        try {
            String base = new File(AppConfig.getFullLocalPath("/game/")).getCanonicalPath();
            String target = new File(AppConfig.getFullLocalPath("/game/") + dir).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends the stored token and the fixed argument "3". The reply is sorted by loc: 1 adds
     * banners, 2 adds menu items, 3 adds whole game groups, 4 sets the "my" page entry from its
     * first item, 5 may show a notice, and 6 is ignored. The three lists are cleared first so
     * repeated resumes do not duplicate entries, and myModel is reset so a reply without loc 4
     * clears it.
     */
    public void getUserMenus() {
        ServiceGenerator.getInstance().createService(ApiService.class)
                .getUserMenus(LocalDataHelper.getSPValueByKey(this, "token"), "3")
                .enqueue(new retrofit2.Callback<ZTCHttpResponseInfo<HomeDataEntity>>() {
                    @Override
                    public void onResponse(Call<ZTCHttpResponseInfo<HomeDataEntity>> call,
                            Response<ZTCHttpResponseInfo<HomeDataEntity>> response) {
                        ZTCHttpResponseInfo<HomeDataEntity> res = response.body();
                        // A missing body or a code other than 200 returns before reloadData; a
                        // failed call is ignored as well.
                        if (res == null || res.getCode() != 200)
                            return;
                        HomeDataEntity homeDataEntity = res.getInfo();
                        if (homeDataEntity != null) {
                            HomeFragment.newInstance().listBanner.clear();
                            HomeFragment.newInstance().listMenu.clear();
                            HomeFragment.newInstance().listGame.clear();
                            myModel = null;
                            for (GameList gl : homeDataEntity.getGamelist()) {
                                if (gl.getLoc() == 1) {
                                    HomeFragment.newInstance().listBanner.addAll(gl.getData());
                                } else if (gl.getLoc() == 2) {
                                    HomeFragment.newInstance().listMenu.addAll(gl.getData());
                                } else if (gl.getLoc() == 3) {
                                    HomeFragment.newInstance().listGame.add(gl);
                                } else if (gl.getLoc() == 4) {
                                    //处理个人中心
                                    myModel = gl.getData().get(0);
                                } else if (gl.getLoc() == 6) {
                                } else if (gl.getLoc() == 5) {
                                    // Any open notice is dismissed first so only one shows; a new
                                    // dialog appears only when the entry's count is above 0 and it
                                    // has a target URL.
                                    if (gl.getData() != null && gl.getData().size() > 0) {
                                        //消息公告
                                        mNotice = gl.getData().get(0);
                                        if(alertNotice != null && alertNotice.isShowing()){
                                            alertNotice.dismiss();
                                            alertNotice = null;
                                        }
                                        if (mNotice != null && mNotice.getCount() > 0 && mNotice.getTargeturl() != null) {
                                            alertNoticeBuilder = new NoticeDialogV2.Builder(MainV2Activity.this);
                                            alertNotice = alertNoticeBuilder.setUrl(mNotice.getTargeturl()).create();
                                            alertNotice.show();
                                        }
                                    }
                                }
                            }
                            HomeFragment.newInstance().myModel = myModel;
                        }
                        // Runs even when the reply held no info, so the views are redrawn from
                        // whatever the lists contain.
                        reloadData();
                    }

                    @Override
                    public void onFailure(Call<ZTCHttpResponseInfo<HomeDataEntity>> call, Throwable t) {
                    }
                });
    }


    /**
     * Shows the dot on tab 1 when the "my" entry's count is above 0 and hides it otherwise, then
     * reloads that entry's page using the same relative-or-absolute URL rule as the tab listener.
     * The null checks on the banner and adapters let this run before the home fragment's views
     * exist; the banner restarts with the current listBanner.
     */
    public void reloadData() {
        //更新个人中心的处理
        if (myModel != null) {
            if (myModel.getCount() > 0) {
                homeTab.showDot(1);
            } else {
                homeTab.hideMsg(1);
            }
            String deftargeturl;
            if(!myModel.getTargeturl().startsWith("http://") && !myModel.getTargeturl().startsWith("https://")){
                deftargeturl = "file:///" + AppConfig.getFullLocalPath("/game/") + myModel.getTargeturl();
            }else{
                deftargeturl = myModel.getTargeturl();
            }
            MyFragment.newInstance().loadUrl(deftargeturl);
        }

        if (HomeFragment.newInstance().listBanner != null && HomeFragment.newInstance().banner != null) {
            HomeFragment.newInstance().banner.setImages(HomeFragment.newInstance().listBanner).setImageLoader(new GlideImageLoader()).start();
        }
        if (HomeFragment.newInstance().mAdapter != null) {
            HomeFragment.newInstance().mAdapter.notifyDataSetChanged();
        }
        if (HomeFragment.newInstance().mMenuAdapter != null) {
            HomeFragment.newInstance().mMenuAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Download callbacks for the queued games; only progress, completed and error act, and the
     * others are left empty.
     */
    final FileDownloadListener queueTarget = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Example: 512000 of 1024000 bytes on the second of five archives gives "50%" and
            // "(2/5)".
            updateGameInfo = "\n数据更新中,已下载" + (int) (((double) soFarBytes / totalBytes) * 100) + "%（" + hasDownCount + "/" + downList.size() + "）...";
            // arg1 0 asks handler to copy the new text into the dialog on the UI thread.
            Message message = handler.obtainMessage();
            message.arg1 = 0;
            handler.sendMessage(message);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // On the last archive the dialog is closed and the current game list saved before this
            // archive unpacks; the list is saved again after unpacking below.
            if (hasDownCount == downList.size()) {
                Message message = handler.obtainMessage();
                message.arg1 = 1;
                handler.sendMessage(message);
                if (localHm != null && localHm.size() > 0) {
                    Gson gson = new Gson();
                    String gamelistValue = gson.toJson(Arrays.asList(localHm.values().toArray(new GameUpdateEntity[localHm.size()])));
                    LocalDataHelper.saveGameInfo(MainV2Activity.this, gamelistValue);
                }
            }
            // Created here for a first install, where nothing was stored, so this archive can
            // still be recorded.
            if (localHm == null)
                localHm = new HashMap<>();
            GameUpdateEntity ui = (GameUpdateEntity) task.getTag();
            // A task without a tag returns before unpacking and before the counter advances.
            if (ui == null)
                return;
            try {
                String gameStorePath = AppConfig.getFullLocalPath("/game/" + ui.getDir());
                ZipUtils.UnZipFolder(task.getTargetFilePath(), gameStorePath);
                // Removing and then putting replaces the older record for the same game code with
                // the server's entry.
                if (localHm.containsKey(ui.getCode()))
                    localHm.remove(ui.getCode());
                localHm.put(ui.getCode(), ui);

                // After the last archive unpacks, the list is saved again, any earlier failure
                // shows an alert whose dismissal finishes the activity, and the views are
                // refreshed.
                if (hasDownCount == downList.size()) {
                    if (localHm != null && localHm.size() > 0) {
                        Gson gson = new Gson();
                        String gamelistValue = gson.toJson(Arrays.asList(localHm.values().toArray(new GameUpdateEntity[localHm.size()])));
                        LocalDataHelper.saveGameInfo(MainV2Activity.this, gamelistValue);
                    }
                    if (errorDownCount > 0) {
                        //提示错误信息，关闭后结束自身
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showAlertTips("提示", "数据更新失败，请稍后再试。\n更新成功后才能继续使用", true, new BaseActivity.AlertTipsCallBack() {
                                    @Override
                                    public void dissmissCallBack() {
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                    reloadData();
                }
                // The counter stops at the list size, so the last-archive checks stay true for any
                // later callback.
                if (hasDownCount < downList.size())
                    hasDownCount++;
            } catch (Exception ex) {
                ex.printStackTrace();
                // An archive that does not unpack counts as a failed download.
                error(task, ex);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // Example: with three downloads where the second fails, errorDownCount becomes 1, and
            // when the third finishes at index 3 the failure alert is shown.
            errorDownCount++;
            updateGameInfo = "\n数据更新中,下载失败（" + hasDownCount + "/" + downList.size() + "）...";
            Message message = handler.obtainMessage();
            message.arg1 = 0;
            handler.sendMessage(message);

            // A failure on the last archive closes the dialog here as well, and the alert follows
            // because errorDownCount is now above 0.
            if (hasDownCount == downList.size()) {
                Message smessage = handler.obtainMessage();
                smessage.arg1 = 1;
                handler.sendMessage(smessage);
                if (errorDownCount > 0) {
                    //提示错误信息，关闭后结束自身
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAlertTips("提示", "数据更新失败，请稍后再试。\n更新成功后才能继续使用", true, new BaseActivity.AlertTipsCallBack() {
                                @Override
                                public void dissmissCallBack() {
                                    finish();
                                }
                            });
                        }
                    });
                }
            }
            if (hasDownCount < downList.size()) {
                hasDownCount++;
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }


        @Override
        protected void blockComplete(BaseDownloadTask task) {
        }

        @Override
        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        }
    };

    /**
     * Only checks and never requests: returns true below API 23 or when both microphone and
     * phone-state permissions are granted, and false if either is missing.
     */
    public static boolean checkRecordPermission(Activity ctx) {
        String[] perms = {Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_PHONE_STATE};
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            //系统小于6.0不需要权限
            return true;
        }

        List<String> permList = new ArrayList<>();

        for (int i = 0; i < perms.length; i++) {
            String pm = perms[i];
            int hasPermission = ContextCompat.checkSelfPermission(ctx, pm);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                permList.add(pm);
            }
        }

        if (permList.size() > 0) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages sent from download callbacks are handled on the UI thread. arg1 0 refreshes the
     * dialog text and arg1 1 dismisses the dialog.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.setMessage(updateGameInfo);
                    }
                    break;
                case 1://关闭dialog
                    // isDestroyed keeps a late message from dismissing the dialog after the
                    // activity is gone.
                    if (dialog != null && dialog.isShowing() && !isDestroyed()) {
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Routes a menu tap by type: 1 opens a web page, turning a relative target into a local file
     * URL; 2 opens the pre-join screen with the item as JSON and an optional help URL; 3 opens the
     * ranking list; 4 enters a voice activity. Any other type does nothing. Type 4 casts the
     * context to MainV2Activity, so callers must pass this activity for that type.
     */
    public static void onItemClick(Context context,HomeMenuModel item){
        if(item == null)
            return;
        if(item.getMenutype() == 1){
            if (!item.getTargeturl().startsWith("http://") && !item.getTargeturl().startsWith("https://")) {
                String deftargeturl = "file:///" + AppConfig.getFullLocalPath("/game/") + item.getTargeturl();
                Intent intent = new Intent(context, NormalWebViewActivity.class);
                intent.putExtra("url", deftargeturl);
                intent.putExtra("title", item.getMenutitle());
                context.startActivity(intent);
            }else {
                Intent intent = new Intent(context, NormalWebViewActivity.class);
                intent.putExtra("url", item.getTargeturl());
                intent.putExtra("title", item.getMenutitle());
                context.startActivity(intent);
            }
        }else if(item.getMenutype() == 2){
            String jsonItem = new Gson().toJson(item);
            Intent intIndex = new Intent(context, PreJoinGameActivity.class);
            intIndex.putExtra("selectmenu",jsonItem);
            if(item.getHelpurl() != null){
                intIndex.putExtra("helpurl",item.getHelpurl());
            }
            context.startActivity(intIndex);
        }else if(item.getMenutype() == 3){
            context.startActivity(new Intent(context, RankListActivity.class));
        }else if(item.getMenutype() == 4){
            // When a permission is missing, the explanation dialog's agree button requests both
            // with code 100; onPermissionsGranted acts only on 101, so after granting, the user
            // taps the item again to enter.
            if(!checkRecordPermission((Activity)context)){
                ((MainV2Activity)context).showAlertDialog("提示","参加活动将会与队友进行语音连线，需要使用麦克风，获取通话状态和移动网络信息", "取消", "同意", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] perms = {Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_PHONE_STATE};
                        EasyPermissions.requestPermissions((Activity)context,
                                "游戏中需要用到麦克风录音权限，请同意授权", 100, perms);
                    }
                });
            }else{
                // With both permissions granted, the web view opens with a loading message and the
                // menu item as JSON.
                String jsonItem = new Gson().toJson(item);
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("msg","正在进入游戏...");
                intent.putExtra("selectmenu",jsonItem);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Logs into the NIM service with the account id and token stored in the local account info;
     * without stored info it does nothing. Success is silent, while a failure shows a toast with
     * its code and an exception shows a general toast.
     */
    public void doWY_Login(){

        AccountBasicInfo account = LocalDataHelper.getAccountInfo(this);
        if(account == null) return ;
        String account_IM = account.getWy_acc_id();
        String token_IM = account.getWy_token();
        LoginInfo info = new LoginInfo(account_IM, token_IM);

        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                    }

                    @Override
                    public void onFailed(int code) {
                        Toast.makeText(MainV2Activity.this, "通讯失败(错误码:"+code+")", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast.makeText(MainV2Activity.this, "通讯异常", Toast.LENGTH_LONG).show();
                    }
                };
        NIMClient.getService(AuthService.class).login(info)
                .setCallback(callback);

    }

    // A partner-app login started from the "my" page (JS loginZD) answers here; MyFragment sends it on to the page.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyFragment.newInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
