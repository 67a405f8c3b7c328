/*
 * Supplies the share-menu entries and sends web-page links to WeChat through the open SDK API held
 * by BBSApplication. getShareList rebuilds a shared static list of six icon-and-label entries.
 * Each send method wraps the link in a WXWebpageObject and picks a scene: chat session, timeline
 * or favorites.
 */
package com.ZensaRen.utils;

import com.ZensaRen.BBSApplication;
import com.ZensaRen.R;
import com.ZensaRen.bean.Share;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;

public class SharesUtil {

	/**
	 * Shared by every caller; getShareList clears and refills it, so a list obtained earlier
	 * changes too.
	 */
	public	static ArrayList<Share> shareList = new ArrayList<Share>();

	public static ArrayList<Share> getShareList() {
		shareList.clear();
		Share share1 = new Share();
		Share share2 = new Share();
		Share share3 = new Share();
		Share share4 = new Share();
		Share share5 = new Share();
		Share share6 = new Share();
		share1.setDrawle(R.drawable.download);
		share1.setName("微信好友");
		share2.setDrawle(R.drawable.friend);
		share2.setName("微信朋友圈");
		share3.setDrawle(R.drawable.weixin_collection);
		share3.setName("微信收藏");
		share4.setDrawle(R.drawable.xinlang_weibo);
		share4.setName("新浪微博");
		share5.setDrawle(R.drawable.qie);
		share5.setName("QQ");
		share6.setDrawle(R.drawable.kongjian);
		share6.setName("QQ空间");

		shareList.add(share1);
		shareList.add(share2);
		shareList.add(share3);
		shareList.add(share4);
		shareList.add(share5);
		shareList.add(share6);
		return shareList;
	}

	public static void weiXin_showShare(String content,String title) {

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = content;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		// The URL also serves as the description here, while the timeline and favorites senders
		// set no description.
		msg.description = content;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction string tags the request so a response can be matched to it: "webpage"
		// followed by the current millisecond count.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		BBSApplication.getApi().sendReq(req);
	}

	private static String buildTransaction(final String type) {
		String old = null;
		if (type == null) {
			// A null type yields just the millisecond count.
			old = "" + System.currentTimeMillis();
		} else {
			old = type + System.currentTimeMillis();
		}
		return old;
	}
	

	public static void weiXin_prnyyouquan_showShare(String content,String title) { 
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// WXSceneTimeline posts to the user's moments feed instead of a chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		req.transaction = buildTransaction("webpage");
		req.message = new WXMediaMessage();
		req.message.title = title; 
		req.message.mediaObject = new WXWebpageObject(content);
		BBSApplication.getApi().sendReq(req);
	}
	
	public static void weiXin_collection_showShare(String content,String title) { 
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// WXSceneFavorite saves the link to the user's WeChat favorites.
		req.scene = SendMessageToWX.Req.WXSceneFavorite;
		req.transaction = buildTransaction("webpage");
		req.message = new WXMediaMessage();
		req.message.title = title; 
		req.message.mediaObject = new WXWebpageObject(content);
		BBSApplication.getApi().sendReq(req);
	}
}
