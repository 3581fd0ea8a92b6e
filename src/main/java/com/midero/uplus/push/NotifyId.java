package com.midero.uplus.push;

/**
 * 通知标记
 */
public interface NotifyId {
    // 评论消息提醒
    public static final int COMMENT_MSG_ID = 0x110;

}
