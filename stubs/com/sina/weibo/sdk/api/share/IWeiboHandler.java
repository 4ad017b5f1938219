// Stand-in for the Weibo SDK's callbacks (com.sina.weibo.sdk.api.share.IWeiboHandler).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	/** Gets the outcome of a share that the Weibo app hands back. */
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
