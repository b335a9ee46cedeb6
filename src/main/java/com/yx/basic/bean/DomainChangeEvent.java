package com.yx.basic.bean;

/**
 * Posted when the app switches to another server domain.
 */
public class DomainChangeEvent {
}
