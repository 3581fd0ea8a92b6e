package com.midero.uplus.event;

/**
 * 添加课本变化的事件通知
 * 
 */
public class AddBookEvent {

}
