/*
 * Shows why a voice-check pairing failed and offers a replay button that returns to the previous
 * screen. onCreate binds the views, reads isOthers and msgCode from the launching intent, and then
 * calls setupViews, which picks the icon, texts and button state from those two values. Only the
 * user's own UNSELECTED result disables the button and starts a one-second countdown through
 * handler and timeRunnable. onDestroy cancels any tick that is still pending.
 */
package com.solberix.sixztc.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity;

public class GamePairFailActivity extends BaseActivity {

  @BindView(R.id.btnreplay)
  public Button btnReplay;
  @BindView(R.id.resulticon)
  public ImageView imgResultICON;
  @BindView(R.id.txtuserresult)
  public TextView txtUserResult;
  @BindView(R.id.txtuserresultdesc)
  public TextView txtUserResultDesc;
  /**
   * True when the failure is reported for the other side; defaults to false if the intent lacks
   * the extra.
   */
  boolean isOthers;
  /**
   * Holds the intent's result code after onCreate, which may be null when the extra is absent.
   */
  String msgCode = "";
  /**
   * Seconds left before replay is allowed again; timeRunnable counts it down.
   */
  int banTime = 60;
  /**
   * Created only in the UNSELECTED branch and otherwise left null, which is why onDestroy checks
   * it first.
   */
  Handler handler;

  @Override
  public void setupViews() {
    super.setupViews();

    if (!isOthers) {
      //我的返回结果
      imgResultICON.setImageResource(R.mipmap.ic_gamepair_younospeak);
      // A null or empty code leaves the icon set above and the layout's default texts and button
      // unchanged.
      if (msgCode == null || "".equals(msgCode)) {

      } else if ("UNSELECTED".equals(msgCode)) {
        txtUserResult.setText("您未答复,语音通讯检测不成功");
        txtUserResultDesc.setText("您60秒内不能参与游戏");
        btnReplay.setText("重新配对 " + banTime + "s");
        btnReplay.setEnabled(false);
        btnReplay.setBackgroundResource(R.drawable.buttonshape_disable);
        handler = new Handler();
        // The first tick comes after one second, so the label reads 60s until then.
        handler.postDelayed(timeRunnable, 1000);
      } else if ("MUFFLED".equals(msgCode)) {
        imgResultICON.setImageResource(R.mipmap.ic_gamepair_othernospeak);
        txtUserResult.setText("语音通讯检测不成功");
        txtUserResultDesc.setText("");
        btnReplay.setText("重新配对");
        btnReplay.setEnabled(true);
        btnReplay.setBackgroundResource(R.drawable.buttonshape);
      } else {
        imgResultICON.setImageResource(R.mipmap.ic_gamepair_othernospeak);
        txtUserResult.setText("语音通讯检测不成功");
        txtUserResultDesc.setText("");
        btnReplay.setText("重新配对");
        btnReplay.setEnabled(true);
        btnReplay.setBackgroundResource(R.drawable.buttonshape);
      }
    } else {
      //对方的返回结果
      imgResultICON.setImageResource(R.mipmap.ic_gamepair_othernospeak);
      if (msgCode == null || "".equals(msgCode)) {

      } else if ("UNSELECTED".equals(msgCode)) {
        txtUserResult.setText("语音通讯检测不成功");
        txtUserResultDesc.setText("");
        btnReplay.setText("重新配对");
        btnReplay.setEnabled(true);
        btnReplay.setBackgroundResource(R.drawable.buttonshape);
      } else if ("MUFFLED".equals(msgCode)) {
        txtUserResult.setText("语音通讯检测不成功");
        txtUserResultDesc.setText("");
        btnReplay.setText("重新配对");
        btnReplay.setEnabled(true);
        btnReplay.setBackgroundResource(R.drawable.buttonshape);
      } else {
        txtUserResult.setText("语音通讯检测不成功");
        txtUserResultDesc.setText("");
        btnReplay.setText("重新配对");
        btnReplay.setEnabled(true);
        btnReplay.setBackgroundResource(R.drawable.buttonshape);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_game_pair_fail);
    // Binding must come before setupViews, which writes to the bound fields.
    ButterKnife.bind(this);
    //获取前一个activity传过来的参数
    Intent intent = getIntent();
    // The extras must be read before setupViews because every branch there depends on them.
    isOthers = intent.getBooleanExtra("isOthers", false);
    msgCode = intent.getStringExtra("msgCode");
    setupViews();
    setTitle("配对失败");
  }

  Runnable timeRunnable = new Runnable() {
    @Override
    public void run() {
      // Starting from 60, each tick decrements and reposts, so the label reaches 0s at about 60
      // seconds. The next tick, at about 61 seconds, takes the else branch and enables the button.
      if (banTime > 0) {
        banTime--;
        btnReplay.setText("重新配对 " + banTime + "s");
        handler.postDelayed(this, 1000);
      } else {
        btnReplay.setText("重新配对");
        btnReplay.setEnabled(true);
        btnReplay.setBackgroundResource(R.drawable.buttonshape);
      }
    }
  };

  @Override
  protected void onDestroy() {
    if (handler != null) {
      // Dropping pending ticks stops timeRunnable from updating views after the activity is
      // destroyed.
      handler.removeCallbacks(timeRunnable);
    }
    super.onDestroy();
  }

  @OnClick(R.id.btnreplay)
  public void replayButtonClick(Button button) {
    // Replay only closes this screen and goes back to the previous activity.
    finish();
  }
}
