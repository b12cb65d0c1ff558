package com.lorvivan.client.common.network;

/**
 * 异步请求回调，在主线程执行
 */
public interface RequestCallback {

	// 服务器返回了应答信封（成功与否看 isSuccess）
	void onSuccess(ResponseEntity response);

	// 网络错误，或应答不是应答信封
	void onFailure(Exception ex);
}
