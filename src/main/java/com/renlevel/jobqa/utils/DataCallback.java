package com.renlevel.jobqa.utils;

import java.net.SocketTimeoutException;

/**
 * Receives the result of a server request; exactly one method is called.
 */
public interface DataCallback<T> {

	void onReady(T data);

	void onTimeout(SocketTimeoutException e);

	void onError(Exception e);
}
