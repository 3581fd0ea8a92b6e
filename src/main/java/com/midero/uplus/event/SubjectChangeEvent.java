package com.midero.uplus.event;

/**
 * 学科变化的事件通知
 * 
 */
public class SubjectChangeEvent {

}
