/*
 * Shares text, images and web pages to WeChat through one static IWXAPI, which registerApp must
 * create before any send method does more than show a toast. Local resources are encoded and sent
 * at once on the caller's thread, returning the result of sendReq. The URL-based image and webpage
 * calls only store their arguments in static fields and start a download thread. That thread
 * scales the picture to a 150x150 thumbnail and posts its bytes to the static handler, whose
 * private sendImg or sendWebpage reads the stored fields. Those fields hold whatever the most
 * recent URL-based call wrote.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class WxShareUtil {

	/**
	 * Set once by registerApp and reused by every send; while it is null each public send only
	 * shows the "velrito_register_weixin" toast.
	 */
	private static IWXAPI api;
	/**
	 * Carries thumbnail bytes from the download thread back to the Looper thread that initialized
	 * this class.
	 */
	private static Handler handler;
	/**
	 * 图片用于分享的缩放的大小
	 */
	private final static int THUMB_SIZE = 150;
	/**
	 * 用于储存图片的Byte[]数据的Key
	 */
	private static final String IMG_BYTE = "imgbyte";
	/**
	 * 用于储存分享类型的Key
	 */
	private static final String SEND_TYPE = "sendtype";
	/**
	 * 发送图片
	 */
	private static final int SEND_IMG = 1;
	/**
	 * 发送网页
	 */
	private static final int SEND_WEBPAGE = 2;
	/**
	 * Holds the image URL for the sendImg path and the page URL for the sendWebpage path until the
	 * handler message arrives.
	 */
	private static String webpageUrl;
	private static String title;
	private static String description;
	/**
	 * Scene of the latest URL-based call; the handler uses it, not a value carried in the message.
	 */
	private static int wxscene;
	private static final String tag = "WxShareUtil";

	private WxShareUtil() {

	}
	static {
		// The no-argument Handler binds to the Looper of the thread running this static block, so
		// the class must first be loaded on a Looper thread; otherwise the constructor throws.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				byte[] imgByte = msg.getData().getByteArray(IMG_BYTE);
				// The type put into the Bundle by getImgByte picks the sender; any other value is
				// dropped silently.
				switch (msg.getData().getInt(SEND_TYPE)) {
				case SEND_IMG:
					sendImg(imgByte);
					break;
				case SEND_WEBPAGE:
					sendWebpage(imgByte);
					break;

				default:
					break;
				}

			}
		};
	}

	/**
	 * 将图片转成Bytes数据
	 * 
	 * @param bmp
	 * @param needRecycle
	 * @return
	 */
	private static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Quality 100 JPEG, so the byte count depends on picture content, not only on its size.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			// Recycling comes after compress because the bitmap cannot be drawn once recycled;
			// callers must not use it again.
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取一个新的分享用的transaction
	 * 
	 * @param type
	 * @return
	 */
	private static String buildTransaction(final String type) {
		// Type "img" at millisecond 12345 gives "img12345", and null gives "12345"; two requests
		// in the same millisecond get the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 获取微信可以用的图片byte[]数据
	 * 
	 * @param url
	 * @param type
	 */
	private static void getImgByte(final String url, final int type) {
		// Runs on a new thread because the image must be downloaded; a picture that does not
		// decode (decodeStream returning null) ends the thread with no message, so nothing is
		// shared.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A malformed URL throws here and is only printed, so the share silently does
					// nothing.
					URL picUrl = new URL(url);
					Bitmap bmp = BitmapFactory.decodeStream(picUrl
							.openStream());
					if (bmp == null) {
						return;
					}
					// Scaling ignores aspect ratio: a 600x300 picture becomes 150x150.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
							THUMB_SIZE, THUMB_SIZE, true);
					// A picture already 150x150 comes back as the same bitmap, which is still needed.
					if (thumbBmp != bmp) {
						bmp.recycle();
					}
					// Passing true recycles the thumbnail after compression, and by now the source
					// is recycled too.
					byte[] imgByte = bmpToByteArray(thumbBmp, true);
					// Logs the array reference, not its contents.
					VelritoLog.i(tag, "imgByte:" + imgByte);

					Message msg = Message.obtain();
					Bundle b = new Bundle();
					b.putByteArray(IMG_BYTE, imgByte);
					b.putInt(SEND_TYPE, type);
					msg.setData(b);
					// Hands the bytes to the handler's thread; the send itself never runs on this
					// download thread.
					handler.sendMessage(msg);

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * 在微信中注册app
	 * 
	 * @param context
	 * @param appid
	 */
	public static void registerApp(Context context, String appid) {
		// Only the first call creates and registers the API; later calls, even with a different
		// appid, are ignored.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(context, appid, true);
			api.registerApp(appid);
		}
	}

	/**
	 * 给网络图片用的分享方法 需要先开线程获取byte[]数据 所以处理方式不太一样
	 * 
	 * @param url
	 *            网络图片的网址
	 * @param scene
	 *            SendMessageToWX.Req.WXSceneSession给朋友发送图片 /
	 *            SendMessageToWX.Req.WXSceneTimeline朋友圈
	 */
	public static void sendImg(Context context, String url, int scene) {

		if (null == api) {
			// The app must define the string named "velrito_register_weixin"; if getIdentifier
			// finds none it returns 0 and getString throws.
			VelritoSDKUtil
					.showToast(
							context,
							context.getString(context
									.getResources()
									.getIdentifier(
											"velrito_register_weixin",
											"string",
											context.getPackageName())));
		} else {
			boolean installflag = api.isWXAppInstalled();
			if (installflag) {
				// The picture URL goes into webpageUrl, which the private sendImg later uses as
				// the image's imageUrl.
				webpageUrl = url;
				wxscene = scene;
				// Returns at once; whether the share was sent is only logged later from the
				// handler.
				getImgByte(webpageUrl, WxShareUtil.SEND_IMG);
			} else {
				VelritoSDKUtil.showToast(context, context.getString(context
						.getResources().getIdentifier("velrito_not_weixin",
								"string", context.getPackageName())));
			}
		}
	}

	/**
	 * 给网络图片用的分享方法 异步方式调用
	 * 
	 * @param data
	 *            图片的byte[]
	 */
	private static void sendImg(byte[] data) {
		try {

			WXImageObject imageObj = new WXImageObject();
			// The full image is referenced by its remote URL, while only the downloaded thumbnail
			// travels as bytes.
			imageObj.imageUrl = webpageUrl;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imageObj;

			msg.thumbData = data;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			// Uses the scene stored by the latest URL-based call, which may differ if another call
			// ran during the download.
			req.scene = wxscene;
			// The boolean is only logged; no caller receives it.
			boolean b = api.sendReq(req);
			VelritoLog.i(tag, "b =============== " + b);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 微信图片分享
	 * 
	 * @param bmpresId
	 *            图片的资源
	 * @param scene
	 *            SendMessageToWX.Req.WXSceneSession给朋友发送图片 /
	 *            SendMessageToWX.Req.WXSceneTimeline朋友圈
	 * @return 是否发送成功
	 */
	public static boolean sendImg(Context context, int bmpresId, int scene) {
		boolean b = false;
		if (null == api) {
			VelritoSDKUtil
					.showToast(
							context,
							context.getString(context
									.getResources()
									.getIdentifier(
											"velrito_register_weixin",
											"string",
											context.getPackageName())));
		} else {
			boolean installflag = api.isWXAppInstalled();
			if (installflag) {
				try {
					// A resource that is not a bitmap decodes to null, and the following steps
					// then throw; the catch turns that into a false return.
					Bitmap bmp = BitmapFactory.decodeResource(
							context.getResources(), bmpresId);
					// The image object is built from the full bitmap before bmp may be recycled
					// below.
					WXImageObject imageObj = new WXImageObject(bmp);

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imageObj;

					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
							THUMB_SIZE, THUMB_SIZE, true);
					if (thumbBmp != bmp) {
						bmp.recycle();
					}
					msg.thumbData = bmpToByteArray(thumbBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = scene;
					// b stays false unless sendReq runs and returns true.
					b = api.sendReq(req);
					VelritoLog.i(tag, "b =============== " + b);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				VelritoSDKUtil.showToast(context, context.getString(context
						.getResources().getIdentifier("velrito_not_weixin",
								"string", context.getPackageName())));
			}
		}
		// False when the API is unregistered, WeChat is not installed, or any step threw.
		return b;
	}

	/**
	 * 微信文本分享
	 * 
	 * @param text
	 *            文本内容
	 * @param scene
	 *            SendMessageToWX.Req.WXSceneSession给朋友发送文本 /
	 *            SendMessageToWX.Req.WXSceneTimeline朋友圈
	 * @return 是否发送成功
	 */
	public static boolean sendText(Context context, String text, int scene) {

		boolean b = false;
		if (null == api) {
			VelritoSDKUtil
					.showToast(
							context,
							context.getString(context
									.getResources()
									.getIdentifier(
											"velrito_register_weixin",
											"string",
											context.getPackageName())));
		} else {
			boolean installflag = api.isWXAppInstalled();
			if (installflag) {
				WXTextObject textObj = new WXTextObject();
				// The same text fills both the text object and the message description.
				textObj.text = text;

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = text;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("text");
				req.message = msg;
				req.scene = scene;
				b = api.sendReq(req);
				VelritoLog.i(tag, "b =============== " + b);
			} else {

				VelritoSDKUtil.showToast(context, context.getString(context
						.getResources().getIdentifier("velrito_not_weixin",
								"string", context.getPackageName())));
			}
		}
		return b;
	}

	/**
	 * 给网络图片用的分享方法
	 * 
	 * @param url
	 *            wap的网址
	 * @param title
	 *            wap的标题
	 * @param description
	 *            wap的brief
	 * @param thumbUrl
	 *            用来分享的图片
	 * @param scene
	 *            SendMessageToWX.Req.WXSceneSession给朋友发送消息 /
	 *            SendMessageToWX.Req.WXSceneTimeline朋友圈
	 */
	public static void sendWebpage(Context context, String url, String title,
			String description, String thumbUrl, int scene) {

		if (null == api) {
			VelritoSDKUtil
					.showToast(
							context,
							context.getString(context
									.getResources()
									.getIdentifier(
											"velrito_register_weixin",
											"string",
											context.getPackageName())));
		} else {
			boolean installflag = api.isWXAppInstalled();
			if (installflag) {
				// The page fields are stored before the download starts so the handler can read
				// them when the thumbnail arrives.
				webpageUrl = url;
				WxShareUtil.title = title;
				WxShareUtil.description = description;
				wxscene = scene;
				// Only the thumbnail URL is downloaded; if it fails or does not decode, the
				// webpage is not shared at all.
				getImgByte(thumbUrl, WxShareUtil.SEND_WEBPAGE);
			} else {
				VelritoSDKUtil.showToast(context, context.getString(context
						.getResources().getIdentifier("velrito_not_weixin",
								"string", context.getPackageName())));
			}
		}

	}

	/**
	 * 给网络图片用的分享方法 异步方式调用
	 * 
	 * @param imgData
	 *            wap的顶图的byte[]
	 */
	private static void sendWebpage(byte[] imgData) {

		// Checked again because this runs later on the handler's thread, and WeChat may have been
		// removed meanwhile.
		if (api == null || !api.isWXAppInstalled()) {
			return;
		}

		WXWebpageObject wangye = new WXWebpageObject();
		wangye.webpageUrl = webpageUrl;

		WXMediaMessage msg = new WXMediaMessage(wangye);
		msg.title = title;
		msg.description = description;
		// Thumbnail bytes come from the 150x150 download built in getImgByte.
		msg.thumbData = imgData;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = wxscene;
		boolean b = api.sendReq(req);
		VelritoLog.i(tag, "b......." + b);

	}

	/**
	 * 微信网页分享
	 * 
	 * @param url
	 *            wap的网址
	 * @param title
	 *            wap的标题
	 * @param description
	 *            wap的brief
	 * @param thumbPic
	 *            用来分享的图片
	 * @param scene
	 *            SendMessageToWX.Req.WXSceneSession给朋友发送消息 /
	 *            SendMessageToWX.Req.WXSceneTimeline朋友圈
	 * @return 是否发送成功
	 */
	public static boolean sendWebpage(Context context, String url,
			String title, String description, int thumbPic, int scene) {
		boolean b = false;
		if (null == api) {
			VelritoSDKUtil
					.showToast(
							context,
							context.getString(context
									.getResources()
									.getIdentifier(
											"velrito_register_weixin",
											"string",
											context.getPackageName())));
		} else {
			boolean installflag = api.isWXAppInstalled();
			if (installflag) {
				try {
					WXWebpageObject wangye = new WXWebpageObject();
					wangye.webpageUrl = url;

					WXMediaMessage msg = new WXMediaMessage(wangye);
					msg.title = title;
					msg.description = description;
					// Unlike the other image paths, this resource is not scaled, so its full size
					// is compressed into thumbData.
					Bitmap thumb = BitmapFactory.decodeResource(
							context.getResources(), thumbPic);
					// Recycles the decoded resource once its bytes are taken.
					msg.thumbData = bmpToByteArray(thumb, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = scene;
					b = api.sendReq(req);
					VelritoLog.i(tag, "b =============== " + b);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				VelritoSDKUtil.showToast(context, context.getString(context
						.getResources().getIdentifier("velrito_not_weixin",
								"string", context.getPackageName())));
			}
		}
		return b;
	}

}
