/*
 * Declares one no-argument callback, onFinish, for implementers to signal completion.
 */
package com.ralveria.cloudgameclient.callback;

/**
 * 回调抽象接口
 */
public interface Callback {
	public void onFinish();
}
