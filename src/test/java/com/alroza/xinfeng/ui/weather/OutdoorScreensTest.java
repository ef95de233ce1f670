/*
 * Checks the outdoor weather and AQI screens against BackendServer's computed outdoor readings. A
 * Pro is bound and placed in a town through the app's own location request, and then the screens
 * are opened. Their text is compared with what outdoorNow gives for the same province, city and
 * town in the current hour. No value is hard-coded, because the backend derives each reading from
 * the place and the hour. The first test also moves the device through the location editor and
 * waits for the weather screen to show the new city.
 */
package com.alroza.xinfeng.ui.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.ui.aqi.AqiDetailActivity;
import com.alroza.xinfeng.ui.device.DeviceLocationEdit;
import com.alroza.xinfeng.ui.device.UserApi;
import com.alroza.xinfeng.ui.layout.CustomItemLayoutMain;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Call;
import retrofit2.Response;
import stubs.BackendServer;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class OutdoorScreensTest {

    /** A Pro bound by the signed-in user and placed in the town, through the app's own requests. */
    private static Device placedPro(long id, String province, String city, String town) throws Exception {
        Hosts.bindPro(id, "客厅新风");
        Device device = new Device();
        device.setId(id);
        device.setDeviceType(1);
        device.setName("客厅新风");
        device.setProvince(province);
        device.setCity(city);
        device.setTown(town);
        AtomicBoolean placed = new AtomicBoolean();
        // Only success sets the flag, and the await below blocks until it is set, so the place is
        // stored before any screen loads.
        UserApi.updateDeviceLocation(device, false, new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
                placed.set(true);
            }
        });
        Hosts.await(placed::get);
        return device;
    }

    /**
     * Reads a TextView's text by id; an id missing from the activity gives a NullPointerException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theWeatherScreenShowsTheWeatherOfTheDevicesCity() throws Exception {
        BackendServer backend = Hosts.backend();
        Hosts.signIn("13900009211");
        Device device = placedPro(9211, "广东省", "广州市", "天河区");
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // Robolectric only records the intent that start sends; the next line builds the activity
        // from it.
        WeatherDetailActivity.Companion.start(main, 1, device, 10);
        WeatherDetailActivity weather = Robolectric.buildActivity(WeatherDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        JsonObject now = backend.outdoorNow("广东省", "广州市", "天河区");
        // The AQI text ends with the number after a space, so the check matches on the end of the
        // text.
        Hosts.await(() -> text(weather, R.id.weatherCurAqiValue).endsWith(" " + now.get("aqi").getAsInt()));
        assertEquals("当前城市：广州市", text(weather, R.id.weatherCurCity));
        // Humidity comes as a fraction and is shown as a percentage: for example 0.47 gives
        // round(47.0) = 47.
        assertEquals(String.valueOf(Math.round(now.get("humidity").getAsFloat() * 100)), text(weather, R.id.weatherCurHPercent));
        // The backend's pm25 is aqi * 7 / 10 in integer arithmetic, so aqi 100 gives 70.
        assertEquals("PM2.5   " + now.get("pm25").getAsInt() + "μg/m³", text(weather, R.id.weatherCurPM25Value));
        // The backend's daily forecast starts with today, so the first day of the list reads 今天.
        Hosts.await(() -> "今天".equals(text(weather, R.id.weather5DayItemDay)));

        // 修改位置 moves the device (to the picker's first place, with the coordinates it has), and the
        // screen then shows the new place's weather
        device.setLatitude(23.13);
        device.setLongitude(113.26);
        View change = weather.findViewById(R.id.airInputLocation);
        assertEquals(View.VISIBLE, change.getVisibility());
        Hosts.tap(change);
        DeviceLocationEdit edit = Hosts.started(weather, DeviceLocationEdit.class);
        Hosts.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        Hosts.tap(edit.findViewById(R.id.select_addr_text));
        // Confirms the picker with its 确定 button, keeping its first place, which the checks below
        // expect to be 北京市 / 东城区.
        Hosts.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Hosts.tap(edit.findViewById(R.id.save_button));
        // Computed from the new place and the current hour, just as the Guangzhou reading was.
        JsonObject beijing = backend.outdoorNow("北京市", "北京市", "东城区");
        Hosts.await(() -> "当前城市：北京市".equals(text(weather, R.id.weatherCurCity))
                && text(weather, R.id.weatherCurAqiValue).endsWith(" " + beijing.get("aqi").getAsInt()));
    }

    @Test
    public void theProsAqiItemOpensTheAqiOfItsCity() throws Exception {
        BackendServer backend = Hosts.backend();
        Hosts.signIn("13900009212");
        placedPro(9212, "浙江省", "杭州市", "西湖区");
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // The item should show the town's outdoor aqi as bare digits, and the detail screen is
        // expected to show the same number.
        String aqi = String.valueOf(backend.outdoorNow("浙江省", "杭州市", "西湖区").get("aqi").getAsInt());
        Hosts.await(() -> main.findViewById(R.id.eagleAqiItem) != null
                && aqi.equals(((TextView) ((CustomItemLayoutMain) main.findViewById(R.id.eagleAqiItem)).getChildAt(1)).getText().toString()));
        Hosts.tap(main.findViewById(R.id.eagleAqiItem));
        AqiDetailActivity detail = Robolectric.buildActivity(AqiDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Hosts.await(() -> aqi.equals(text(detail, R.id.aqiCurAqi)));
    }
}
