/*
 * Base of every screen. It passes the base context through AirMxApplication.withLanguage, keeps
 * the activity on ActivityStackManager's stack from onCreate to onDestroy, and registers it with
 * the default EventBus only when its class declares a @Subscribe method. Registration waits until
 * onPostCreate, after the subclass's onCreate has had a chance to register itself. onDestroy
 * undoes both registrations before the platform teardown.
 */
package com.briroza.core.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alroza.xinfeng.ActivityStackManager;
import com.alroza.xinfeng.AirMxApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * 所有界面的基类：登记在界面栈中，直到销毁；有 @Subscribe 方法的界面同时登记到 EventBus
 */
public abstract class StatusBarActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AirMxApplication.withLanguage(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().push(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 自己已在 onCreate 中登记的界面不再登记
        if (!EventBus.getDefault().isRegistered(this) && subscribes()) {
            // EventBus.register throws for an object that is already registered or that has no
            // @Subscribe methods, so both checks above guard this call.
            EventBus.getDefault().register(this);
        }
    }

    private boolean subscribes() {
        // Walks from the runtime class up to, but not including, this class, so @Subscribe methods
        // in any intermediate base count too; getDeclaredMethods also sees private ones. The loop
        // always ends because every subclass chain reaches StatusBarActivity.
        for (Class<?> type = getClass(); type != StatusBarActivity.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before leaving the stack and before super.onDestroy, so the screen stops
        // receiving events before it is torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
