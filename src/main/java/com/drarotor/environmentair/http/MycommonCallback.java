/*
 * Adapts an xUtils string callback to Android Handler messages. onSuccess posts what HTTP_OK with
 * the response text in obj, onError posts HTTP_FALSE with the Throwable in obj, and both put the
 * caller's flag in arg1. When isShow is true, the constructor shows a BlockDialog right away and
 * each of those two methods dismisses it after posting. onCancelled and onFinished do nothing.
 */
package com.drarotor.environmentair.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.drarotor.environmentair.utils.StringUtils;
import com.drarotor.environmentair.view.BlockDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class MycommonCallback implements Callback.CommonCallback<String> {

	private Context mContext;
	private Handler mHandler;
	private String id;
	private Gson gson;
	private int flag;
	private String hintString;
	private BlockDialog bldia;
	private boolean isShow;

	public final static int HTTP_OK = 1; // HTTP成功
	public final static int HTTP_FALSE = 2; // HTTP失败

	public MycommonCallback(Handler handler, String hintString, Context mContext, boolean isShow, int... flag) {
		this.mHandler = handler;
		// Falls back to 请稍后 whenever StringUtils.checkNull returns false for the given hint.
		this.hintString = StringUtils.checkNull(hintString) ? hintString : "请稍后";
		this.mContext = mContext;
		this.isShow = isShow;
		// Only the first vararg is used, and none given means flag 0.
		this.flag = flag == null || flag.length <= 0 ? 0 : flag[0];
		if (isShow) {
			bldia = new BlockDialog(mContext, this.hintString);
			bldia.show();
		}
	}

	/**
	 * Same as the first constructor, but also keeps id, which onSuccess merges into the response.
	 */
	public MycommonCallback(Handler handler, String hintString, Context mContext, boolean isShow, String id, int... flag) {
		this.mHandler = handler;
		this.hintString = StringUtils.checkNull(hintString) ? hintString : "请稍后";
		this.mContext = mContext;
		this.isShow = isShow;
		this.id = id;
		this.flag = flag == null || flag.length <= 0 ? 0 : flag[0];
		if (isShow) {
			bldia = new BlockDialog(mContext, this.hintString);
			bldia.show();
		}
	}

	@Override
	public void onSuccess(String result) {
		if (mHandler == null)
			return;
		// Obtaining the message from mHandler makes that handler its target, so sendMessage below
		// delivers to it.
		Message message = mHandler.obtainMessage();
		message.obj = result;
		gson = new Gson();
		if (id != null && !id.isEmpty()) {
			//有id时把它作为signFileId写入返回结果
			JSONObject obj = null;
			try {
				// If the response is not a JSON object, the JSONException is caught and
				// message.obj keeps the raw text set above, so the handler still gets HTTP_OK.
				obj = new JSONObject(result);
				obj.put("signFileId", id);
				message.obj = obj.toString();
				Log.e("tag", "========onSuccess=========>" + message.obj);
			} catch (JSONException e) {
				Log.e("tag", " Exception.....", e);
			}
		}
		message.arg1 = flag;
		message.what = HTTP_OK;
		try {
			mHandler.sendMessage(message);
			if (isShow) {
				// A failing dismiss is only logged, so it cannot turn an already delivered success
				// into an error.
				try {
					bldia.dismiss();
				} catch (Exception e) {
					Log.i("tag", "------------------------------>" + e);
				}
			}
		} catch (Exception e) {
			Log.e("tag", " Exception.....", e);
		}
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		if (mHandler == null)
			return;
		Message message = mHandler.obtainMessage();
		// On failure obj holds the Throwable rather than text, so handlers must check what before
		// casting obj.
		message.obj = ex;
		Log.i("Request", "request-----> " + message.obj);
		message.arg1 = flag;
		message.what = HTTP_FALSE;
		mHandler.sendMessage(message);
		if (isShow) {
			try {
				bldia.dismiss();
			} catch (Exception e) {
				Log.i("tag", "------------------------------>" + e);
			}
		}
		Log.i("TT", "失败--->" + ex.toString());
	}

	@Override
	public void onCancelled(Callback.CancelledException cex) {

	}

	@Override
	public void onFinished() {

	}

}
