package com.alroza.xinfeng;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager;
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager;
import com.alroza.xinfeng.mqtt.fan.MqttFanManager;

/**
 * The app's Application: the process-wide context, the restored login session and whether any
 * screen is in the foreground.
 */
public class AirMxApplication extends Application {

    private static AirMxApplication instance;

    public static boolean appCreated;
    public static boolean appReady;

    private int startedActivities;

    public static AirMxApplication getInstance() {
        return instance;
    }

    public static AirMxApplication getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UserManager.getInstance().loadFromPrefs();
        MqttEagleManager.getInstance().init(this, null);
        MqttAwManager.getInstance().initialize(this, null);
        MqttFanManager.getInstance().initialize(this, null);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        appCreated = true;
    }

    /**
     * 没有任何界面处于前台
     */
    public boolean isInBackground() {
        return startedActivities <= 0;
    }

    /**
     * 是否使用测试账号：测试账号登录尚无入口，始终为否
     */
    public boolean isTestMode() {
        return false;
    }

    /**
     * 退出登录，回到登录页
     */
    public void logout() {
        UserManager.getInstance().logout();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * 登录过期（错误码10000）
     */
    public void handleLoginExpired() {
        ToastUtils.show(R.string.msg_login_expired);
        logout();
    }
}
