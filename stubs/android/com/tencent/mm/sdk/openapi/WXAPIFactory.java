// Stands in for the WeChat SDK's factory. The API it makes talks to the WeChat app through intents:
// WeChat counts as there when the package com.tencent.mm is installed; sendReq starts WeChat with
// ACTION_SEND (text/plain) carrying the text as EXTRA_TEXT and the extras "description", "transaction",
// "scene" and "appId"; WeChat answers by starting the app's wxapi.WXEntryActivity with the int extra
// "errCode" (a BaseResp.ErrCode), which handleIntent hands to the handler's onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	private static final String WECHAT = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			String app = appId;

			@Override
			public boolean registerApp(String appId) {
				app = appId;
				return isWXAppSupportAPI();
			}

			@Override
			public boolean isWXAppSupportAPI() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!isWXAppSupportAPI()) return false;
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				context.startActivity(new Intent(Intent.ACTION_SEND).setPackage(WECHAT).setType("text/plain")
						.putExtra(Intent.EXTRA_TEXT, send.message.mediaObject.text)
						.putExtra("description", send.message.description)
						.putExtra("transaction", send.transaction).putExtra("scene", send.scene)
						.putExtra("appId", app));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra("errCode")) return false;
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_OK);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
