/*
 * Receives WeChat SDK results. On creation and on each new intent it passes the intent to the SDK,
 * which calls back onReq or onResp. A successful login response has its auth code posted as an
 * OnWeChatLogin event on the default EventBus. The activity then finishes whatever the outcome.
 */
package com.solberix.sixztc.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.solberix.sixztc.R;
import com.solberix.sixztc.entity.MessageEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    /**
     * Compared with BaseResp.getType() in onResp to pick out login responses.
     */
    private static final int RETURN_MSG_TYPE_LOGIN=1; //登录
    private static final int RETURN_MSG_TYPE_SHARE=2; //分享

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wxentry);
       api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery; unlike onCreate, an
        // exception from handleIntent here is not caught.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp.getType() == RETURN_MSG_TYPE_LOGIN) {
                    //拿到微信返回的code，通过事件发送出去
                    String code = ((SendAuth.Resp) baseResp).code;
                    MessageEvent messageEvent=new MessageEvent(MessageEvent.EventBusNotiType.OnWeChatLogin);
                    messageEvent.msg=code;
                    EventBus.getDefault().post(messageEvent);
                }
                break;
            default:
                break;
        }

        // Runs for every error code, including cancel and failure, so the activity never stays on
        // screen after a response.
        finish();
    }
}
