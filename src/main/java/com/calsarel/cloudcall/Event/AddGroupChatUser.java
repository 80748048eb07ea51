package com.calsarel.cloudcall.Event;

/**
 * 添加群聊成员事件
 */
public class AddGroupChatUser {
}
