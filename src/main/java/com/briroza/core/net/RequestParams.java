/*
 * Builds the signed form map for an API request. It copies path and params from the incoming
 * fields and adds the current uid, a request id, the device code and a source of 0. For all but
 * the verify-code and login paths, it also adds an MD5 sig over those values and the session
 * token.
 */
package com.briroza.core.net;

import android.text.TextUtils;

import com.alroza.xinfeng.AirMxApplication;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.util.DeviceIdHelper;
import com.alroza.xinfeng.util.Md5Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    /**
     * For example, path "app/GET/userInfo" with uid 42 gives a 14-digit local timestamp followed
     * by "-42-app/GET/userInfo". Two requests on the same path within one second share an id.
     */
    private static String buildRequestId(String path, long uid) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        StringBuilder builder = new StringBuilder();
        builder.append(sdf.format(date))
                .append("-").append(uid).append("-").append(path);
        return builder.toString();
    }

    /**
     * 网络请求需要签名验证
     */
    public static Map<String, Object> buildParams(Map<String, String> params) {
        String path = params.get("path");
        String strParams = params.get("params");
        Map<String, Object> map = new HashMap<>();
        map.put("path", path);
        long uid = UserManager.getInstance().getUid();
        map.put("uid", uid);
        String reqId = buildRequestId(path, uid);
        map.put("reqid", reqId);
        String mCode = DeviceIdHelper.getDeviceId(AirMxApplication.getInstance());
        if (TextUtils.isEmpty(mCode)) {
            mCode = "";
        }
        map.put("mCode", mCode);
        int source = 0;
        map.put("source", source);
        map.put("params", strParams);

        String token = "";

        if (!"app/GET/verifyCode".equals(path) &&
                !"app/LOGIN/phone".equals(path) &&
                !"app/LOGIN/weixin".equals(path)) {

            // The concatenation order is path, uid, source, reqid, mCode, token ("" when logged
            // out), params. Changing any value or the order changes the sig.
            String signSource = path + uid + source + reqId + mCode + (UserManager.getInstance().isLoggedIn() ? UserManager.getInstance().getToken() : token) + strParams;
            String sig = Md5Util.md5(signSource);
            map.put("sig", sig);

        }
        return map;
    }


}
