/*
 * The host's part for the tests and the start: starts the backend stand-in once per JVM, points the
 * app's qa environment at it, and runs the app's main looper while waiting for its callbacks.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.ui.layout.ControlSwitcherButton;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.model.BindDevice;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.model.UserInfo;
import com.alroza.xinfeng.model.UserLoggedInfo;
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager;
import com.alroza.xinfeng.mqtt.airwater.MqttAwService;
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager;
import com.alroza.xinfeng.mqtt.eagle.MqttService;
import com.alroza.xinfeng.mqtt.fan.MqttFanManager;
import com.alroza.xinfeng.mqtt.fan.MqttFanService;
import com.alroza.xinfeng.util.ClickThrottle;
import com.alroza.xinfeng.util.PreferenceStore;
import com.briroza.core.net.ApiRequester;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.api2.DeviceApi;
import app.api2.FanApi;
import retrofit2.Call;
import retrofit2.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public final class Hosts {
    private static BackendServer backend;

    public static synchronized BackendServer backend() throws Exception {
        // Retrofit hands the app's callbacks to the main thread, as on a phone, only where it finds
        // Android's VM; it looks once, when it is first loaded.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("app.env", "qa");
            System.setProperty("app.qa.server", backend.baseUrl());
            System.setProperty("app.qa.broker", "127.0.0.1");
            System.setProperty("app.qa.forecast", backend.baseUrl());
            System.setProperty("app.qa.weixin", backend.baseUrl());
            // Plain HTTP to any other host the code names (the log upload, images) goes to the
            // stand-in as a proxy, which answers 404: nothing leaves this machine.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
        freshApp();
        return backend;
    }

    /** The backend stand-in as started, for the device stand-ins' own threads: no fresh app. */
    static BackendServer runningBackend() {
        return backend;
    }

    /**
     * Each test has a new application: the app's singletons start from it, as after a restart. What the
     * last test's screens still had under way runs out first, in its own session.
     */
    public static void freshApp() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (backend.quietMillis() < 300 && System.currentTimeMillis() < end) {
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        set(PreferenceStore.class, null, "instance", null);
        set(ClickThrottle.class, null, "lastClickTime", 0L);
        forgetSession();
        UserManager.getInstance().loadFromPrefs();
    }

    /** Drops the session held in memory, as a process restart does; what was saved stays. */
    public static void forgetSession() throws Exception {
        set(UserManager.class, UserManager.getInstance(), "loggedInfo", null);
        set(UserManager.class, UserManager.getInstance(), "userInfo", null);
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        ShadowLooper.shadowMainLooper().idle();
    }

    /** Taps as a user does, not within the app's half-second click throttle of the last tap. */
    public static void tap(View view) {
        tap(view, 500);
    }

    /** Taps once a click throttle of throttleMillis since the last tap has run out. */
    public static void tap(View view, int throttleMillis) {
        ShadowLooper.idleMainLooper(throttleMillis + 100, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    /** A control button once its pager has laid out its page and the device is applied. */
    public static ControlSwitcherButton enabledControl(Activity activity, int id) throws InterruptedException {
        await(() -> activity.findViewById(id) != null && activity.findViewById(id).isEnabled());
        return activity.findViewById(id);
    }

    /** The activity the last one started, after checking its class. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Drags a wind bar's thumb to its right end and lets go, once the bar takes touches. */
    public static void dragToEnd(View bar) throws InterruptedException {
        await(bar::isEnabled);
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
    }

    /** The device in the user's device list, as the app loads it, or null. */
    public static BindDevice listed(long uid, long id) throws InterruptedException {
        AtomicReference<List<BindDevice>> devices = new AtomicReference<>();
        new DeviceApi().getBindDevices(uid).subscribe(devices::set);
        await(() -> devices.get() != null);
        return devices.get().stream().filter(d -> d.getId() == id).findFirst().orElse(null);
    }

    /** A picker's first wheel (hours) under the view. */
    public static NumberPicker firstWheel(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker wheel = firstWheel(((ViewGroup) view).getChildAt(i));
            if (wheel != null) {
                return wheel;
            }
        }
        return null;
    }

    /** Clicks each text under the view that reads text, such as a picker's "确定". */
    public static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Waits for one request of the app's ApiRequester and returns the data it got, or fails. */
    @SuppressWarnings("unchecked")
    private static <T> T request(Consumer<ApiCallback<ApiResponse<T>>> call)
            throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new ApiCallback<ApiResponse<T>>() {
            @Override
            public void onSuccess(Call<ApiResponse<T>> c,
                                  Response<ApiResponse<T>> response) {
                result.set(response.body());
            }

            @Override
            public void onError(String errMsg) {
                result.set(new AssertionError(errMsg));
            }
        });
        await(() -> result.get() != null);
        if (result.get() instanceof AssertionError) {
            throw (AssertionError) result.get();
        }
        return ((ApiResponse<T>) result.get()).data;
    }

    /** Signs a user in through the app's own requests and keeps the session, as the sign-in screen does. */
    public static long signIn(String phone) throws Exception {
        ApiRequester api = new ApiRequester();
        request(cb -> api.getVerifyCode(phone, 1, (ApiCallback) cb));
        UserLoggedInfo logged = request(cb -> api.loginByPhone(phone, 1, backend.issuedCode(phone), cb));
        UserManager.getInstance().updateLoggedInfo(logged);
        UserInfo info = request(cb -> api.getUserInfo(logged.getUid(), cb));
        UserManager.getInstance().saveUserInfo(info);
        return logged.getUid();
    }

    /**
     * Starts the broker and lets the app bind its Pro, AirWater and fan MQTT services as Android would
     * (Robolectric binds a service to nothing unless told which); then the app's managers bind them again.
     */
    public static void connectMqtt() throws Exception {
        MqttBroker.start();
        // a manager bound to no service (after a logout, or with a bind an earlier test left unanswered)
        // starts anew, as in a new process
        if (!MqttEagleManager.getInstance().isInitialized()) {
            set(MqttEagleManager.class, null, "instance", null);
        }
        if (!MqttFanManager.getInstance().isInitialized()) {
            set(MqttFanManager.class, null, "instance", null);
        }
        if (!MqttAwManager.getInstance().isInitialized()) {
            set(MqttAwManager.class, null, "instance", null);
        }
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(MqttService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MqttService.class),
                new ComponentName(app, MqttService.class), binder);
        MqttEagleManager.getInstance().init(app, null);
        IBinder fanBinder = Robolectric.buildService(MqttFanService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MqttFanService.class),
                new ComponentName(app, MqttFanService.class), fanBinder);
        MqttFanManager.getInstance().initialize(app, null);
        IBinder awBinder = Robolectric.buildService(MqttAwService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MqttAwService.class),
                new ComponentName(app, MqttAwService.class), awBinder);
        MqttAwManager.getInstance().initialize(app, null);
        ShadowLooper.shadowMainLooper().idle();
    }

    /**
     * Binds the signed-in user a Pro with its air monitor paired, runs the Pro's device stand-in on the
     * broker (posting to the backend stand-in) and connects the app's MQTT service to it.
     */
    public static ProDevice runPro(long id, String name) throws Exception {
        return runPro(device(id, name));
    }

    /** As runPro, for the Pro given (its id, name and place). */
    public static ProDevice runPro(Device device) throws Exception {
        bindPro(device);
        long id = device.getId();
        backend.pairMonitor(id, 1);
        ProDevice pro = new ProDevice(id, backend.deviceKey(id));
        pro.postTo(backend);
        pro.connect();
        pro.report();
        connectMqtt();
        return pro;
    }

    /** Binds a Pro to the signed-in user through the app's own bind request. */
    public static void bindPro(long id, String name) throws Exception {
        bindPro(device(id, name));
    }

    /** Binds the Pro given (its id, name and place) to the signed-in user, as above. */
    public static void bindPro(Device device) throws Exception {
        request(cb -> new ApiRequester().addEagle(device, (ApiCallback) cb));
    }

    /**
     * Binds the signed-in user a fan (the C6 when c6, else the H6), runs its device stand-in on the
     * broker (posting to the backend stand-in) and connects the app's MQTT services to it.
     */
    public static FanDevice runFan(long id, String name, boolean c6) throws Exception {
        bindFan(id, name);
        if (c6) {
            backend.setSubType(id, 20);
        }
        FanDevice fan = new FanDevice(id, backend.deviceKey(id), c6);
        fan.postTo(backend);
        fan.connect();
        fan.report();
        connectMqtt();
        return fan;
    }

    /** Binds a fan to the signed-in user through the app's own bind request. */
    public static void bindFan(long id, String name) throws Exception {
        Device device = new Device();
        device.setId(id);
        device.setName(name);
        AtomicReference<Object> done = new AtomicReference<>();
        new FanApi().uploadDevice(device).subscribe(done::set, done::set);
        await(() -> done.get() != null);
        if (done.get() instanceof Throwable) {
            throw new AssertionError((Throwable) done.get());
        }
    }

    /**
     * Binds the signed-in user an AirWater, runs its device stand-in on the broker (posting to the
     * backend stand-in) and connects the app's MQTT services to it.
     */
    public static AirWaterDevice runAirWater(long id, String name) throws Exception {
        return runAirWater(id, name, 10);
    }

    /** As runAirWater, for an AirWater of the model given (the app's Device type: 21 the A3S). */
    public static AirWaterDevice runAirWater(long id, String name, int model) throws Exception {
        bindAirWater(id, name);
        backend.setSubType(id, model);
        AirWaterDevice airWater = new AirWaterDevice(id, backend.deviceKey(id), model);
        airWater.postTo(backend);
        airWater.connect();
        airWater.report();
        connectMqtt();
        return airWater;
    }

    /** Binds an AirWater to the signed-in user through the app's own bind request. */
    public static void bindAirWater(long id, String name) throws Exception {
        bindAirWater(device(id, name));
    }

    /** Binds the AirWater given (its id, name and place) to the signed-in user, as above. */
    public static void bindAirWater(Device device) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        new DeviceApi().updateDeviceInfo(device, 2).subscribe(done::set, done::set);
        await(() -> done.get() != null);
        if (done.get() instanceof Throwable) {
            throw new AssertionError((Throwable) done.get());
        }
    }

    /** A device with the id and name given, at no place set. */
    public static Device device(long id, String name) {
        Device device = new Device();
        device.setId(id);
        device.setName(name);
        return device;
    }
}
