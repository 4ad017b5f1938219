// Stand-in for the Weibo SDK's web page content (com.sina.weibo.sdk.api.WebpageObject).
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
	public String actionUrl;
}
