/*
 * Opens the ShareSDK one-key share dialog with caller-supplied title, text, image and links,
 * reached through a lazily created single instance.
 */
package com.tortelin.extremely.util;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class Share {
	private static Share instance;

	public static Share getInstance() {
		if (instance == null) {
			instance = new Share();
		}
		return instance;
	}

	/**
	 * Each argument fills one field of the share dialog, except the site name, which is fixed. The
	 * dialog appears only at the final show call.
	 */
	public void showShare(Context context, String title, String textTitleUrl,
			String content, String imageUrl, String url, String comment,
			String siteUrl) {
		// The SDK is initialised on every call, before the share object is built.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		 // 标题的内容
		 oks.setTitle(title);
		// titleUrl标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(textTitleUrl);

		// text是分享文本，所有平台都需要这个字段
		oks.setText(content);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		oks.setImageUrl(imageUrl);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(comment);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("财富之门");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(siteUrl);

		// 启动分享GUI
		oks.show(context);
	}

}
