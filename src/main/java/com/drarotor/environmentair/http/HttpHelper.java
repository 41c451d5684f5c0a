/*
 * Wraps the app's network calls: a blocking image download, a connectivity check, and request
 * builders that each pick an endpoint from HttpUrl, add parameters and hand them to xUtils through
 * xutilPost or xutilGet. Results come back through a MycommonCallback, which posts a message to
 * the caller's Handler with the caller's flag in arg1, so one Handler can tell several requests
 * apart. Every request builder calls checkNetWork first. Only LOGIN reports the offline case; the
 * other builders then send nothing.
 */
package com.drarotor.environmentair.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.drarotor.environmentair.app.MyApplication;
import com.drarotor.environmentair.utils.MyUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpHelper {


	/**
	 * 从网络地址加载图片
	 * @param path
	 * 		网络图片地址
	 * @return
	 * @throws Exception
	 */
    public static Bitmap getbitmap(String path) throws Exception {
        // Runs on the calling thread and blocks until the whole image is read, so it needs a
        // background thread, because Android rejects network I/O on the main thread. decodeStream
        // returns null for data it cannot decode, and that null is returned as is.
        URL imageurl = new URL(path);
        Bitmap bitmap = null;
        HttpURLConnection conn = (HttpURLConnection) imageurl
                .openConnection();
        InputStream is = null;
        try {
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } finally {
            // The finally block closes the stream and disconnects even when connect or decoding
            // throws; the exception still reaches the caller.
            if (is != null)
                is.close();
            conn.disconnect();
        }

        return bitmap;
    }

    /**
     * 判断网络是否可用
     */
    public synchronized static boolean checkNetWork(Context mContext) {
        // Returns false when there is no active network, and otherwise whatever isConnected
        // reports, so a network that exists but is still connecting counts as unavailable.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnected();
        }
        return false;
    }


	public static void LOGIN(Handler mHandler, Context mContext, String code,boolean isShow, int flag){
		RequestParams params = new RequestParams(HttpUrl.LOGIN);
		// The login code is sent as a single body part with an empty name and a JSON content type,
		// so it forms the request body rather than a named form field.
		params.addBodyParameter("", code,"application/json");
		if(checkNetWork(mContext)){
			// The callback is built only on this online path, because building it with isShow true
			// shows its waiting dialog at once.
			xutilPost(params, new MycommonCallback(mHandler, "", mContext,isShow, flag));
		}else{
			// 无网络时按请求失败回报，登录界面不会一直等待
			mHandler.obtainMessage(MycommonCallback.HTTP_FALSE, flag, 0).sendToTarget();
		}
	}

	public static void selectByCondition(Handler mHandler, Context mContext, String paramStr, int flag){
		RequestParams params = new RequestParams(HttpUrl.selectByCondition);
		params.addBodyParameter("paramStr", paramStr);
		if(checkNetWork(mContext)){
			// When offline, nothing is sent and no message reaches mHandler, so the caller gets no
			// reply in that case.
			xutilGet(params, new MycommonCallback(mHandler, "", mContext,true, flag));
		}
	}
	public static void selectByLoginId(Handler mHandler, Context mContext, String paramStr, int flag){
		RequestParams params = new RequestParams(HttpUrl.selectByCondition);
		// This uses the same endpoint as selectByCondition, and the extra type value of "2" is
		// what tells the two queries apart in the request.
		params.addBodyParameter("type", "2");
		params.addBodyParameter("paramStr", paramStr);
		if(checkNetWork(mContext)){
			xutilGet(params, new MycommonCallback(mHandler, "", mContext,true, flag));
		}
	}

	public static void getPhoneByMac(Handler mHandler, Context mContext, String mac, int flag){
		RequestParams params = new RequestParams(HttpUrl.getPhoneByMac);
		params.addBodyParameter("mac", mac);
		if(checkNetWork(mContext)){
			xutilGet(params, new MycommonCallback(mHandler, "", mContext,true, flag));
		}
	}

	public static void CHECKUSESTATUS(Handler mHandler, Context mContext, int flag){
		RequestParams params = new RequestParams(HttpUrl.CHECKUSESTATUS);
		Log.e("versionNumber", "CHECKUSESTATUS: "+ MyUtils.getVersionCode(mContext));
		params.addBodyParameter("versionNumber", MyUtils.getVersionCode(mContext)+"");
		params.addBodyParameter("productType", "2");
		if(checkNetWork(mContext)){
			// isShow is false here, so the version check runs without a waiting dialog.
			xutilGet(params, new MycommonCallback(mHandler, "", mContext,false, flag));
		}
	}






	private static void xutilPost(RequestParams params, Callback.CommonCallback<?> callBack) {
		Log.i("xutilPost", "xutilPost params : " + params.toString());
		// The connect timeout is in milliseconds, so 20 * 1000 is 20 seconds. Unlike xutilGet, no
		// Authorization header is added, so the login request carries none.
		params.setConnectTimeout(20 * 1000);
		x.http().post(params, callBack);
	}

    private static void xutilGet(RequestParams params, Callback.CommonCallback<?> callBack) {
        // Every GET carries MyApplication.userId as its Authorization header, read at the moment
        // of the call, so a request made before it is set sends whatever value it holds then.
        params.addHeader("Authorization", MyApplication.userId);
        Log.i("xutilGet", "xutilGet params : " + params.toString());
        params.setConnectTimeout(20 * 1000);
        x.http().get(params, callBack);
    }

	/**
	 * 下载更新安装包
	 *
	 * @param webAddress
	 * @param callBack
	 */
	public static void downloadUpdateApk(Context context,String webAddress, Callback.ProgressCallback callBack) {
		// 存到应用私有目录，其他应用无法替换；下载地址不带用户的Authorization头
		String apkPath = context.getFilesDir() + "/temp.apk";
		// The file name is fixed, so each download writes to the same path inside getFilesDir().
		RequestParams params = new RequestParams(webAddress);
		params.setSaveFilePath(apkPath);
		params.setConnectTimeout(20 * 1000);
		x.http().get(params, callBack);
	}


}
