/*
 * Shows and edits the signed-in user's profile. onCreate binds the views, installs a name filter
 * and builds the year and school pickers, then fetches the profile with the stored token and fills
 * the form. The gender rows, the two bottom-sheet pickers and the school-dependent student-number
 * row all write into the same EditTexts and the userGender string that updateUserInfo later reads.
 * Submitting checks three required fields and posts the form as JSON; on a 200 code it caches that
 * JSON, broadcasts an update event and closes the screen. Logging out clears the locally stored
 * user data and returns to the login screen.
 */
package com.solberix.sixztc.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity;
import com.solberix.sixztc.common.AppManager;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.entity.DataEntity;
import com.solberix.sixztc.entity.MessageEvent;
import com.solberix.sixztc.entity.UserInfo;
import com.solberix.sixztc.entity.ZTCHttpResponseInfo;
import com.solberix.sixztc.http.ApiService;
import com.solberix.sixztc.http.ServiceGenerator;
import com.solberix.sixztc.widget.BottomDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on the ButterKnife binding class to assign the public view fields and route clicks, so
 * none of them may be used before ButterKnife.bind runs in onCreate.
 */
public class RegisterActivity extends BaseActivity {

    @BindView(R.id.gendermancon)
    public LinearLayout genderManCon;
    @BindView(R.id.genderwomencon)
    public LinearLayout genderWomenCon;
    @BindView(R.id.imggenderman)
    public ImageView imgGenderMan;
    @BindView(R.id.imggenderwomen)
    public ImageView imgGenderWomen;
    @BindView(R.id.username)
    public EditText edUserName;
    @BindView(R.id.usernickname)
    public EditText edUserNickName;
    @BindView(R.id.userschool)
    public EditText edUserSchool;
    @BindView(R.id.usergrade)
    public EditText edUserGrade;
    @BindView(R.id.useryuanxi)
    public EditText edUserYuanXi;
    @BindView(R.id.userno)
    public EditText edUserNo;
    @BindView(R.id.versionname)
    public TextView txtVersionName;
    @BindView(R.id.userstudentnocon)
    public RelativeLayout userNoCon;

    /**
     * Server gender code, "1" or "0", kept in step with the two radio images by onGenderClick; it
     * stays "1" until a click or the loaded profile changes it.
     */
    private String userGender = "1";

    /**
     * Pickers and their backing lists; a dialog's click position indexes into the same list that
     * was passed to its setData, so the two must keep the same order.
     */
    BottomDialog mYearDialog;
    List<DataEntity> mListYearData;
    List<DataEntity> mListSchoolData;
    BottomDialog mSchoolDialog;

    /**
     * Also called directly by getUserInfo with the bound containers to show the loaded gender; any
     * view other than the man container selects "0".
     */
    @OnClick({R.id.gendermancon, R.id.genderwomencon})
    public void onGenderClick(LinearLayout view) {
        if (view.getId() == R.id.gendermancon) {
            userGender = "1";
            imgGenderMan.setImageResource(R.drawable.radiobutton_checked);
            imgGenderWomen.setImageResource(R.drawable.radiobutton_normal);
        } else {
            userGender = "0";
            imgGenderMan.setImageResource(R.drawable.radiobutton_normal);
            imgGenderWomen.setImageResource(R.drawable.radiobutton_checked);
        }
    }

