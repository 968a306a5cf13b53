package com.renrirel.wifioutlet.widget;

/**
 * 
 * 更新操作事件接口
 * 
 */
public interface OnRefreshListener {
	/**
	 * 下拉刷新
	 */
    void onRefresh();
}
