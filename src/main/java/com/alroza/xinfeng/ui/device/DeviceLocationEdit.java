/*
 * Lets the user set a device's location as a province, city and district chosen in a three-level
 * picker, plus a free-text street. onCreate takes the Device from the intent, pre-fills both
 * fields and sets up the save-button rules and input filters. It then parses the city XML resource
 * on an io thread into three aligned nested lists for the picker. Saving copies the selections and
 * street into the device. If the device lacks positive coordinates, AMap geocoding fills them in
 * first. submitDevice then calls an API chosen by device type, and on success posts a DeviceHolder
 * event and finishes.
 */
package com.alroza.xinfeng.ui.device;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.api2.DeviceApi;
import app.api2.FanApi;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.alroza.lib.pickerview.PickerView;
import com.alroza.lib.pickerview.lib.WheelView;
import com.alroza.lib.pickerview.listener.OnDismissListener;
import com.alroza.lib.pickerview.listener.OnOptionsSelectListener;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.event.DeviceHolder;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.ui.chart.EmojiInputFilter;
import com.alroza.xinfeng.ui.chart.MaxLengthInputFilter;
import com.briroza.core.base.ToolbarStatusBarActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class DeviceLocationEdit extends ToolbarStatusBarActivity implements View.OnClickListener {
    private TextView selectAddrText;
    private View saveButton;
    private PickerView pvOptions;
    /**
     * Edited in place by saveLocation and the geocode callback, then sent by submitDevice.
     */
    private Device device;

    /**
     * The three lists are aligned by position: cityList.get(p) holds the cities of
     * provinceList.get(p), and regionList.get(p).get(c) holds the districts of city c. The picker
     * indexes all three with the same positions.
     */
    private List<String> provinceList = new ArrayList<>();//省
    private List<List<String>> cityList = new ArrayList<>();//市
    private List<List<List<String>>> regionList = new ArrayList<>();//区

    /**
     * Current selection, seeded from the device in onCreate and replaced by each picker choice;
     * saving requires a non-empty province.
     */
    private String selectedProvince = "";
    private String selectedCity = "";
    private String selectedRegion = "";
    private EditText detailAddressEdit;

    @Override
    public int getToolbarTitleResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_location_edit);

        if (getIntent() != null) {
            // A missing or non-Device extra shows a toast and finishes before any view is set up.
            Serializable serializable = getIntent().getSerializableExtra(BUNDLE_KEY_DEVICE_INFO);
            if (serializable == null || !(serializable instanceof Device)) {
                ToastUtils.show("设备信息无效");
                finish();
                return;
            }
            device = (Device) serializable;
        }

        TextView tip = findViewById(R.id.tv_city_tip);
        // Device type 1 gets the air-quality wording; every other type gets the weather wording.
        if (device.getDeviceType() == 1) {
            tip.setText("需要位置信息才能为您提供空气质量服务。请选择设备所在位置。");
        }else{
            tip.setText("需要位置信息才能为您提供天气服务。请选择设备所在位置。");
        }

        selectAddrText = findViewById(R.id.select_addr_text);
        selectAddrText.setOnClickListener(this);
        detailAddressEdit = findViewById(R.id.et_detail_address);
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);

        // A non-empty existing location fills the picker field, and showConfirm then enables save
        // on the strength of it.
        if (!TextUtils.isEmpty(device.getLocation(true))) {
            selectAddrText.setText(device.getLocation(true).trim());
        }
        if (!TextUtils.isEmpty(device.getStreet())) {
            detailAddressEdit.setText(device.getStreet().trim());
        }

        selectedProvince = device.getProvince();
        selectedCity = device.getCity();
        selectedRegion = device.getTown();

        // Runs after the fields are pre-filled, so the initial save state and cursor position
        // reflect the existing address.
        showConfirm();
        initCityData();
    }

    /**
     * Sets the first save state from the picker text alone and moves the cursor to the end of any
     * pre-filled street. It installs the emoji and 20-char filters, then re-evaluates save on each
     * street edit.
     */
    private void showConfirm(){
        String demo = selectAddrText.getText().toString();
        if (TextUtils.isEmpty(demo.toString()) || demo.toString().length()<=0){
            saveButton.setEnabled(false);
        }else{
            saveButton.setEnabled(true);
        }

        if (!TextUtils.isEmpty(detailAddressEdit.getText()) && detailAddressEdit.getText().length()>0) {
            detailAddressEdit.setSelection(detailAddressEdit.getText().length());
        }
        detailAddressEdit.setFilters(new InputFilter[]{new EmojiInputFilter(), new MaxLengthInputFilter()});
        detailAddressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After a street edit, save is enabled only if the street is non-empty and a
                // province has been selected; every other case disables it.
                if (TextUtils.isEmpty(s.toString())) {
                    saveButton.setEnabled(false);
                } else {
                    if (s.toString().length() > 0){
                        if (!TextUtils.isEmpty(selectedProvince)) {
                            saveButton.setEnabled(true);
                            return;
                        }
                    }
                    saveButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Walks the XML pull events. A State start adds the province and opens new city and district
     * lists, a City start opens a new district list, and a Region start adds to that list. A City
     * end attaches its districts to the province, and a State end appends the province's lists.
     * The lists stay aligned because each State fills all three.
     */
    private void loadCityData(ObservableEmitter<Object> loader) {
        try {
            XmlResourceParser xrp = getResources().getXml(R.xml.city);

            List<String> cityOptions = null;
            List<List<String>> regionOptions = null;
            List<String> temp = null;

            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    String tagName = xrp.getName();

                    if (tagName.equals("CountryRegion")) {
                    } else if (tagName.equals("State")) {
                        provinceList.add(xrp.getAttributeValue(null, "Name"));// 填充省级
                        cityOptions = new ArrayList<>();
                        regionOptions = new ArrayList<>();
                    } else if (tagName.equals("City")) {
                        // Assumes a City tag only appears inside a State; otherwise cityOptions is
                        // still null here.
                        cityOptions.add(xrp.getAttributeValue(null, "Name"));// 市级
                        temp = new ArrayList<>();
                    } else if (tagName.equals("Region")) {
                        String item = xrp.getAttributeValue(null, "Name");// 区级别
                        if (temp != null) {
                            temp.add(item);
                        }
                    }
                } else if (xrp.getEventType() == XmlResourceParser.END_TAG) {
                    String name = xrp.getName();
                    if (name.equals("CountryRegion")) {
                    } else if (name.equals("State")) {
                        if (cityOptions != null) {
                            cityList.add(cityOptions);
                        }
                        if (regionOptions != null) { // 省级
                            regionList.add(regionOptions);
                        }
                    } else if (name.equals("City")) {// 市级
                        if (temp != null && regionOptions != null) {
                            regionOptions.add(temp);
                        }
                    } else if (name.equals("Region")) {
                    }
                }
                // Advances to the next parser event; the loop ends at END_DOCUMENT.
                xrp.next();//进入下一个元素
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The error reaches initCityData's observer, which closes the screen; the emitter's
            // later onNext is then ignored because the stream has already terminated.
            loader.onError(e);
        }
    }

    /**
     * Geocodes the device's address within its city and, on the first match, stores the
     * coordinates and submits.
     */
    private void getGeoCodeLocation(Device device) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rcode) {}

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rcode) {
                // The callback arrives asynchronously and does nothing if the activity is
                // finishing or destroyed by then.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                // Only a non-null result with rcode 1000 proceeds; any other outcome shows a
                // failure toast. A success with an empty address list does nothing at all.
                if (result != null && rcode == 1000) {
                    List<GeocodeAddress> addressList = result.getGeocodeAddressList();
                    if (addressList != null && !addressList.isEmpty()) {
                        GeocodeAddress address = addressList.get(0);
                        device.setLongitude(address.getLatLonPoint().getLongitude());
                        device.setLatitude(address.getLatLonPoint().getLatitude());
                        // Coordinates came from geocoding, so submit with updateLatLon set to true.
                        submitDevice(device, true);
                    }
                } else {
                    ToastUtils.show("获取城市信息失败");
                }
            }
        });
        // 第一个参数是地址，第二个是城市
        GeocodeQuery query = new GeocodeQuery(device.getLocation(false), device.getCity());
        geocodeSearch.getFromLocationNameAsyn(query);
    }

    /**
     * Rebuilds the picker each time it opens, dismissing any earlier instance, and fills it with
     * the three parsed lists.
     */
    private void showPicker() {
        if (pvOptions != null) {
            pvOptions.dismiss();
        }
        PickerView.Builder builder = new PickerView.Builder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Any exception, such as an out-of-range index, is only printed; fields assigned
                // before it keep their new values.
                try {
                    selectedProvince = provinceList.get(options1);
                    selectedCity = cityList.get(options1).get(options2);
                    selectedRegion = regionList.get(options1).get(options2).get(options3);
                    String text = selectedProvince;

                    // Example: province X, city X, region Y gives "X Y". A level equal to the one
                    // above it is left out, so a repeated name appears once.
                    if (!TextUtils.isEmpty(selectedCity) && !selectedCity.equals(selectedProvince)) {
                        text += " " + selectedCity;
                    }

                    if (!TextUtils.isEmpty(selectedRegion) && !selectedRegion.equals(selectedCity)) {
                        text += " " + selectedRegion;
                    }

                    selectAddrText.setText(text);
                    detailAddressEdit.setEnabled(true);
                    // Save is enabled here only if a street is already typed; otherwise the street
                    // watcher enables it later.
                    if (!TextUtils.isEmpty(detailAddressEdit.getText())) {
                        saveButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setTitleText("");
        builder.setSubmitColor(getResources().getColor(R.color.colorPrimary));
        builder.setCancelColor(getResources().getColor(R.color.colorPrimary));
        builder.setTitleSize(17);
        builder.setTitleColor(Color.parseColor("#1B1F28"));
        builder.setTitleBgColor(Color.parseColor("#1B1F28"));
        builder.setBgColor(Color.parseColor("#1B1F28"));
        builder.setVisibleItemCount(9);
        builder.setDividerColor(Color.parseColor("#212632"));
        builder.setDividerType(WheelView.DividerType.FILL);
        builder.setTextColorCenter(Color.parseColor("#cccccc"));
        builder.setTextColorOut(Color.parseColor("#666666"));
        builder.setContentTextSize(17);
        builder.isCenterLabel(false);
        // Only the province wheel wraps around.
        builder.setCyclic(true, false, false);
        builder.setAlphaGradient(true);
        builder.setLineSpacingMultiplier(2.2f);
        builder.setOutSideCancelable(false);
        builder.setOutSideColor(getResources().getColor(R.color.text_gray));

        pvOptions = builder.build();
        // Re-enables the street field that onClick disabled when the picker opened, and moves the
        // cursor to the end of the street when both fields have text.
        pvOptions.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                detailAddressEdit.setEnabled(true);
                if (!TextUtils.isEmpty(selectAddrText.getText()) && !TextUtils.isEmpty(detailAddressEdit.getText()) && detailAddressEdit.getText().length() > 0) {
                    detailAddressEdit.setSelection(detailAddressEdit.getText().length());
                }
            }
        });

        pvOptions.setPicker(provinceList, cityList, regionList);

        pvOptions.show();
    }

    /**
     * Intent extra key shared by start and onCreate.
     */
    private static final String BUNDLE_KEY_DEVICE_INFO = "bundle_key_device_info";

    public static void start(Context context, Device device) {
        Intent intent = new Intent(context, DeviceLocationEdit.class);
        intent.putExtra(BUNDLE_KEY_DEVICE_INFO, device);
        context.startActivity(intent);
    }

    /**
     * Needs a chosen province. The city, district and street are copied into the device, and
     * coordinates count as usable only if both are above zero. Example: latitude 0 sends the
     * device to geocoding, which submits with updateLatLon true.
     */
    private void saveLocation() {
        if (TextUtils.isEmpty(selectedProvince)) {
            ToastUtils.show("请选择城市");
            return;
        }

        String street = detailAddressEdit.getText().toString();
        device.setProvince(selectedProvince);
        device.setCity(selectedCity);
        device.setTown(selectedRegion);
        device.setStreet(street);

        // 经纬度有效
        if (device.getLatitude() > 0 && device.getLongitude() > 0) {
            submitDevice(device, false);
        } else {
            getGeoCodeLocation(device);
        }
    }

    /**
     * Picks the backend by device type: 1, 3 or any other. Each success shows a toast, posts a
     * DeviceHolder with the edited device and finishes. A failure only shows a toast, leaving the
     * screen open for another try.
     */
    private void submitDevice(Device device, boolean updateLatLon) {
        if (device.getDeviceType() == 1) {
            UserApi.updateDeviceLocation(device, updateLatLon, new ApiCallback<ApiResponse>() {
                @Override
                public void onSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
                    super.onSuccess(call, response);
                    ToastUtils.show("提交成功");
                    EventBus.getDefault().post(new DeviceHolder(DeviceLocationEdit.this.device));
                    finish();
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    ToastUtils.show("提交失败，请稍后重试");
                }
            });
        } else if (device.getDeviceType() == 3) {
            // The two RxJava paths keep their subscriptions in the inherited disposables; the
            // callback path for type 1 has none to keep.
            Disposable disposable = new FanApi().updateDeviceLocation(device, updateLatLon)
                    .subscribe(responseBody -> {
                        ToastUtils.show("提交成功");
                        EventBus.getDefault().post(new DeviceHolder(DeviceLocationEdit.this.device));
                        finish();
                    }, throwable -> ToastUtils.show("提交失败，请稍后重试"));
            disposables.add(disposable);
        } else {
            Disposable disposable = new DeviceApi().updateDevice(device, updateLatLon)
                    .subscribe(responseBody -> {
                        ToastUtils.show("提交成功");
                        EventBus.getDefault().post(new DeviceHolder(DeviceLocationEdit.this.device));
                        finish();
                    }, throwable -> ToastUtils.show("提交失败，请稍后重试"));
            disposables.add(disposable);
        }
    }

    /**
     * Parses the city XML on the io scheduler and delivers the results on the main thread. The
     * loading indicator shows on subscribe and hides on the single onNext; on error the screen
     * closes with a toast.
     */
    private void initCityData() {
        Observable.create(e -> {
            loadCityData(e);
            e.onNext("");
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showDefaultLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        cancelLoadingMessage();
                    }

                    @Override
                    public void onError(Throwable e) {
                        DeviceLocationEdit.this.finish();
                        ToastUtils.show("初始化城市数据失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Opening the picker disables the street field until the picker's dismiss listener enables
        // it again.
        if (view.equals(selectAddrText)) {
            detailAddressEdit.setEnabled(false);
            showPicker();
        } else if (view.equals(saveButton)) {
            saveLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clears the parsed lists when the screen is destroyed.
            regionList.clear();
            cityList.clear();
            provinceList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity hides the soft keyboard of the focused view, then
        // the default handling runs.
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));

        View view = getCurrentFocus();
        if (view == null) {
            return super.onTouchEvent(event);
        }
        manager.hideSoftInputFromWindow(view.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event);
    }
}