    /**
     * Must run after binding, because it writes txtVersionName and builds the dialogs that
     * onYearClick and onSchoolClick show.
     */
    public void initData() {
        txtVersionName.setText("1.25.2");
        mListYearData = new ArrayList<DataEntity>();
        int year = 2000;
        // Lists every year from 2000 through the current one inclusive: if Calendar reports 2000 +
        // n, i runs from 0 to n, giving n + 1 entries with ids "1" to "n+1" and names "2000" to
        // "2000+n".
        for (int i = 0; i <= Calendar.getInstance().get(Calendar.YEAR) - 2000; i++) {
            DataEntity itemEntity = new DataEntity();
            itemEntity.setId(String.valueOf(i + 1));
            itemEntity.setName(String.valueOf(year));
            mListYearData.add(itemEntity);
            year++;
        }

        Gson gson = new Gson();

        mYearDialog = BottomDialog.newInstance();
        mYearDialog.setTitle("请选择入学年份");
        mYearDialog.setData(mListYearData);
        mYearDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataEntity entity = mListYearData.get(position);
                // The chosen year is stored only as text in the grade field; updateUserInfo later
                // sends that text as joinyear.
                edUserGrade.setText(entity.getName());
                mYearDialog.dismiss();
            }
        });

        // The school list is parsed from a JSON array held in a string resource; Arrays.asList
        // gives a fixed-size list, so entries cannot be added or removed later.
        mListSchoolData = Arrays.asList(gson.fromJson(getResources().getString(R.string.schooldata), DataEntity[].class));
        mSchoolDialog = BottomDialog.newInstance();
        mSchoolDialog.setTitle("请选择学校");
        mSchoolDialog.setData(mListSchoolData);
        mSchoolDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataEntity entity = mListSchoolData.get(position);
                edUserSchool.setText(entity.getName());
                mSchoolDialog.dismiss();
                // The one special school entry turns the department field into a company prompt,
                // hides the student-number row and empties it so no old number is submitted; any
                // other choice restores both. getUserInfo repeats this branch for the loaded
                // school.
                if ("非大专院校学生".equals(entity.getName())) {
                    edUserYuanXi.setHint("单位/公司名称");
                    userNoCon.setVisibility(View.GONE);
                    edUserNo.setText("");
                } else {
                    edUserYuanXi.setHint("您所在院系");
                    userNoCon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Clicks on the grade and school fields open the pickers built in initData, so these handlers
     * depend on initData having run first.
     */
    @OnClick({R.id.usergrade})
    public void onYearClick(EditText txt) {
        mYearDialog.show(getFragmentManager(), "year");
    }

    @OnClick({R.id.userschool})
    public void onSchoolClick(EditText txt) {
        mSchoolDialog.show(getFragmentManager(), "school");
    }

    @OnClick({R.id.btnupdate})
    public void sumbitUserInfo(Button view) {
        updateUserInfo();
    }

    @OnClick({R.id.btnloginout})
    public void loginOut(Button view) {
        // The stored token authenticates the logout request; Retrofit runs the call in the
        // background and delivers its callbacks on the main thread, so the UI work inside them is
        // allowed.
        String token = LocalDataHelper.getSPValueByKey(RegisterActivity.this, "token");
        ApiService service = ServiceGenerator.getInstance().createService(ApiService.class);
        Call<ZTCHttpResponseInfo<Map<String, String>>> call = service.loginOut(token);
        call.enqueue(new Callback<ZTCHttpResponseInfo<Map<String, String>>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<Map<String, String>>> call, Response<ZTCHttpResponseInfo<Map<String, String>>> response) {
                ZTCHttpResponseInfo<Map<String, String>> resp = response.body();
                // Only a non-null body with code 200 logs out locally: stored user info is
                // removed, the other activities are finished, and LoginActivity starts before this
                // one finishes. Any other response leaves the session as it is.
                if (resp != null && resp.getCode() == 200) {
                    LocalDataHelper.removeAllUserInfo(RegisterActivity.this);
                    AppManager.getAppManager().finishAllActivityExpectCurrent();
                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<Map<String, String>>> call, Throwable t) {

            }
        });
    }

    private void getUserInfo() {
        ApiService service = ServiceGenerator.getInstance().createService(ApiService.class);
        String token = LocalDataHelper.getSPValueByKey(RegisterActivity.this, "token");
        Call<ZTCHttpResponseInfo<UserInfo>> call = service.getUserInfo(token);
        call.enqueue(new Callback<ZTCHttpResponseInfo<UserInfo>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<UserInfo>> call, Response<ZTCHttpResponseInfo<UserInfo>> response) {
                ZTCHttpResponseInfo<UserInfo> resp = response.body();
                if (resp != null && resp.getCode() == 200) {
                    UserInfo userInfo = resp.getInfo();
                    edUserName.setText(userInfo.getUsername());
                    edUserSchool.setText(userInfo.getSchool());
                    edUserNickName.setText(userInfo.getNickname());
                    // A join year of zero or less means none was set and shows as an empty field;
                    // updateUserInfo sends an empty field back as "0", so the value round-trips.
                    if (userInfo.getJoinyear() <= 0) {
                        edUserGrade.setText("");
                    } else {
                        edUserGrade.setText(String.valueOf(userInfo.getJoinyear()));
                    }
                    edUserYuanXi.setText(userInfo.getDepartment());
                    edUserNo.setText(userInfo.getStudentno());
                    // Any gender code other than 1 selects the women row, and reusing
                    // onGenderClick keeps userGender and the radio images updated together.
                    if (userInfo.getGender() == 1) {
                        onGenderClick(genderManCon);
                    } else {
                        onGenderClick(genderWomenCon);
                    }
                    if ("非大专院校学生".equals(userInfo.getSchool())) {
                        edUserYuanXi.setHint("单位/公司名称");
                        userNoCon.setVisibility(View.GONE);
                        edUserNo.setText("");
                    } else {
                        edUserYuanXi.setHint("您所在院系");
                        userNoCon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<UserInfo>> call, Throwable t) {
                // Only transport failures reach this callback; a response with a code other than
                // 200 leaves the form unchanged.
                showToast("数据加载异常,请重试!");
            }
        });
    }

    private void updateUserInfo() {
        // The three checks run in order and stop at the first empty name, nickname or school,
        // showing an alert. They test trimmed text, while the request below carries the text as
        // typed.
        if (edUserName.getText().toString().trim().equals("")) {
            showAlertTips("提示", "姓名为必填项，请输入！", true);
            return;
        }
        if (edUserNickName.getText().toString().trim().equals("")) {
            showAlertTips("提示", "昵称为必填项，请输入！", true);
            return;
        }
        if (edUserSchool.getText().toString().trim().equals("")) {
            showAlertTips("提示", "请输入你所在学校！", true);
            return;
        }
        ApiService service = ServiceGenerator.getInstance().createService(ApiService.class);
        String token = LocalDataHelper.getSPValueByKey(RegisterActivity.this, "token");
        HashMap<String, String> regParams = new HashMap<>();
        regParams.put("mobile", "");
        regParams.put("username", edUserName.getText().toString());
        regParams.put("gender", userGender);
        regParams.put("school", edUserSchool.getText().toString());
        // An empty grade becomes "0"; any other text is sent unchanged, for example "2000" taken
        // from the year picker.
        if (edUserGrade.getText().toString().isEmpty()) {
            regParams.put("joinyear", "0");
        } else {
            regParams.put("joinyear", edUserGrade.getText().toString());
        }
        regParams.put("department", edUserYuanXi.getText().toString());
        regParams.put("studentno", edUserNo.getText().toString());
        regParams.put("nickname", edUserNickName.getText().toString());

        // enableComplexMapKeySerialization only changes the output for non-primitive map keys;
        // with these String keys the result is a plain JSON object such as
        // {"username":"...","gender":"1",...}.
        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create();

        // Declared final so the callback can cache exactly the JSON that was sent.
        final String strJSON = gson.toJson(regParams); //Json to string data

        RequestBody jsonRequest = RequestBody.create(MediaType.parse("application/json"), strJSON);
        Call<ZTCHttpResponseInfo<JsonObject>> call = service.updateUserInfo(token, jsonRequest);
        call.enqueue(new Callback<ZTCHttpResponseInfo<JsonObject>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<JsonObject>> call, Response<ZTCHttpResponseInfo<JsonObject>> response) {
                ZTCHttpResponseInfo<JsonObject> resp = response.body();
                if (resp != null && resp.getCode() == 200) {
                    // On success the sent JSON is stored under "userinfo", and an UpdateUserInfo
                    // event is posted so subscribers can refresh; the screen closes only once the
                    // alert is dismissed.
                    LocalDataHelper.saveSPInfo(RegisterActivity.this, "userinfo", strJSON);
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.EventBusNotiType.UpdateUserInfo));
                    showAlertTips("提示", "更新用户信息成功!", true, new AlertTipsCallBack() {
                        @Override
                        public void dissmissCallBack() {
                            finish();
                        }
                    });
                } else {
                    showToast("更新用户信息失败，请重试!");
                }
            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<JsonObject>> call, Throwable t) {
                showToast("更新用户信息失败，请重试!");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding must come first, because setupViews, initData and getUserInfo all use the bound
        // fields.
        ButterKnife.bind(this);
        setupViews();
        // The isRegister extra only chooses the title; the same form and submit path serve both
        // cases.
        if (getIntent().getBooleanExtra("isRegister", false))
            setTitle("注册个人信息");
        else
            setTitle("个人信息");
        initData();
        //获取自己的个人信息
        getUserInfo();
    }

    @Override
    public void setupViews() {
        // The base setup runs first, then the name filter is attached.
        super.setupViews();
        edUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = edUserName.getText().toString();
                // Deletes every character that is not an ASCII letter or in the range U+4E00 to
                // U+9FA5, then trims; for example "Li 3x" becomes "Lix".
                String str = Pattern.compile("[^a-zA-Z\u4E00-\u9FA5]").matcher(editable).replaceAll("").trim();
                // Rewrites the field only when something was removed. The setText call fires
                // onTextChanged again, but by then the text already matches, so the recursion
                // stops after one round. The cursor is moved to the end because setText resets it.
                if (!editable.equals(str)) {
                    edUserName.setText(str);
                    //设置新的光标所在位置
                    edUserName.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
