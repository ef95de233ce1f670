/*
 * A stand-in for the WeChat app on the phone (an app that can't be had). install() puts it in
 * Robolectric's package manager, where the WeChat OpenSDK looks for it; authorize() takes the
 * authorization request the app sent it through the SDK and answers the app's WXEntryActivity as
 * WeChat does, with a code that WeChat's server (played by BackendServer) issued for its user.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.RuntimeEnvironment;

public final class WeChatApp {
    private static final String PACKAGE = "com.tencent.mm";

    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The WeChat user of that name agrees to the authorization request the app sent WeChat last;
     * returns the intent WeChat then sends the app's WXEntryActivity.
     */
    public static Intent authorize(BackendServer backend, String weixinName) {
        Application app = RuntimeEnvironment.getApplication();
        Intent sent = shadowOf(app).getNextStartedActivity();
        if (sent == null || !PACKAGE.equals(sent.getComponent().getPackageName())) {
            throw new AssertionError("the app sent WeChat no request");
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = backend.weixinAuthCode(weixinName);
        resp.state = new SendAuth.Req(sent.getExtras()).state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        return new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum",
                        com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, PACKAGE));
    }
}
