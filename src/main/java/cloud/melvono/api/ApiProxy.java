/*
 * Sends a request to the stored server with the stored session token. Both come from the "USER"
 * preferences and default to empty text, so with nothing saved the URL is just url.
 */
package cloud.melvono.api;

import android.content.Context;
import android.content.SharedPreferences;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.AData;
import cloud.melvono.api.entity.AResult;

public class ApiProxy {
	public static AResult Ajax(String url, AData param, final OnResult resulthandler){
		SharedPreferences user = BaseApplication.App.getSharedPreferences("USER",Context.MODE_PRIVATE);
		String token = user.getString("token","");
		String server = user.getString("server","");

		// This writes into the caller's AData, so the "token" key stays on param after the call.
		param.put("token",token);
		return ApiHttp.HttpReq(server+url,param,resulthandler);
	}
}
