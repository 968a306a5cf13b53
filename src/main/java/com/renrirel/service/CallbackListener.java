package com.renrirel.service;

/**
 * 回调接口
 */
public interface CallbackListener {
}
