package com.midero.uplus.event;

/**
 * 学段变化的事件通知
 * 
 */
public class PhaseChangeEvent {

}
