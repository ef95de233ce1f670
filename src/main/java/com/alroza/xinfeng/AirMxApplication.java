/*
 * Holds the process-wide Application singleton and sets up its services. onCreate restores the
 * saved login session, applies the chosen language, subscribes to the event bus and initializes
 * the three MQTT managers, in that order. Activity lifecycle callbacks keep a list of created
 * activities, which are all recreated on a language change. They also keep a count of started
 * activities, which tells whether the app is in the background. logout ends the MQTT managers and
 * the session together and restarts at the login screen.
 */
package com.alroza.xinfeng;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.event.LanguageChangeEvent;
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager;
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager;
import com.alroza.xinfeng.mqtt.fan.MqttFanManager;
import com.alroza.xinfeng.util.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's Application: the process-wide context, the restored login session and whether any
 * screen is in the foreground.
 */
public class AirMxApplication extends Application {

    /**
     * Set at the start of onCreate; before that, getInstance and getApplication both return null.
     */
    private static AirMxApplication instance;

    public static boolean appCreated;
    public static boolean appReady;

    /**
     * Started minus stopped activities. For example, two activities started and one stopped leaves
     * 1, so the app still counts as in the foreground.
     */
    private int startedActivities;

    /**
     * Activities between their create and destroy callbacks; onLanguageChanged recreates each of
     * them.
     */
    private final List<Activity> openActivities = new ArrayList<>();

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
        applyLanguage(getResources());
        EventBus.getDefault().register(this);
        MqttEagleManager.getInstance().init(this, null);
        MqttAwManager.getInstance().initialize(this, null);
        MqttFanManager.getInstance().initialize(this, null);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                openActivities.add(activity);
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
                openActivities.remove(activity);
            }
        });
        // Becomes true only after the session, language, event bus and MQTT managers are all set
        // up.
        appCreated = true;
    }

    @Override
    public void onTerminate() {
        EventBus.getDefault().unregister(this);
        super.onTerminate();
    }

    /**
     * 语言已切换（AccountFragment 已写入 app_language）：应用的资源换成所选语言，打开的界面重建
     */
    @Subscribe
    public void onLanguageChanged(LanguageChangeEvent event) {
        applyLanguage(getResources());
        // Loops over a copy, because recreating an activity runs destroy and create callbacks that
        // can change openActivities while the loop is running.
        for (Activity activity : new ArrayList<>(openActivities)) {
            activity.recreate();
        }
    }

    /**
     * 界面的上下文换成所选语言
     */
    public static Context withLanguage(Context base) {
        // The base configuration is copied, so the base context keeps its own locale; only the
        // returned context uses the chosen language.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(language());
        return base.createConfigurationContext(config);
    }

    private static void applyLanguage(Resources resources) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(language());
        // Changes the application's own resources in place, so later lookups through getResources
        // use the chosen language.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * app_language：en、zh，其它（default）为手机的语言
     */
    private static Locale language() {
        String language = PreferenceStore.getInstance().getString("app_language", "default");
        if ("en".equals(language) || "zh".equals(language)) {
            return new Locale(language);
        }
        // Any other stored value, including the fallback "default" used when nothing is stored,
        // follows the first system locale; for example, a stored "fr" is ignored.
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /**
     * 没有任何界面处于前台
     */
    public boolean isInBackground() {
        // Zero or less means every activity that was started has since been stopped.
        return startedActivities <= 0;
    }

    /**
     * 是否使用测试账号：测试账号登录尚无入口，始终为否
     */
    public boolean isTestMode() {
        return false;
    }

    /**
     * 退出登录：结束三个 MQTT 连接（它们用的是此用户的名字、令牌和用户主题），清除会话，回到登录页
     */
    public void logout() {
        MqttEagleManager.getInstance().unInitial();
        MqttAwManager.getInstance().unInitial();
        MqttFanManager.getInstance().unInitial();
        UserManager.getInstance().logout();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is required to start an activity from the application context, and CLEAR_TASK
        // removes the existing screens so that back cannot return to them.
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
