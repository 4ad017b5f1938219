package com.netease.push;

/**
 * 通知处理结果：CallbackInterface.onReceiveNotifyMessage 的返回类型
 */
public class NotifyHandlerStruct {
}
