/*
 * Sends text, webpage, image or file messages to WeChat through the OpenSDK and reports the
 * outcome to a ShareListener. The private constructor creates and registers the API handle, and
 * instances come from the static factories, which fill a ShareContent. send stores the listener,
 * picks a request builder by content type, sets the scene from the channel and then fires onStart.
 * onResponse, which must follow send so the listener is set, maps the reply's error code to
 * onSuccess, onCancel or onError.
 */
package com.alroza.xinfeng.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.alroza.xinfeng.AirMxApplication;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WeChatShareSender extends ShareHandler {

	/**
	 * Holds the channel, content type and payload that every builder and callback reads.
	 */
	private ShareContent content;

	private IWXAPI api;

	/**
	 * Set only by send, so responses delivered without an earlier send reach no listener.
	 */
	private ShareListener callback;

	private WeChatShareSender(String weChatAppId, ShareContent shareContent) {
		content = shareContent;
		// Registering with the same app id lets the WeChat app route the share reply back to this
		// app.
		api = WXAPIFactory.createWXAPI(AirMxApplication.getInstance(), weChatAppId, false);
		api.registerApp(weChatAppId);
	}

	/**
	 * The bitmap becomes a 150x150 thumbnail compressed toward 30 KB by
	 * BitmapShareUtils.compressToTargetSize. When there is no bitmap, the message carries no
	 * thumbnail.
	 */
	private SendMessageToWX.Req buildWebpageRequest() {
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = content.getLink();
		final WXMediaMessage wxMediaMessage = new WXMediaMessage(webpageObject);
		wxMediaMessage.title = content.getTitle();
		wxMediaMessage.description = content.getText();
		Bitmap bitmap = content.getBitmap();
		if(bitmap != null) {
			Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
			wxMediaMessage.thumbData = BitmapShareUtils.compressToTargetSize(30, thumbBitmap);
		}
		SendMessageToWX.Req request = new SendMessageToWX.Req();
		// The transaction string is unique per millisecond and identifies this request in the
		// response.
		request.transaction = "webpage" + System.currentTimeMillis();
		request.message = wxMediaMessage;
		return request;
	}

	private SendMessageToWX.Req buildTextRequest() {
		WXTextObject textObject = new WXTextObject();
		textObject.text = content.getText();
		final WXMediaMessage wxMediaMessage = new WXMediaMessage(textObject);
		wxMediaMessage.mediaObject = textObject;
		SendMessageToWX.Req request = new SendMessageToWX.Req();
		request.message = wxMediaMessage;
		request.transaction = System.currentTimeMillis() + "";
		return request;
	}

	public static WeChatShareSender createFileShare(ShareChannel channel, String filePath, String weChatAppId) {
		ShareContent shareContent = new ShareContent();
		shareContent.setChannel(channel);
		shareContent.setContentType(ShareContentType.FILE);
		shareContent.setUrl(filePath);
		return new WeChatShareSender(weChatAppId, shareContent);
	}

	/**
	 * Returns null when the path no longer exists, which makes send show its failure toast instead
	 * of sending.
	 */
	private SendMessageToWX.Req buildFileRequest() {
		File file = new File(content.getUrl());
		if(!file.exists()) {
			return null;
		}
		WXFileObject wxFileObject = new WXFileObject();
		wxFileObject.filePath = content.getUrl();
		final WXMediaMessage wxMediaMessage = new WXMediaMessage(wxFileObject);
		wxMediaMessage.mediaObject = wxFileObject;
		wxMediaMessage.title = file.getName();
		SendMessageToWX.Req request = new SendMessageToWX.Req();
		request.message = wxMediaMessage;
		request.transaction = System.currentTimeMillis() + ":file";
		return request;
	}

	/**
	 * The image request shares the file at iconPath; the bitmap is stored but only the webpage
	 * builder reads it.
	 */
	public static WeChatShareSender createImageShare(ShareChannel channel, Bitmap bitmap, String iconPath, String weChatAppId) {
		ShareContent shareContent = new ShareContent();
		shareContent.setChannel(channel);
		shareContent.setContentType(ShareContentType.IMAGE);
		shareContent.setThumbnailPath(iconPath);
		shareContent.setBitmap(bitmap);
		return new WeChatShareSender(weChatAppId, shareContent);
	}

	/**
	 * When the installed WeChat reports a high enough API level and the device runs SDK 20 or
	 * later, it sends a FileProvider content URI. Otherwise it sends the plain file path. Any
	 * throwable yields null.
	 */
	private SendMessageToWX.Req buildImageRequest() {
		try {
			String imagePath;
			if (isWxApiSupported() && isSdkAtLeast20()) {// 微信支持时通过FileProvider的content uri分享本地文件
				File file = new File(content.getThumbnailPath());
				imagePath = getShareUri(AirMxApplication.getInstance(), file);
			} else {
				imagePath = content.getThumbnailPath();
			}

			WXImageObject wxImageObject = new WXImageObject();
			wxImageObject.setImagePath(imagePath);
			final WXMediaMessage wxMediaMessage = new WXMediaMessage();
			wxMediaMessage.mediaObject = wxImageObject;
			SendMessageToWX.Req request = new SendMessageToWX.Req();
			request.transaction = "img" + System.currentTimeMillis();
			request.message = wxMediaMessage;
			return request;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
	}

	@Override
	public void send(ShareListener shareListener) {
		callback = shareListener;
		ShareContentType contentType = content.getContentType();
		ShareChannel channel = content.getChannel();
		if(content == null || contentType == null || channel == null) {
			ToastUtils.show("分享参数错误");
			return;
		}

		if(!api.isWXAppInstalled()) {
			ToastUtils.show("微信未安装");
			return;
		}

		SendMessageToWX.Req request;
		// Any content type other than IMAGE, TEXT or FILE is built as a webpage.
		if(contentType == ShareContentType.IMAGE) {
			request = buildImageRequest();
		} else if(contentType == ShareContentType.TEXT) {
			request = buildTextRequest();
		} else if(contentType == ShareContentType.FILE) {
			request = buildFileRequest();
		} else {
			request = buildWebpageRequest();
		}
		if(request == null) {
			ToastUtils.show("初始化失败");
			return;
		}

		// Channels other than these two leave the request's default scene in place.
		if(channel == ShareChannel.WX_FRIENDS) {
			request.scene = SendMessageToWX.Req.WXSceneSession;
		} else if(channel == ShareChannel.WX_CIRCLE) {
			request.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		// onStart fires right after the request is handed to the SDK, before any response arrives.
		api.sendReq(request);
		if(callback != null) {
			callback.onStart(content.getChannel(), content.getContentType());
		}
	}

	@Override
	public void onResponse(BaseResp response) {
		// ERR_OK maps to success and ERR_USER_CANCEL to cancel; every other code goes to onError
		// with the code and its message.
		switch (response.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				if(callback != null) {
					callback.onSuccess(content.getChannel(), content.getContentType());
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if(callback != null) {
					callback.onCancel(content.getChannel(), content.getContentType());
				}
				break;
			default:
				if(callback != null) {
					callback.onError(content.getChannel(), content.getContentType(), response.errCode, response.errStr);
				}
		}
	}

	public boolean isSdkAtLeast20() {
		return Build.VERSION.SDK_INT >= 20;
	}

	public boolean isWxApiSupported() {
		return api.getWXAppSupportAPI() >= 0x27000D00;
	}

	/**
	 * The authority is the package name plus ".wechatShare" and must match a FileProvider declared
	 * in the manifest, or getUriForFile throws. Read permission is granted to the WeChat package
	 * so it can open the URI. Returns null for a null or missing file.
	 */
	public String getShareUri(Context context,File file){
		if(file == null || !file.exists()){
			return null;
		}
		Uri shareUri;
		String shareUriAuth = context.getPackageName() + ".wechatShare";
		shareUri = FileProvider.getUriForFile(context,shareUriAuth,file);
		context.grantUriPermission("com.tencent.mm",shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return shareUri.toString();
	}

}
