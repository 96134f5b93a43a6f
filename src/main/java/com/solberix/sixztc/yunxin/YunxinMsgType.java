/*
 * Numeric message states sent as the state value in a text message's extension; value() returns
 * the number, for example 10038 for MPNIMManagerPlayGameExit.
 */
package com.solberix.sixztc.yunxin;

public enum YunxinMsgType {

    // 消息状态主内容ID, 对应云信扩展字段state的value
    MPNIMManagerGameStateTextID(10034),  //信息状态内容ID
    MPNIMManagerGameStateConfirm(10035), //已确认
    MPNIMManagerGameStateNextState(10036), //发送成功或下一条
    MPNIMManagerPlayGameMessage(10037),  //发送游戏信息
    MPNIMManagerPlayGameExit(10038);     //退出游戏

    private YunxinMsgType(int value){
        this._value = value;
    }

    public int value(){
        return _value;
    }

    private int _value;
}
