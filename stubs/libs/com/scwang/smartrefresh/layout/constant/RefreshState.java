// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here serves.
package com.scwang.smartrefresh.layout.constant;

/**
 * Where a refresh layout is: at rest, or refreshing.
 */
public enum RefreshState {
    None,
    Refreshing
}
