package com.yx.basic.bean;

/**
 * The user switched to another trade account.
 */
public class SwitchTradeAccountEvent {
}
