/*
 * Bridges a JavaScript "share" call to the Umeng social share panel. execute stores the title,
 * content and link in fields, then configPlatforms registers the QQ, QZone, WeChat and WeChat
 * Moments handlers and builds per-platform content from those fields, and finally the panel opens
 * on the UI thread. The shared listener toasts the outcome and, on status 200, notifies the server
 * through respShareSuccess. onActivityResult passes single-sign-on results back to whichever
 * handler started them. The fields must be filled before configPlatforms runs, because both the
 * content objects and the QQ handler read them.
 */
package plugins.share;

import android.content.Intent;
import android.widget.Toast;

import com.lorvivan.client.R;
import com.lorvivan.client.common.network.RequestCallback;
import com.lorvivan.client.common.network.RequestHelper;
import com.lorvivan.client.common.network.ResponseEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SharePlugin extends CordovaPlugin {
	private String DESCRIPTOR = "com.umeng.share";
	private String shareUrl = "";//需要分享的超链接
	private String shareTitle = "";//需要分享的标题
	private String shareContent = "";//分享内容

	/**
	 * Instance initializers run in declaration order, so DESCRIPTOR must stay above this line or
	 * the factory would receive null.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
	/**
	 * One listener instance is kept for the plugin's lifetime and passed to the controller on each
	 * share call.
	 */
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			// Only two status codes produce feedback: 200 reports to the server and then toasts,
			// 40000 toasts a failure, and any other code is silently ignored.
			if (stCode == 200) {
				respShareSuccess();
				Toast.makeText(cordova.getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
			} else if(stCode == 40000){
				Toast.makeText(cordova.getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if ("share".equals(action)) {
			// optString yields an empty string for a missing index, so a call with fewer than
			// three arguments still proceeds with blank title, content or link.
			shareTitle = args.optString(0);
			shareContent = args.optString(1);
			shareUrl = args.optString(2);
			
			// Runs after the three fields are set, since the content built here and the QQ target
			// link copy their current values.
			configPlatforms();  
			registerListener(mShareListener);
        	// Fixes the order of the four platforms in the panel: WeChat, Moments, QQ, then QZone.
        	mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, 
        			SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
        	
        	// execute runs on the bridge thread; the panel is a dialog and opens on the UI thread.
        	cordova.getActivity().runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			mController.openShare(cordova.getActivity(), false);
        		}
        	});
		} else {
			// Cordova reports an action that is not handled as invalid.
			return false;
		}
		// Success is reported as soon as the share panel is asked for, before the user shares
		// anything.
		callbackContext.success();
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 将SSO授权结果交给对应的处理器
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		// A request code that no registered SSO handler owns returns null here, so unrelated
		// activity results pass through untouched.
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	public void registerListener(SocializeListeners.SnsPostListener mShareListener) {
		mController.registerListener(mShareListener);
	}
    
	/**
	 * Drops Tencent Weibo and Sina, adds the four handlers, and builds the content last so it
	 * reflects the latest arguments.
	 */
	private void configPlatforms() {
		// 移除腾讯微博、新浪微博平台的分享
		mController.getConfig().removePlatform( SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA);  
		// 添加QQ、QZone平台
		addQQQZonePlatform();
		// 添加微信、微信朋友圈平台
		addWXPlatform();
		
		setShareContent();
	}
	/**
	 * 根据不同的平台设置不同的分享内容
	 */
	private void setShareContent() {
		//微信分享设置
		UMImage urlImage = new UMImage(cordova.getActivity(), R.drawable.ic_launcher_rt);
		// Each share call builds new content objects from the current fields, replacing the
		// previous call's values on the controller.
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareContent);
		weixinContent.setTitle(shareTitle);
		weixinContent.setTargetUrl(shareUrl);
		weixinContent.setShareMedia(urlImage);
		weixinContent.setShareImage(urlImage);
		mController.setShareMedia(weixinContent);
		
		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(shareUrl);
		circleMedia.setShareImage(urlImage);
		mController.setShareMedia(circleMedia);
		
		//QQ空间分享设置
		UMImage qzoneImage = new UMImage(cordova.getActivity(), R.drawable.ic_launcher_rt);
		// QZone takes its image from urlImage, while qzoneImage is used only for the QQ content
		// below.
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setTargetUrl(shareUrl);
		qzone.setTitle(shareTitle);
		qzone.setShareImage(urlImage);
		mController.setShareMedia(qzone);
		
		//QQ分享设置
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setTargetUrl(shareUrl);
		qqShareContent.setShareImage(qzoneImage);
		mController.setShareMedia(qqShareContent);
	}
	
    /**
     * @function 添加QQ、QQ空间平台支持
     */
    private void addQQQZonePlatform() {
    	String appId = "YOUR_QQ_APP_ID" ;
    	String appKey = "YOUR_QQ_APP_KEY";
    	//添加QQ支持, 并且设置QQ分享内容的target url
    	UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(cordova.getActivity(), appId, appKey);
    	// QQ keeps its own copy of the target link, taken from shareUrl at registration time.
    	qqSsoHandler.setTargetUrl(shareUrl);
    	qqSsoHandler.addToSocialSDK();
    	
    	//添加QZone平台
    	QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(cordova.getActivity(), appId, appKey);
    	qZoneSsoHandler.addToSocialSDK();
    }
    
    /**
     * @功能描述 : 添加微信平台分享
     */
    private void addWXPlatform() {
    	String appId = "YOUR_WEIXIN_APP_ID"; 
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(cordova.getActivity(), appId, appSecret);
        wxHandler.addToSocialSDK();
        
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(cordova.getActivity(), appId, appSecret);
        // Both handlers use the same class and credentials; only this flag makes the second one
        // post to Moments instead of a chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }
    
    /**
     * @funcion : 分享完成后通知给平台分享信息
     */
	private void respShareSuccess() {
		// Sends a null body to this relative path, and both callbacks are empty, so the outcome of
		// the report never reaches the user or the JavaScript side.
		String url = "/WTCManager/rest/share/shareAction.do?method=makeShareAccomplishment";
		RequestHelper.sendAsyncRequest(url, null, new RequestCallback() {
			
			@Override
			public void onSuccess(ResponseEntity response) {
				
			}
			
			@Override
			public void onFailure(Exception ex) {
				
			}
		});
	}
}
