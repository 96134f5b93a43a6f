package com.solberix.sixztc.yunxin;

public enum WebGameJSCode {

    CallStatus_LinkSuccess(200),//连接成功
    CallStatus_LinkFail(201),//连接失败
    CallStatus_OtherBusy(202),//对方占线中
    CallStatus_OverTime(203),//通话超时
    CallStatus_CallFail(204),//拨打失败
    CallStatus_OtherDiviceTaked(205),//别处接通
    CallStatus_NoNetWork(206),//电话会断网
    CallStatus_OnTheLine(208),//占线中
    CallStatus_IMFail(210),//im接通失败
    CallStatus_NoAuth(211),//游戏列表无权限
    CallStatus_HttpRequestFail(212),//网络请求失败
    CallStatus_PlayGameOtherExit(213),//队友主动退出游戏
    CallStatus_PalyGameOtherExitNetError(214),//队友转圈或无网络退游戏
    App_BackEvent(220),//后退事件
    App_DialogBox_ClickLeftBtn(221),//弹框左侧按钮点击
    App_DialogBox_ClickRightBtn(222),//弹框右侧按钮点击
    App_NavCommand_GetToken(223),//获取isLogin和token
    App_NavCommand_GetPair(224),//获取游戏房间和游戏ID信息
    App_GetAppVerion(225),//获取app版本号
    App_CreateRoomOK(226),//创建房间成功
    App_CreateRoomError(227),//创建房间失败
    App_JoinRoomOK(228),//加入房间成功
    App_JoinRoomError(229),//加入房间失败
    App_LeaveRoomOK(230),//离开房间成功
    App_LeaveRoomError(231),//离开房间失败
    App_ToBackground(232),//回到后台
    App_ToFront(233),//退到前台
    App_SpeakReaport(234),//speek状态上报
    App_GetLocalCacheData(237),//获取本地缓存的用户数据(邀请码等)
    App_WeChatLogin(239),//微信登录
    App_ZDLogin(240);

    private WebGameJSCode(int value){
        this._value = value;
    }

    public int value(){
        return _value;
    }

    private int _value;
}
