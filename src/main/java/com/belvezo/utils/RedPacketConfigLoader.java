/*
 * Fetches the red packet setting from the server and caches it in AppConfig under RP_SETTING;
 * later calls do nothing while that key exists. A transport failure or a non-zero header status
 * shows a toast through activity.runOnUiThread, because the callback runs on an OkHttp worker
 * thread.
 */
package com.belvezo.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.belvezo.AppConfig;
import com.belvezo.bean.RPSetting;

public class RedPacketConfigLoader {

	public static void fetchRedPacketSetting(final Context context, final Activity activity) {
		if (!AppConfig.has("RP_SETTING")) {
			ApiClient.getInstance().post("/sendredenvelope/setting", null, true, new RequestCallback2() {
				@Override
				public void Success(String res) {
					RPSetting resp = JsonUtils.fromJson(res, RPSetting.class);
					if (resp.getHeader().getStatus() != 0) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "配置信息获取失败。", Toast.LENGTH_LONG).show();
							}
						});
						return;
					}
					// The setting is stored only when the status is 0, so a failed fetch is
					// retried on the next call.
					AppConfig.put("RP_SETTING", resp.getData(), false);
				}

				@Override
				public void Fail(String error) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "配置信息获取失败。", Toast.LENGTH_LONG).show();
						}
					});
				}
			});
		}
	}

}
