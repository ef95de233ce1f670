/*
 * Holds one flat table of named int constants and nothing else: it has no methods, no instance
 * state and nothing that changes at run time. The values start at 2131230720 for ALT and rise by
 * exactly one per field to 2131231876 for year. So the 1157 fields use every int in that span
 * once, and no two share a value. Fields appear in the order String.compareTo gives their names,
 * and each value equals 2131230720 plus the field's zero-based position in that order. Other code
 * reads the fields statically, because no instance can be made.
 */
package com.alroza.xinfeng;

/**
 * Every field is a static final int set from a literal, which makes it a constant variable in Java
 * terms. A class that reads one gets the number copied into its own compiled form, and the field
 * can serve as a switch case label. For the same reason, a changed value here reaches such a class
 * only after that class is compiled again. The class is final, so it cannot be subclassed.
 */
public final class R$id {
    /**
     * Capital letters come before lowercase ones in the sort, so the all-capital names open the
     * table. ALT is at position zero. Any field's value is 2131230720 plus its position: SYM, at
     * position 5, gets 2131230725.
     */
    public static final int ALT = 2131230720;
    public static final int CTRL = 2131230721;
    public static final int FUNCTION = 2131230722;
    public static final int META = 2131230723;
    public static final int SHIFT = 2131230724;
    public static final int SYM = 2131230725;
    /**
     * Digits sort before lowercase letters, so names beginning "a2" come ahead of names beginning
     * "ab" or "ac". This first "a2" field sits at position 6, which gives 2131230726.
     */
    public static final int a2ControlWindSeekBar = 2131230726;
    public static final int a2LampLl = 2131230727;
    public static final int a2MuteLampIv = 2131230728;
    public static final int a2MuteLampTv = 2131230729;
    public static final int a2TimeLampIv = 2131230730;
    public static final int a2TimeLampTv = 2131230731;
    public static final int a2TimerSettingContainer = 2131230732;
    public static final int a2TimerSettingPickerContainer = 2131230733;
    public static final int a2TimerSettingStartTime = 2131230734;
    public static final int a2TimerSettingStopTime = 2131230735;
    /**
     * The underscore sorts after every capital letter and before every lowercase letter. That is
     * why a2_iv_tip_content (2131230736) follows a2TimerSettingStopTime (2131230735): 'T' comes
     * before '_'.
     */
    public static final int a2_iv_tip_content = 2131230736;
    public static final int a2_lianjie_fangshi_ll = 2131230737;
    /**
     * The third characters decide the order here. '3' follows '2', so a3_ names come after the a2_
     * names, and '3' precedes 'b', so they come before abort_app_ver at 2131230740.
     */
    public static final int a3_a3s_bind_goose_failed_tips = 2131230738;
    public static final int a3_a3s_peidui_no_success_tv = 2131230739;
    public static final int abort_app_ver = 2131230740;
    public static final int abort_customer_service = 2131230741;
    public static final int abort_log = 2131230742;
    public static final int abort_privacy_policy = 2131230743;
    public static final int abort_user_agreement = 2131230744;
    /**
     * Within this family the word after "accessibility_" decides the order, and "action" precedes
     * "custom" because 'a' precedes 'c'. That places the clickable span field at 2131230745, just
     * before the numbered custom actions.
     */
    public static final int accessibility_action_clickable_span = 2131230745;
    public static final int accessibility_custom_action_0 = 2131230746;
    public static final int accessibility_custom_action_1 = 2131230747;
    /**
     * Suffixes are compared character by character, not as numbers. So _10 (2131230748) sits
     * directly after _1 (2131230747), and ten fields _10 through _19 come before _2. A suffix
     * number therefore cannot be turned into a value by adding it to the value of _0 (2131230746);
     * each name must be read on its own.
     */
    public static final int accessibility_custom_action_10 = 2131230748;
    public static final int accessibility_custom_action_11 = 2131230749;
    public static final int accessibility_custom_action_12 = 2131230750;
    public static final int accessibility_custom_action_13 = 2131230751;
    public static final int accessibility_custom_action_14 = 2131230752;
    public static final int accessibility_custom_action_15 = 2131230753;
    public static final int accessibility_custom_action_16 = 2131230754;
    public static final int accessibility_custom_action_17 = 2131230755;
    public static final int accessibility_custom_action_18 = 2131230756;
    public static final int accessibility_custom_action_19 = 2131230757;
    /**
     * _2 lands at 2131230758, twelve above _0, because _1 and the ten two-digit suffixes starting
     * with '1' come first. Adding the suffix 2 to 2131230746 would give 2131230748, which is _10.
     */
    public static final int accessibility_custom_action_2 = 2131230758;
    public static final int accessibility_custom_action_20 = 2131230759;
    public static final int accessibility_custom_action_21 = 2131230760;
    public static final int accessibility_custom_action_22 = 2131230761;
    public static final int accessibility_custom_action_23 = 2131230762;
    public static final int accessibility_custom_action_24 = 2131230763;
    public static final int accessibility_custom_action_25 = 2131230764;
    public static final int accessibility_custom_action_26 = 2131230765;
    public static final int accessibility_custom_action_27 = 2131230766;
    public static final int accessibility_custom_action_28 = 2131230767;
    public static final int accessibility_custom_action_29 = 2131230768;
    public static final int accessibility_custom_action_3 = 2131230769;
    public static final int accessibility_custom_action_30 = 2131230770;
    public static final int accessibility_custom_action_31 = 2131230771;
    /**
     * _4 comes after _31, because the text "31" and "30" sort ahead of "4" just as "3" does. The
     * 32 numbered custom actions fill the block from 2131230746 to 2131230777 with no gaps, but
     * not in numeric suffix order.
     */
    public static final int accessibility_custom_action_4 = 2131230772;
    public static final int accessibility_custom_action_5 = 2131230773;
    public static final int accessibility_custom_action_6 = 2131230774;
    public static final int accessibility_custom_action_7 = 2131230775;
    public static final int accessibility_custom_action_8 = 2131230776;
    public static final int accessibility_custom_action_9 = 2131230777;
    /**
     * account_destroy is at position 58, so its value is 2131230720 + 58 = 2131230778. The
     * "account" names precede the "action" names because "acc" sorts before "act".
     */
    public static final int account_destroy = 2131230778;
    public static final int account_destroy_btn = 2131230779;
    public static final int account_destroy_revocation = 2131230780;
    public static final int account_marge_action = 2131230781;
    public static final int account_marge_current = 2131230782;
    public static final int account_marge_desc = 2131230783;
    public static final int account_marge_other = 2131230784;
    /**
     * actionNext (2131230785) comes before action_bar (2131230786) because 'N' precedes '_'. The
     * separate field action_next is 2131230803, 18 higher. Names that differ only in capitals or
     * underscores are distinct constants with distinct values, so using one in place of the other
     * still compiles but yields another number.
     */
    public static final int actionNext = 2131230785;
    public static final int action_bar = 2131230786;
    public static final int action_bar_activity_content = 2131230787;
    public static final int action_bar_container = 2131230788;
    public static final int action_bar_root = 2131230789;
    public static final int action_bar_spinner = 2131230790;
    public static final int action_bar_subtitle = 2131230791;
    public static final int action_bar_title = 2131230792;
    public static final int action_bind_device = 2131230793;
    public static final int action_container = 2131230794;
    public static final int action_context_bar = 2131230795;
    public static final int action_divider = 2131230796;
    public static final int action_image = 2131230797;
    public static final int action_menu_divider = 2131230798;
    public static final int action_menu_presenter = 2131230799;
    public static final int action_mode_bar = 2131230800;
    public static final int action_mode_bar_stub = 2131230801;
    public static final int action_mode_close_button = 2131230802;
    public static final int action_next = 2131230803;
    public static final int action_share = 2131230804;
    public static final int action_text = 2131230805;
    /**
     * actionbarLayoutId (2131230806) follows action_text (2131230805), because '_' sorts before
     * the lowercase 'b'.
     */
    public static final int actionbarLayoutId = 2131230806;
    public static final int actions = 2131230807;
    public static final int activateXinfengji = 2131230808;
    public static final int activity_bind_device = 2131230809;
    public static final int activity_bind_phone = 2131230810;
    public static final int activity_chooser_view_content = 2131230811;
    public static final int activity_edit_user_info = 2131230812;
    public static final int activity_input_eagle_info = 2131230813;
    public static final int activity_input_eagle_name = 2131230814;
    public static final int activity_input_snow_bind_code = 2131230815;
    public static final int activity_input_wifi_info = 2131230816;
    public static final int activity_login = 2131230817;
    public static final int activity_setting = 2131230818;
    public static final int activity_share_device = 2131230819;
    /**
     * add at 2131230820 is placed before the "ai" names because its second letter 'd' precedes
     * 'i'. The first of those, aiExpectSaveAction, therefore gets 2131230821.
     */
    public static final int add = 2131230820;
    public static final int aiExpectSaveAction = 2131230821;
    public static final int aiExpectSettingContainer = 2131230822;
    public static final int aiExpectSettingTitle = 2131230823;
    public static final int aiSeekbarPPM = 2131230824;
    public static final int aiSeekbarUGM = 2131230825;
    public static final int aiSeekbarWindSetting = 2131230826;
    /**
     * When one name is a prefix of another, the shorter name sorts first. aiSleepEndTime
     * (2131230827) therefore precedes aiSleepEndTimeAfter, aiSleepEndTimeBefore and
     * aiSleepEndTimeTSeekbar, which take the next three values.
     */
    public static final int aiSleepEndTime = 2131230827;
    public static final int aiSleepEndTimeAfter = 2131230828;
    public static final int aiSleepEndTimeBefore = 2131230829;
    public static final int aiSleepEndTimeTSeekbar = 2131230830;
    public static final int aiSleepMaxCadrDecrease = 2131230831;
    public static final int aiSleepMaxCadrIncrease = 2131230832;
    public static final int aiSleepMaxCadrThumbView = 2131230833;
    public static final int aiSleepMaxCadrView = 2131230834;
    public static final int aiSleepRangeTimeTSeekbar = 2131230835;
    public static final int aiSleepResetAction = 2131230836;
    public static final int aiSleepSaveAction = 2131230837;
    public static final int aiSleepSettingContainer = 2131230838;
    public static final int aiSleepSettingMsg = 2131230839;
    public static final int aiSleepSettingSwitchView = 2131230840;
    public static final int aiSleepSettingTitle = 2131230841;
    public static final int aiSleepStartTime = 2131230842;
    public static final int aiSleepStartTimeAfter = 2131230843;
    public static final int aiSleepStartTimeBefore = 2131230844;
    public static final int aiSleepStartTimeTSeekbar = 2131230845;
    public static final int aiSleepTimeSeekView = 2131230846;
    public static final int aiSleepTimeTips = 2131230847;
    public static final int aiWindSettingDefault = 2131230848;
    public static final int aiWindSettingPPM = 2131230849;
    public static final int aiWindSettingUgm = 2131230850;
    public static final int aiWindSettingWindRange = 2131230851;
    /**
     * aimot_level1 (2131230852) follows aiWindSettingWindRange (2131230851) because the capital
     * 'W' precedes the lowercase 'm'. The five level fields and the seekbar field then run on
     * consecutively.
     */
    public static final int aimot_level1 = 2131230852;
    public static final int aimot_level2 = 2131230853;
    public static final int aimot_level3 = 2131230854;
    public static final int aimot_level4 = 2131230855;
    public static final int aimot_level5 = 2131230856;
    public static final int aimot_level_seekbar = 2131230857;
    /**
     * "air" sorts after "aim" because 'r' follows 'm', so the air names begin right after
     * aimot_level_seekbar. airInputLocation is 2131230858.
     */
    public static final int airInputLocation = 2131230858;
    public static final int airWaterBottomNotice = 2131230859;
    public static final int airWaterControlAi = 2131230860;
    public static final int airWaterControlClean = 2131230861;
    public static final int airWaterControlLock = 2131230862;
    public static final int airWaterControlPower = 2131230863;
    public static final int airWaterControlPowerful = 2131230864;
    public static final int airWaterControlSetting = 2131230865;
    public static final int airWaterControlSleep = 2131230866;
    public static final int airWaterControlsMagicIndicator = 2131230867;
    public static final int airWaterControlsViewPager = 2131230868;
    public static final int airWaterCurrentH = 2131230869;
    public static final int airWaterProgress = 2131230870;
    public static final int airWaterTimingInfo = 2131230871;
    public static final int airWaterWater = 2131230872;
    public static final int airWaterWindSeekBar = 2131230873;
    public static final int airWaterWindSpeed = 2131230874;
    /**
     * air_water_fm_bottom (2131230875) follows airWaterWindSpeed (2131230874): once the shared
     * "air" prefix ends, '_' sorts after the capital 'W'.
     */
    public static final int air_water_fm_bottom = 2131230875;
    public static final int air_water_fm_controls = 2131230876;
    public static final int air_water_fm_items = 2131230877;
    public static final int alertTitle = 2131230878;
    public static final int all = 2131230879;
    public static final int all_time_tv = 2131230880;
    public static final int all_water_tv = 2131230881;
    public static final int already_binded_snow = 2131230882;
    public static final int already_binded_snow_name = 2131230883;
    public static final int already_binded_snow_type_iv = 2131230884;
    public static final int always = 2131230885;
    public static final int app_msg_all_read = 2131230886;
    public static final int app_msg_fragment_container = 2131230887;
    /**
     * '2' precedes '5', so every aqi24 name comes before any aqi5 name. Within aqi24,
     * aqi24HourlyView (2131230888) precedes aqi24hourlyItemLevel (2131230889) because the capital
     * 'H' sorts before the lowercase 'h'.
     */
    public static final int aqi24HourlyView = 2131230888;
    public static final int aqi24hourlyItemLevel = 2131230889;
    public static final int aqi24hourlyItemLevelDesc = 2131230890;
    public static final int aqi24hourlyItemTime = 2131230891;
    public static final int aqi24hourlyItemValue = 2131230892;
    public static final int aqi24hourlyRv = 2131230893;
    /**
     * aqi5Day1 through aqi5Day5 (2131230894 to 2131230898) come before aqi5DayItemDay
     * (2131230899), because the digits '1' to '5' precede the capital 'I'.
     */
    public static final int aqi5Day1 = 2131230894;
    public static final int aqi5Day2 = 2131230895;
    public static final int aqi5Day3 = 2131230896;
    public static final int aqi5Day4 = 2131230897;
    public static final int aqi5Day5 = 2131230898;
    public static final int aqi5DayItemDay = 2131230899;
    public static final int aqi5DayItemLevel = 2131230900;
    public static final int aqi5DayItemValue = 2131230901;
    public static final int aqi5DayView = 2131230902;
    /**
     * The aqiCur names come before the aqiLocation and aqiRealtime names, since 'C' precedes 'L'
     * and 'R'. aqiCurAqi is at position 183, which gives 2131230903.
     */
    public static final int aqiCurAqi = 2131230903;
    public static final int aqiCurCity = 2131230904;
    public static final int aqiCurLevel = 2131230905;
    public static final int aqiCurNorm = 2131230906;
    public static final int aqiLocation = 2131230907;
    /**
     * aqiRealtimeCO precedes the aqiRealtimeItem names ('C' before 'I'). Those in turn precede
     * aqiRealtimeNO2, O3, PM10, PM25 and SO2 in capital-letter order. PM10 sorts before PM25
     * because '1' precedes '2'.
     */
    public static final int aqiRealtimeCO = 2131230908;
    public static final int aqiRealtimeItemLevel = 2131230909;
    public static final int aqiRealtimeItemLevelBg = 2131230910;
    public static final int aqiRealtimeItemName = 2131230911;
    public static final int aqiRealtimeItemUnit = 2131230912;
    public static final int aqiRealtimeItemValue = 2131230913;
    public static final int aqiRealtimeNO2 = 2131230914;
    public static final int aqiRealtimeO3 = 2131230915;
    public static final int aqiRealtimePM10 = 2131230916;
    public static final int aqiRealtimePM25 = 2131230917;
    public static final int aqiRealtimeSO2 = 2131230918;
    public static final int aqiRealtimeView = 2131230919;
    public static final int aqiSettingNorm = 2131230920;
    /**
     * asSettingDelayOff (2131230921) follows aqiSettingNorm because 's' follows 'q'. async, auto
     * and automatic come next, with auto ahead of automatic under the prefix rule.
     */
    public static final int asSettingDelayOff = 2131230921;
    public static final int asSettingStartTiming = 2131230922;
    public static final int async = 2131230923;
    public static final int auto = 2131230924;
    public static final int automatic = 2131230925;
    /**
     * The "aw" names with a capital after "aw" all come first. The aw_ names start only after
     * awTargetHSetting, because '_' follows every capital. awAnionSwitcher is at position 206,
     * which gives 2131230926.
     */
    public static final int awAnionSwitcher = 2131230926;
    public static final int awBedroom = 2131230927;
    public static final int awBedroomPickerContainer = 2131230928;
    public static final int awBindRoomSelector = 2131230929;
    public static final int awBindWaterSelector = 2131230930;
    public static final int awClearTimerPickerContainer = 2131230931;
    public static final int awClearTimerSaveAction = 2131230932;
    public static final int awClearTimerSwitchView = 2131230933;
    public static final int awCurTargetH = 2131230934;
    public static final int awCurTargetHSeekBar = 2131230935;
    public static final int awCurTargetHSeekNum = 2131230936;
    public static final int awDelayOffAction = 2131230937;
    public static final int awDelayOffTime = 2131230938;
    public static final int awDelayOffTimePicker = 2131230939;
    public static final int awFilter = 2131230940;
    public static final int awFilterReset = 2131230941;
    public static final int awLivingRoom = 2131230942;
    public static final int awLivingRoomPickerContainer = 2131230943;
    public static final int awLoading = 2131230944;
    public static final int awOtherRoom = 2131230945;
    public static final int awOtherRoomPickerContainer = 2131230946;
    public static final int awPowerFullCardAction = 2131230947;
    public static final int awPowerFullCardLayout = 2131230948;
    public static final int awPowerHeatAutoOpen = 2131230949;
    public static final int awPowerHeatAutoOpenSelectFlat = 2131230950;
    public static final int awPowerHeatDisabled = 2131230951;
    public static final int awPowerHeatDisabledSelectFlat = 2131230952;
    public static final int awPowerHeatSettingAction = 2131230953;
    public static final int awSettingAutoClear = 2131230954;
    public static final int awSettingAutoLightOff = 2131230955;
    public static final int awSettingClearTiming = 2131230956;
    public static final int awSettingDelete = 2131230957;
    public static final int awSettingDeviceShare = 2131230958;
    public static final int awSettingDeviceUpdate = 2131230959;
    public static final int awSettingGooseSignal = 2131230960;
    public static final int awSettingPirLock = 2131230961;
    public static final int awSettingPowerFullCard = 2131230962;
    public static final int awSettingPowerHeat = 2131230963;
    public static final int awSettingSilentTiming = 2131230964;
    public static final int awSettingSleepPlus = 2131230965;
    public static final int awSettingWifiSignal = 2131230966;
    public static final int awTargetHSetting = 2131230967;
    /**
     * aw_a2_dengquan_iv (2131230968) opens the underscore group. Within that group, a2 precedes
     * need, now and running, because the digit-led or earlier-lettered word after "aw_" decides
     * the order.
     */
    public static final int aw_a2_dengquan_iv = 2131230968;
    public static final int aw_need_clean_example = 2131230969;
    public static final int aw_need_clean_notify = 2131230970;
    public static final int aw_now_end_time = 2131230971;
    public static final int aw_running_desc = 2131230972;
    /**
     * beginning (2131230973) is the first name starting with 'b', so it marks where the 'a' names
     * end. The 'a' names use 253 values, 2131230720 through 2131230972.
     */
    public static final int beginning = 2131230973;
    /**
     * Every bind name with a capital after "bind" comes before any bind_ name. The capitals are
     * ordered A, B, C, D, E, L, T, X, so the Aw fields come first and bindXinFeng is last at
     * 2131231019.
     */
    public static final int bindAwAnimContainer = 2131230974;
    public static final int bindAwConfigWifi = 2131230975;
    public static final int bindAwDeviceListContainer = 2131230976;
    public static final int bindAwDeviceRv = 2131230977;
    public static final int bindAwErrorContainer = 2131230978;
    public static final int bindAwErrorTitle = 2131230979;
    public static final int bindAwFailedImage = 2131230980;
    public static final int bindAwGuideSettingWifi = 2131230981;
    public static final int bindAwRegisterAnimationView = 2131230982;
    public static final int bindAwRegisterLoading = 2131230983;
    public static final int bindAwRegisterMsg = 2131230984;
    public static final int bindAwRetryConnect = 2131230985;
    public static final int bindAwRetryHotWifi = 2131230986;
    public static final int bindAwScanFailedMsg = 2131230987;
    public static final int bindAwScanLoading = 2131230988;
    public static final int bindAwScanLoadingProgress = 2131230989;
    public static final int bindAwScanProgressBar = 2131230990;
    public static final int bindBluetoothCloseContainer = 2131230991;
    public static final int bindCloseImage = 2131230992;
    public static final int bindCloseText = 2131230993;
    public static final int bindDanyAction = 2131230994;
    public static final int bindDanyAnimContainer = 2131230995;
    public static final int bindDanyGuideContainer = 2131230996;
    public static final int bindDeviceFragmentContainer = 2131230997;
    public static final int bindDeviceTabLayout = 2131230998;
    public static final int bindDeviceTitle = 2131230999;
    public static final int bindEagleAnimContainer = 2131231000;
    public static final int bindEagleAnimationView = 2131231001;
    public static final int bindEagleBindDevice = 2131231002;
    public static final int bindEagleBluetoothList = 2131231003;
    public static final int bindEagleErrorContainer = 2131231004;
    public static final int bindEagleErrorTitle = 2131231005;
    public static final int bindEagleGuide = 2131231006;
    public static final int bindEagleGuideBind = 2131231007;
    public static final int bindEagleGuideSettingWifi = 2131231008;
    public static final int bindEagleLoading = 2131231009;
    public static final int bindEagleLoadingMsg = 2131231010;
    public static final int bindEagleRetryConnect = 2131231011;
    public static final int bindErrorContainer = 2131231012;
    public static final int bindErrorMsg = 2131231013;
    public static final int bindErrorRetry = 2131231014;
    public static final int bindErrorTitle = 2131231015;
    public static final int bindLoadingContainer = 2131231016;
    public static final int bindLoadingMsg = 2131231017;
    public static final int bindThirdLayout = 2131231018;
    public static final int bindXinFeng = 2131231019;
    /**
     * bind_aw_loading (2131231020) follows bindXinFeng (2131231019) because '_' sorts after 'X'.
     * Within the underscore group, bind_aw precedes bind_eagle, bind_goose, bind_na, bind_phone,
     * bind_snow and bind_step.
     */
    public static final int bind_aw_loading = 2131231020;
    public static final int bind_aw_step_guide = 2131231021;
    public static final int bind_eagle_area_picker_container = 2131231022;
    public static final int bind_eagle_floor_picker_container = 2131231023;
    public static final int bind_eagle_name_edit = 2131231024;
    public static final int bind_eagle_name_edit_clear = 2131231025;
    public static final int bind_goose_failed_tips = 2131231026;
    public static final int bind_goose_guide_img = 2131231027;
    public static final int bind_goose_type_img = 2131231028;
    public static final int bind_na_animation = 2131231029;
    public static final int bind_na_container = 2131231030;
    public static final int bind_na_error_container = 2131231031;
    public static final int bind_na_error_retry = 2131231032;
    public static final int bind_na_first_frame = 2131231033;
    public static final int bind_na_testing_action = 2131231034;
    public static final int bind_na_testing_binding = 2131231035;
    public static final int bind_na_testing_guide = 2131231036;
    public static final int bind_na_title = 2131231037;
    public static final int bind_phone_bind_btn = 2131231038;
    public static final int bind_phone_last_number = 2131231039;
    public static final int bind_phone_phone_number_edit = 2131231040;
    public static final int bind_phone_request_verify_code = 2131231041;
    public static final int bind_phone_verify_code_diet = 2131231042;
    public static final int bind_snow_break = 2131231043;
    public static final int bind_snow_guide_iv = 2131231044;
    public static final int bind_snow_reconnect_hint = 2131231045;
    public static final int bind_snow_title = 2131231046;
    public static final int bind_step1 = 2131231047;
    public static final int bind_step2 = 2131231048;
    public static final int bind_step3 = 2131231049;
    /**
     * bing_aw_error (2131231050) comes after every "bind" name, including bind_step3 at
     * 2131231049, because the fourth letter 'g' follows 'd'.
     */
    public static final int bing_aw_error = 2131231050;
    public static final int blocking = 2131231051;
    /**
     * blowOffWaterText (2131231052) and blowOffWaterTips (2131231053) are followed by
     * blow_off_water_tips (2131231054). The latter two read alike but are separate constants one
     * apart, and either can be passed where the other is meant without any compile error.
     */
    public static final int blowOffWaterText = 2131231052;
    public static final int blowOffWaterTips = 2131231053;
    public static final int blow_off_water_tips = 2131231054;
    public static final int bottom = 2131231055;
    public static final int bottomDeviceSeq = 2131231056;
    public static final int bottomDeviceType = 2131231057;
    public static final int bottomDeviceVer = 2131231058;
    public static final int bottomShare = 2131231059;
    /**
     * "btn" sorts before "but" because 'n' precedes 'u'. So btnCancel and btnSubmit take
     * 2131231060 and 2131231061, just ahead of buttonPanel.
     */
    public static final int btnCancel = 2131231060;
    public static final int btnSubmit = 2131231061;
    public static final int buttonPanel = 2131231062;
    /**
     * The c6 names come before center because the digit '6' precedes 'e'. The seven of them run
     * from 2131231063 to 2131231069, ordered by their capital letters B, C, D, S, T and W.
     */
    public static final int c6BottomTip = 2131231063;
    public static final int c6CenterTip = 2131231064;
    public static final int c6DelayTimeTip = 2131231065;
    public static final int c6SimpleSettingMsg = 2131231066;
    public static final int c6Top1Tip = 2131231067;
    public static final int c6TopTip = 2131231068;
    public static final int c6WindText = 2131231069;
    /**
     * center (2131231070) precedes its underscore variants under the prefix rule.
     * center_horizontal, center_tag and center_vertical then follow alphabetically by the word
     * after the underscore.
     */
    public static final int center = 2131231070;
    public static final int center_horizontal = 2131231071;
    public static final int center_tag = 2131231072;
    public static final int center_vertical = 2131231073;
    public static final int changeWatcher = 2131231074;
    /**
     * chart_container precedes chart_markers, which precedes chart_report. Inside chart_report,
     * the digit-led chart_report_8016_goose_offline (2131231081) comes before the "current" names
     * because digits precede letters.
     */
    public static final int chart_container = 2131231075;
    public static final int chart_markers_indoor_indicator = 2131231076;
    public static final int chart_markers_indoor_value = 2131231077;
    public static final int chart_markers_outdoor_container = 2131231078;
    public static final int chart_markers_outdoor_indicator = 2131231079;
    public static final int chart_markers_outdoor_value = 2131231080;
    public static final int chart_report_8016_goose_offline = 2131231081;
    public static final int chart_report_current_indoor_level = 2131231082;
    public static final int chart_report_current_indoor_value = 2131231083;
    public static final int chart_report_current_outdoor_level = 2131231084;
    public static final int chart_report_current_outdoor_value = 2131231085;
    public static final int chart_report_current_outdoor_value_h = 2131231086;
    /**
     * chart_report_data_24_hour (2131231087) comes before chart_report_data_30_day because '2'
     * precedes '3'. chart_report_data_unit follows both, since digits precede 'u'.
     */
    public static final int chart_report_data_24_hour = 2131231087;
    public static final int chart_report_data_30_day = 2131231088;
    public static final int chart_report_data_unit = 2131231089;
    public static final int chart_report_level_table = 2131231090;
    public static final int chart_report_top_unit = 2131231091;
    public static final int chart_report_type_name = 2131231092;
    public static final int chart_report_type_ring = 2131231093;
    public static final int chart_report_warm_tips = 2131231094;
    public static final int chart_report_warm_tips_a52 = 2131231095;
    /**
     * chat_view_ll (2131231096) follows the whole chart block because "char" sorts before "chat"
     * ('r' before 't').
     */
    public static final int chat_view_ll = 2131231096;
    public static final int checkbox = 2131231097;
    public static final int checked = 2131231098;
    public static final int chronometer = 2131231099;
    public static final int clip_horizontal = 2131231100;
    public static final int clip_vertical = 2131231101;
    public static final int collapseActionView = 2131231102;
    /**
     * The comm_h5 names come after collapseActionView: "col" precedes "com" since 'l' precedes
     * 'm'. The four comm_h5 fields run from 2131231103 to 2131231106.
     */
    public static final int comm_h5_load_error = 2131231103;
    public static final int comm_h5_loading = 2131231104;
    public static final int comm_h5_loading_container = 2131231105;
    public static final int comm_h5_web_view = 2131231106;
    public static final int container = 2131231107;
    public static final int content = 2131231108;
    public static final int contentPanel = 2131231109;
    public static final int content_container = 2131231110;
    public static final int coordinator = 2131231111;
    public static final int custom = 2131231112;
    public static final int customPanel = 2131231113;
    public static final int custom_item_name = 2131231114;
    public static final int custom_item_name_container = 2131231115;
    public static final int custom_item_state = 2131231116;
    public static final int custom_item_sub = 2131231117;
    public static final int custom_item_switch = 2131231118;
    /**
     * day (2131231119) is the first 'd' name, so the 'c' names end at 2131231118. That block
     * starts at c6BottomTip (2131231063), which makes 56 fields in all.
     */
    public static final int day = 2131231119;
    public static final int decor_content_parent = 2131231120;
    /**
     * The deep_clean names precede deep_sterilization because 'c' precedes 's'. Within deep_clean,
     * deep_clean_water_type1 and type2 come last because "water" starts with 'w'.
     */
    public static final int deep_clean_action = 2131231121;
    public static final int deep_clean_guide_video = 2131231122;
    public static final int deep_clean_last_time = 2131231123;
    public static final int deep_clean_restart = 2131231124;
    public static final int deep_clean_tips = 2131231125;
    public static final int deep_clean_water_type1 = 2131231126;
    public static final int deep_clean_water_type2 = 2131231127;
    public static final int deep_sterilization = 2131231128;
    public static final int default_activity_button = 2131231129;
    public static final int design_bottom_sheet = 2131231130;
    public static final int design_menu_item_action_area = 2131231131;
    public static final int design_menu_item_action_area_stub = 2131231132;
    public static final int design_menu_item_text = 2131231133;
    public static final int design_navigation_view = 2131231134;
    /**
     * deviceDetailContainer (2131231135) precedes device_empty_add_device (2131231136) because 'D'
     * sorts before '_'. The remaining device_ names then order by their next word: empty, info,
     * location, manager, run, save and share.
     */
    public static final int deviceDetailContainer = 2131231135;
    public static final int device_empty_add_device = 2131231136;
    public static final int device_info_delete = 2131231137;
    public static final int device_info_mac = 2131231138;
    public static final int device_info_permissions = 2131231139;
    public static final int device_info_seqno = 2131231140;
    public static final int device_info_setting_wifi = 2131231141;
    public static final int device_info_snow = 2131231142;
    public static final int device_location_city_selector = 2131231143;
    public static final int device_location_edit_tips = 2131231144;
    public static final int device_location_street_edit = 2131231145;
    public static final int device_location_submit = 2131231146;
    public static final int device_manager_device_container = 2131231147;
    public static final int device_manager_do_share_container = 2131231148;
    public static final int device_manager_listview = 2131231149;
    public static final int device_run_mode = 2131231150;
    public static final int device_run_mode_desc = 2131231151;
    public static final int device_run_report_chart = 2131231152;
    public static final int device_run_report_desc = 2131231153;
    public static final int device_save_energy_container = 2131231154;
    public static final int device_save_energy_desc = 2131231155;
    public static final int device_save_energy_percent1 = 2131231156;
    public static final int device_save_energy_percent2 = 2131231157;
    public static final int device_save_energy_type1 = 2131231158;
    public static final int device_save_energy_type2 = 2131231159;
    public static final int device_share_delete_shared_users = 2131231160;
    public static final int device_share_do_share = 2131231161;
    public static final int device_share_user_listview = 2131231162;
    /**
     * dialog_button (2131231163) opens the dialog group because "button" precedes "common". The
     * group runs through dialog_vip_notice_title at 2131231194, making 32 fields.
     */
    public static final int dialog_button = 2131231163;
    public static final int dialog_common_btn_cancel = 2131231164;
    public static final int dialog_common_btn_confirm = 2131231165;
    public static final int dialog_common_btn_devider = 2131231166;
    public static final int dialog_common_msg = 2131231167;
    public static final int dialog_common_title = 2131231168;
    public static final int dialog_fm_main_device_list = 2131231169;
    public static final int dialog_main_device_blurview = 2131231170;
    public static final int dialog_main_device_recycler_view = 2131231171;
    public static final int dialog_open_push_cancel = 2131231172;
    public static final int dialog_open_push_close = 2131231173;
    public static final int dialog_open_push_confirm = 2131231174;
    public static final int dialog_reset_aw_filter_cancel = 2131231175;
    public static final int dialog_reset_aw_filter_confirm = 2131231176;
    public static final int dialog_root_view = 2131231177;
    public static final int dialog_share_bottom_container = 2131231178;
    public static final int dialog_share_break = 2131231179;
    public static final int dialog_share_confirm = 2131231180;
    public static final int dialog_share_device_close = 2131231181;
    public static final int dialog_share_loading = 2131231182;
    public static final int dialog_share_phone_number = 2131231183;
    public static final int dialog_share_photo_album = 2131231184;
    public static final int dialog_share_preview_container = 2131231185;
    public static final int dialog_share_preview_image = 2131231186;
    public static final int dialog_share_root_view = 2131231187;
    public static final int dialog_share_wx_circle = 2131231188;
    public static final int dialog_share_wx_friends = 2131231189;
    public static final int dialog_vip_cancel = 2131231190;
    public static final int dialog_vip_notice_action = 2131231191;
    public static final int dialog_vip_notice_close = 2131231192;
    public static final int dialog_vip_notice_msg = 2131231193;
    public static final int dialog_vip_notice_title = 2131231194;
    public static final int disableHome = 2131231195;
    public static final int disconnection_dany = 2131231196;
    /**
     * The eagle names run from eagleAqiItem (2131231197) to eagleTItem (2131231222), in
     * capital-letter order after "eagle". edit_query follows because "ea" sorts before "ed".
     */
    public static final int eagleAqiItem = 2131231197;
    public static final int eagleBottomFragment = 2131231198;
    public static final int eagleBottomNotice = 2131231199;
    public static final int eagleCo2Item = 2131231200;
    public static final int eagleControlAI = 2131231201;
    public static final int eagleControlDenoise = 2131231202;
    public static final int eagleControlFragment = 2131231203;
    public static final int eagleControlHeat = 2131231204;
    public static final int eagleControlIndicator = 2131231205;
    public static final int eagleControlPower = 2131231206;
    public static final int eagleControlPowerFull = 2131231207;
    public static final int eagleControlRingContainer = 2131231208;
    public static final int eagleControlRunSave = 2131231209;
    public static final int eagleControlRunningPb = 2131231210;
    public static final int eagleControlSetting = 2131231211;
    public static final int eagleControlSleep = 2131231212;
    public static final int eagleControlTimerInfo = 2131231213;
    public static final int eagleControlViewPager = 2131231214;
    public static final int eagleControlWindSeekBar = 2131231215;
    public static final int eagleControlWindValue = 2131231216;
    public static final int eagleFilterItem = 2131231217;
    public static final int eagleHItem = 2131231218;
    public static final int eagleItemFragment = 2131231219;
    public static final int eagleLoading = 2131231220;
    public static final int eaglePm25Item = 2131231221;
    public static final int eagleTItem = 2131231222;
    public static final int edit_query = 2131231223;
    /**
     * electrolyticLevel (2131231224) and the eletrolytic names have different spellings. They sort
     * apart on the fourth letter, 'c' before 't', so electrolyticLevel comes first and the
     * eletrolytic group follows.
     */
    public static final int electrolyticLevel = 2131231224;
    public static final int eletrolyticSettingSwitchView = 2131231225;
    public static final int eletrolyticText = 2131231226;
    /**
     * eletrolytic_level1 through level4 (2131231227 to 2131231230) come after
     * eletrolyticSettingSwitchView and eletrolyticText, because '_' follows the capitals 'S' and
     * 'T'.
     */
    public static final int eletrolytic_level1 = 2131231227;
    public static final int eletrolytic_level2 = 2131231228;
    public static final int eletrolytic_level3 = 2131231229;
    public static final int eletrolytic_level4 = 2131231230;
    /**
     * end (2131231231) precedes enterAlways under the prefix rule on "en". enterAlways itself
     * precedes enterAlwaysCollapsed for the same reason.
     */
    public static final int end = 2131231231;
    public static final int enterAlways = 2131231232;
    public static final int enterAlwaysCollapsed = 2131231233;
    public static final int exitUntilCollapsed = 2131231234;
    /**
     * The exp names come before the expand and expanded names, because the capital 'S' in
     * expSelect precedes the lowercase 'a'. experience follows both, since "expa" sorts before
     * "expe".
     */
    public static final int expSelectDeviceType = 2131231235;
    public static final int expSelectViewPager = 2131231236;
    public static final int expSelectViewPagerMI = 2131231237;
    public static final int expand_activities_button = 2131231238;
    public static final int expanded_menu = 2131231239;
    public static final int experienceBreak = 2131231240;
    public static final int experienceDeviceName = 2131231241;
    public static final int experienceEagleBottomNotice = 2131231242;
    public static final int experienceFragment1 = 2131231243;
    public static final int experienceFragment2 = 2131231244;
    public static final int experienceFragment3 = 2131231245;
    public static final int experience_xinfeng = 2131231246;
    /**
     * Every fan name with a capital after "fan" comes before fan_fm_bottom. The block runs from
     * fanAISleepStatus (2131231247) to fanWindSeekBar (2131231299), and fanAISleepStatus sorts
     * before fanAnionStatus because the capital 'I' precedes the lowercase 'n'.
     */
    public static final int fanAISleepStatus = 2131231247;
    public static final int fanAnionStatus = 2131231248;
    public static final int fanAnionSwitcher = 2131231249;
    public static final int fanBedroom = 2131231250;
    public static final int fanBedroomPickerContainer = 2131231251;
    public static final int fanBottomNotice = 2131231252;
    public static final int fanC6ControlLock = 2131231253;
    public static final int fanC6ControlNatural = 2131231254;
    public static final int fanC6ControlPower = 2131231255;
    public static final int fanC6ControlSetting = 2131231256;
    public static final int fanC6ControlShake = 2131231257;
    public static final int fanC6ControlSleep = 2131231258;
    public static final int fanControlAi = 2131231259;
    public static final int fanControlCold = 2131231260;
    public static final int fanControlLock = 2131231261;
    public static final int fanControlPower = 2131231262;
    public static final int fanControlRunningPb = 2131231263;
    public static final int fanControlSetting = 2131231264;
    public static final int fanControlShake = 2131231265;
    public static final int fanControlShakeUpDown = 2131231266;
    public static final int fanControlSleep = 2131231267;
    public static final int fanControlsMagicIndicator = 2131231268;
    public static final int fanControlsViewPager = 2131231269;
    public static final int fanCurTargetT = 2131231270;
    public static final int fanCurTargetTSeekBar = 2131231271;
    public static final int fanCurrentT = 2131231272;
    public static final int fanCurrentWindCard = 2131231273;
    public static final int fanDelayOffAction = 2131231274;
    public static final int fanDelayOffStatus = 2131231275;
    public static final int fanDelayOffTimePicker = 2131231276;
    public static final int fanDelayTime = 2131231277;
    public static final int fanLivingRoom = 2131231278;
    public static final int fanLivingRoomPickerContainer = 2131231279;
    public static final int fanLoading = 2131231280;
    public static final int fanOtherRoom = 2131231281;
    public static final int fanOtherRoomPickerContainer = 2131231282;
    public static final int fanSettingAutoLightOff = 2131231283;
    public static final int fanSettingDelayOff = 2131231284;
    public static final int fanSettingDelete = 2131231285;
    public static final int fanSettingDeviceName = 2131231286;
    public static final int fanSettingDeviceShare = 2131231287;
    public static final int fanSettingDeviceUpdate = 2131231288;
    public static final int fanSettingGuestDeviceName = 2131231289;
    public static final int fanSettingUseSite = 2131231290;
    /**
     * The shake angle names are compared as text, so fanShake120 (2131231291) precedes fanShake30,
     * fanShake60 and fanShake90 (2131231294): '1' is the smallest first digit. The order of these
     * four values does not follow the numbers in their names.
     */
    public static final int fanShake120 = 2131231291;
    public static final int fanShake30 = 2131231292;
    public static final int fanShake60 = 2131231293;
    public static final int fanShake90 = 2131231294;
    public static final int fanShakeAngleView = 2131231295;
    public static final int fanShareBottomIv = 2131231296;
    public static final int fanTargetTSetting = 2131231297;
    public static final int fanTargetTSettingDisable = 2131231298;
    public static final int fanWindSeekBar = 2131231299;
    /**
     * fan_fm_bottom (2131231300) follows fanWindSeekBar (2131231299) because '_' sorts after the
     * capital 'W'.
     */
    public static final int fan_fm_bottom = 2131231300;
    public static final int fan_fm_controls = 2131231301;
    public static final int fan_fm_items = 2131231302;
    /**
     * fill precedes fill_horizontal and fill_vertical under the prefix rule. filled follows them
     * because '_' precedes 'e', and filter_ follows filled because 'l' precedes 't'.
     */
    public static final int fill = 2131231303;
    public static final int fill_horizontal = 2131231304;
    public static final int fill_vertical = 2131231305;
    public static final int filled = 2131231306;
    /**
     * The filter names take 2131231307 through 2131231310. filter_clean_buy comes first because
     * "clean" precedes "element".
     */
    public static final int filter_clean_buy = 2131231307;
    public static final int filter_element_carbon = 2131231308;
    public static final int filter_element_g4 = 2131231309;
    public static final int filter_element_hepa13 = 2131231310;
    public static final int fixed = 2131231311;
    public static final int forever = 2131231312;
    public static final int fullWebView = 2131231313;
    public static final int ghost_view = 2131231314;
    public static final int glide_custom_view_target_tag = 2131231315;
    public static final int gone = 2131231316;
    public static final int group_divider = 2131231317;
    public static final int hardware = 2131231318;
    /**
     * Within the hc names, Inner precedes Out, and the H fields precede the T fields.
     * hcInnerHValue (2131231319) has no matching Decrease or Increase fields, so a matching set of
     * fields should not be assumed for each prefix.
     */
    public static final int hcInnerHValue = 2131231319;
    public static final int hcInnerTDecrease = 2131231320;
    public static final int hcInnerTIncrease = 2131231321;
    public static final int hcInnerTValue = 2131231322;
    public static final int hcOutHDecrease = 2131231323;
    public static final int hcOutHIncrease = 2131231324;
    public static final int hcOutHValue = 2131231325;
    public static final int hcOutTDecrease = 2131231326;
    public static final int hcOutTIncrease = 2131231327;
    public static final int hcOutTValue = 2131231328;
    /**
     * home (2131231329) precedes homeAsUp under the prefix rule. hour follows because "hom" sorts
     * before "hou".
     */
    public static final int home = 2131231329;
    public static final int homeAsUp = 2131231330;
    public static final int hour = 2131231331;
    public static final int icon = 2131231332;
    public static final int icon_group = 2131231333;
    public static final int ifRoom = 2131231334;
    public static final int image = 2131231335;
    public static final int imgRichpushBtnBack = 2131231336;
    public static final int imgView = 2131231337;
    public static final int indicator_container = 2131231338;
    public static final int info = 2131231339;
    public static final int inputNameExplain = 2131231340;
    public static final int input_snow_bind_code_edit = 2131231341;
    public static final int input_ssid_error_container = 2131231342;
    public static final int input_ssid_error_desc = 2131231343;
    public static final int input_wifi_container = 2131231344;
    public static final int input_wifi_hint = 2131231345;
    public static final int input_wifi_name_edit = 2131231346;
    public static final int input_wifi_name_tips = 2131231347;
    public static final int input_wifi_password_done = 2131231348;
    public static final int input_wifi_password_edit = 2131231349;
    public static final int input_wifi_password_show = 2131231350;
    public static final int input_wifi_password_show_container = 2131231351;
    public static final int input_wifi_ssid = 2131231352;
    public static final int input_wifi_ssid_container = 2131231353;
    public static final int italic = 2131231354;
    /**
     * The item names with a capital after "item" span itemAirWaterBluDeviceName (2131231355) to
     * itemWeiHu (2131231374). item_code_iv1 then follows at 2131231375, since '_' sorts after 'W'.
     */
    public static final int itemAirWaterBluDeviceName = 2131231355;
    public static final int itemAirWaterBluDeviceRssi = 2131231356;
    public static final int itemAirWaterBluDeviceRssiIv = 2131231357;
    public static final int itemAirWaterElectrolytic = 2131231358;
    public static final int itemAirWaterHComputer = 2131231359;
    public static final int itemAirWaterRelativeH = 2131231360;
    public static final int itemAirWaterT = 2131231361;
    public static final int itemAirWaterTargetH = 2131231362;
    public static final int itemAirWaterWeather = 2131231363;
    public static final int itemAirWaterWetFilm = 2131231364;
    public static final int itemExpSelectDeviceImage = 2131231365;
    public static final int itemFanAISleep = 2131231366;
    public static final int itemFanAimotLevel = 2131231367;
    public static final int itemFanC6DelayedClose = 2131231368;
    public static final int itemFanShakeAngle = 2131231369;
    public static final int itemFanT = 2131231370;
    public static final int itemFanTargetT = 2131231371;
    public static final int itemFanWeather = 2131231372;
    public static final int itemStatistics = 2131231373;
    public static final int itemWeiHu = 2131231374;
    /**
     * The item_code_iv fields take four consecutive values, from 2131231375 to 2131231378, in the
     * order of their digit suffixes. Single-digit suffixes sort the same as numbers.
     */
    public static final int item_code_iv1 = 2131231375;
    public static final int item_code_iv2 = 2131231376;
    public static final int item_code_iv3 = 2131231377;
    public static final int item_code_iv4 = 2131231378;
    public static final int item_detail_container = 2131231379;
    public static final int item_device_manager = 2131231380;
    public static final int item_device_manager_delete = 2131231381;
    public static final int item_device_manager_group = 2131231382;
    public static final int item_device_manager_group_text = 2131231383;
    public static final int item_device_manager_name = 2131231384;
    public static final int item_device_manager_right_icon = 2131231385;
    public static final int item_device_manager_status = 2131231386;
    public static final int item_device_radio_button = 2131231387;
    public static final int item_edittext = 2131231388;
    public static final int item_filter_element_desc = 2131231389;
    public static final int item_filter_element_name = 2131231390;
    public static final int item_filter_element_progress = 2131231391;
    public static final int item_filter_element_residual = 2131231392;
    public static final int item_filter_element_state_text = 2131231393;
    public static final int item_main_bottom_line = 2131231394;
    public static final int item_main_eagle_name = 2131231395;
    public static final int item_main_function_icon = 2131231396;
    public static final int item_main_function_level = 2131231397;
    public static final int item_main_function_name = 2131231398;
    public static final int item_main_function_value = 2131231399;
    public static final int item_main_state = 2131231400;
    public static final int item_main_top_line = 2131231401;
    public static final int item_msg_content = 2131231402;
    public static final int item_msg_img = 2131231403;
    public static final int item_msg_preview = 2131231404;
    public static final int item_msg_time = 2131231405;
    public static final int item_msg_unread_count = 2131231406;
    public static final int item_recommend_name = 2131231407;
    public static final int item_recommend_state = 2131231408;
    public static final int item_score_record_count = 2131231409;
    public static final int item_score_record_desc = 2131231410;
    public static final int item_score_record_time = 2131231411;
    /**
     * item_touch_helper_previous_elevation (2131231412) falls between item_score_record_time and
     * item_vip_detail_gift_get, because "touch" sorts between "score" and "vip".
     */
    public static final int item_touch_helper_previous_elevation = 2131231412;
    public static final int item_vip_detail_gift_get = 2131231413;
    public static final int item_vip_detail_gift_money = 2131231414;
    public static final int item_vip_detail_gift_name = 2131231415;
    public static final int item_vip_detail_gift_remark = 2131231416;
    public static final int item_vip_detail_gift_state = 2131231417;
    public static final int item_vip_gift_bg = 2131231418;
    public static final int item_vip_task_action = 2131231419;
    public static final int item_vip_task_name = 2131231420;
    public static final int item_vip_task_name_container = 2131231421;
    public static final int item_vip_task_star = 2131231422;
    public static final int item_vip_task_star_count = 2131231423;
    public static final int item_vip_task_star_multiple = 2131231424;
    public static final int item_vip_task_star_possible_multiple = 2131231425;
    public static final int iv_right_point = 2131231426;
    public static final int labeled = 2131231427;
    public static final int largeLabel = 2131231428;
    public static final int last_wash_time = 2131231429;
    public static final int lay_down = 2131231430;
    public static final int left = 2131231431;
    /**
     * line1 is 2131231432 and line3 is 2131231433. No line2 field exists, so the values stay
     * consecutive and leave no slot for a name that is not present.
     */
    public static final int line1 = 2131231432;
    public static final int line3 = 2131231433;
    public static final int listMode = 2131231434;
    public static final int list_item = 2131231435;
    /**
     * llDeep and the other ll names with capitals precede ll_big_use_water (2131231441), because
     * '_' follows every capital. llStep3 at 2131231440 is the last of the capital group.
     */
    public static final int llDeep = 2131231436;
    public static final int llSmart = 2131231437;
    public static final int llStep1 = 2131231438;
    public static final int llStep2 = 2131231439;
    public static final int llStep3 = 2131231440;
    public static final int ll_big_use_water = 2131231441;
    public static final int ll_fist_step = 2131231442;
    public static final int ll_second_tip = 2131231443;
    public static final int locationIsTrue = 2131231444;
    public static final int locationPic = 2131231445;
    public static final int locationText = 2131231446;
    /**
     * The login names run from 2131231447 to 2131231458. login_edit_page comes first because 'e'
     * precedes 'i' in "input", and login_weixin comes last.
     */
    public static final int login_edit_page = 2131231447;
    public static final int login_input_verify_code_edit = 2131231448;
    public static final int login_phone_num = 2131231449;
    public static final int login_retry_request_verify_code = 2131231450;
    public static final int login_send_verify_code = 2131231451;
    public static final int login_tv_user_xieyi = 2131231452;
    public static final int login_tv_yinsi_xieyi = 2131231453;
    public static final int login_verify_code_error = 2131231454;
    public static final int login_verify_page = 2131231455;
    public static final int login_verify_page_close = 2131231456;
    public static final int login_verify_send_to_phone = 2131231457;
    public static final int login_weixin = 2131231458;
    public static final int lottie_layer_name = 2131231459;
    /**
     * The main names with a capital after "main" run from mainAccountContainer (2131231460) to
     * mainToolbarVipRedDot (2131231476). main_bottom_notice_container follows at 2131231477.
     */
    public static final int mainAccountContainer = 2131231460;
    public static final int mainContainer = 2131231461;
    public static final int mainContentContainer = 2131231462;
    public static final int mainDrawerLayout = 2131231463;
    public static final int mainEmptyLayout = 2131231464;
    public static final int mainLoading = 2131231465;
    public static final int mainNetworkError = 2131231466;
    public static final int mainToolbarAccount = 2131231467;
    public static final int mainToolbarAccountImage = 2131231468;
    public static final int mainToolbarAccountRedDot = 2131231469;
    public static final int mainToolbarDeviceName = 2131231470;
    public static final int mainToolbarDeviceNameArrow = 2131231471;
    public static final int mainToolbarNameContainer = 2131231472;
    public static final int mainToolbarVipContainer = 2131231473;
    public static final int mainToolbarVipLevel = 2131231474;
    public static final int mainToolbarVipName = 2131231475;
    public static final int mainToolbarVipRedDot = 2131231476;
    public static final int main_bottom_notice_container = 2131231477;
    public static final int main_bottom_notice_sub_title = 2131231478;
    public static final int main_bottom_notice_title = 2131231479;
    public static final int main_bottom_page_container = 2131231480;
    public static final int main_content = 2131231481;
    public static final int main_drawer = 2131231482;
    public static final int main_drawer_abort_item = 2131231483;
    public static final int main_drawer_account = 2131231484;
    public static final int main_drawer_aqi_standard_item = 2131231485;
    public static final int main_drawer_close = 2131231486;
    public static final int main_drawer_device_item = 2131231487;
    public static final int main_drawer_environment_switch = 2131231488;
    public static final int main_drawer_language_switch = 2131231489;
    public static final int main_drawer_login_test_account = 2131231490;
    public static final int main_drawer_logout_item = 2131231491;
    public static final int main_drawer_msg = 2131231492;
    public static final int main_drawer_name_item = 2131231493;
    public static final int main_drawer_phone_item = 2131231494;
    public static final int main_drawer_push_item = 2131231495;
    public static final int main_drawer_setting_item = 2131231496;
    public static final int main_drawer_share_log = 2131231497;
    public static final int main_drawer_user_name = 2131231498;
    public static final int main_drawer_wx_item = 2131231499;
    public static final int main_drawer_wx_item2 = 2131231500;
    public static final int main_eagle_control_name = 2131231501;
    public static final int main_eagle_control_switcher = 2131231502;
    public static final int main_toolbar_msg = 2131231503;
    public static final int main_toolbar_msg_badge = 2131231504;
    public static final int main_top_notice_close = 2131231505;
    public static final int main_top_notice_container = 2131231506;
    public static final int main_top_notice_img = 2131231507;
    public static final int main_top_notice_preview = 2131231508;
    public static final int main_top_notice_sub_title = 2131231509;
    public static final int main_top_notice_title = 2131231510;
    /**
     * maintain_tips_content (2131231511) follows every main_ name: after the shared "main", '_'
     * precedes 't'. main_top_notice_title at 2131231510 is the last main_ name.
     */
    public static final int maintain_tips_content = 2131231511;
    public static final int maintain_tips_tv = 2131231512;
    public static final int manual_input_wifi_info = 2131231513;
    public static final int marker_view_area = 2131231514;
    public static final int marker_view_co2 = 2131231515;
    public static final int marker_view_eagle_name = 2131231516;
    public static final int marker_view_pm25 = 2131231517;
    public static final int masked = 2131231518;
    public static final int maybeReson = 2131231519;
    public static final int maybeResonText = 2131231520;
    public static final int message = 2131231521;
    public static final int middle = 2131231522;
    public static final int min = 2131231523;
    public static final int mini = 2131231524;
    public static final int month = 2131231525;
    /**
     * msg_home_empty and msg_home_recycler_view (2131231526 and 2131231527) precede the mtrl names
     * because 's' precedes 't'.
     */
    public static final int msg_home_empty = 2131231526;
    public static final int msg_home_recycler_view = 2131231527;
    public static final int mtrl_child_content_container = 2131231528;
    public static final int mtrl_internal_children_alpha_tag = 2131231529;
    public static final int multiply = 2131231530;
    public static final int navigation_header_container = 2131231531;
    public static final int never = 2131231532;
    public static final int no_data_ll = 2131231533;
    public static final int none = 2131231534;
    public static final int normal = 2131231535;
    public static final int notification_background = 2131231536;
    public static final int notification_main_column = 2131231537;
    public static final int notification_main_column_container = 2131231538;
    public static final int now_end_time = 2131231539;
    /**
     * off (2131231540) precedes offline_eagle_container under the prefix rule. on (2131231543)
     * follows offline_explain because 'f' precedes 'n'.
     */
    public static final int off = 2131231540;
    public static final int offline_eagle_container = 2131231541;
    public static final int offline_explain = 2131231542;
    public static final int on = 2131231543;
    /**
     * options1, options2 and options3 (2131231544 to 2131231546) come before optionspicker because
     * digits sort before lowercase letters.
     */
    public static final int options1 = 2131231544;
    public static final int options2 = 2131231545;
    public static final int options3 = 2131231546;
    public static final int optionspicker = 2131231547;
    public static final int outline = 2131231548;
    public static final int outmost_container = 2131231549;
    public static final int page_container = 2131231550;
    public static final int parallax = 2131231551;
    public static final int parentPanel = 2131231552;
    public static final int parent_matrix = 2131231553;
    /**
     * pb (2131231554) precedes the pe names because 'b' precedes 'e'. peiduiMethod precedes
     * peidui_no_success_tv because 'M' sorts before '_'.
     */
    public static final int pb = 2131231554;
    public static final int peiduiMethod = 2131231555;
    public static final int peidui_no_success_tv = 2131231556;
    public static final int pin = 2131231557;
    public static final int play_guide_video = 2131231558;
    public static final int pleaseOpenLanyaText = 2131231559;
    public static final int popLayoutId = 2131231560;
    public static final int progress = 2131231561;
    public static final int progress_circular = 2131231562;
    public static final int progress_horizontal = 2131231563;
    public static final int pull_out = 2131231564;
    public static final int pushPrograssBar = 2131231565;
    /**
     * The push_setting names take six consecutive values from 2131231566. Their suffixes order as
     * lx, ota, share, system_permission, water and wetFilm, and "water" precedes "wetFilm" because
     * 'a' precedes 'e'.
     */
    public static final int push_setting_lx = 2131231566;
    public static final int push_setting_ota = 2131231567;
    public static final int push_setting_share = 2131231568;
    public static final int push_setting_system_permission = 2131231569;
    public static final int push_setting_water = 2131231570;
    public static final int push_setting_wetFilm = 2131231571;
    public static final int radio = 2131231572;
    public static final int recommend_award_title = 2131231573;
    public static final int recommend_empty = 2131231574;
    public static final int recommend_end_des = 2131231575;
    public static final int recommend_gift_container = 2131231576;
    public static final int recommend_gift_star_count = 2131231577;
    public static final int recommend_number = 2131231578;
    public static final int recommend_number_copy = 2131231579;
    public static final int recommend_person_container = 2131231580;
    public static final int report_form_device = 2131231581;
    public static final int report_share_add_temp_guide = 2131231582;
    public static final int report_share_bottom_type_container = 2131231583;
    public static final int report_share_tab = 2131231584;
    public static final int report_share_temp_container = 2131231585;
    public static final int report_share_up_guide = 2131231586;
    public static final int report_share_web_view_content = 2131231587;
    public static final int report_temp_name = 2131231588;
    /**
     * restart, retry_input_wifi_ssid and reverse (2131231589 to 2131231591) are ordered by their
     * third letter: 's', 't', 'v'.
     */
    public static final int restart = 2131231589;
    public static final int retry_input_wifi_ssid = 2131231590;
    public static final int reverse = 2131231591;
    public static final int right = 2131231592;
    public static final int right_icon = 2131231593;
    public static final int right_side = 2131231594;
    public static final int rlRichpushTitleBar = 2131231595;
    public static final int rv_topbar = 2131231596;
    public static final int rv_topbar_bottom_line = 2131231597;
    /**
     * The save names use 2131231598 to 2131231600. save_image_matrix comes first because "image"
     * precedes "non" and "scale".
     */
    public static final int save_image_matrix = 2131231598;
    public static final int save_non_transition_alpha = 2131231599;
    public static final int save_scale_type = 2131231600;
    public static final int score_record_empty = 2131231601;
    public static final int score_record_recycler_view = 2131231602;
    /**
     * scroll (2131231604) comes first under the prefix rule, then scrollIndicatorDown,
     * scrollIndicatorUp and scrollView, then scroll_view (2131231608), then scrollable. This
     * reflects capitals before '_' before lowercase. scrollView and scroll_view differ by one and
     * are not interchangeable.
     */
    public static final int screen = 2131231603;
    public static final int scroll = 2131231604;
    public static final int scrollIndicatorDown = 2131231605;
    public static final int scrollIndicatorUp = 2131231606;
    public static final int scrollView = 2131231607;
    public static final int scroll_view = 2131231608;
    public static final int scrollable = 2131231609;
    /**
     * The search names take 2131231610 through 2131231619. search_badge comes first and
     * search_voice_btn last, ordered by the word after the underscore.
     */
    public static final int search_badge = 2131231610;
    public static final int search_bar = 2131231611;
    public static final int search_button = 2131231612;
    public static final int search_close_btn = 2131231613;
    public static final int search_edit_frame = 2131231614;
    public static final int search_go_btn = 2131231615;
    public static final int search_mag_icon = 2131231616;
    public static final int search_plate = 2131231617;
    public static final int search_src_text = 2131231618;
    public static final int search_voice_btn = 2131231619;
    public static final int second = 2131231620;
    public static final int select_bind_dany = 2131231621;
    public static final int select_bind_snow = 2131231622;
    public static final int select_dialog_listview = 2131231623;
    public static final int selected = 2131231624;
    /**
     * settingSaveAction and settingSwitchView (2131231625 and 2131231626) precede
     * setting_device_delete (2131231627), and the underscore group ends at setting_wifi
     * (2131231643).
     */
    public static final int settingSaveAction = 2131231625;
    public static final int settingSwitchView = 2131231626;
    public static final int setting_device_delete = 2131231627;
    public static final int setting_item_ai_except = 2131231628;
    public static final int setting_item_cn_standard = 2131231629;
    public static final int setting_item_cn_standard_selected_flag = 2131231630;
    public static final int setting_item_device_floor = 2131231631;
    public static final int setting_item_device_name = 2131231632;
    public static final int setting_item_device_share = 2131231633;
    public static final int setting_item_device_update = 2131231634;
    public static final int setting_item_guest_device_name = 2131231635;
    public static final int setting_item_heating_timing = 2131231636;
    public static final int setting_item_setting_wifi = 2131231637;
    public static final int setting_item_silent_timing = 2131231638;
    public static final int setting_item_snow_state = 2131231639;
    public static final int setting_item_start_timing = 2131231640;
    public static final int setting_item_usa_standard = 2131231641;
    public static final int setting_item_usa_standard_selected_flag = 2131231642;
    public static final int setting_wifi = 2131231643;
    /**
     * shakeSettingSaveAction (2131231644) follows setting_wifi because the second letter 'h'
     * follows 'e'. shareDeviceAction follows because "shak" sorts before "shar".
     */
    public static final int shakeSettingSaveAction = 2131231644;
    public static final int shareDeviceAction = 2131231645;
    public static final int shareDeviceDesc = 2131231646;
    public static final int share_device_edit_phone_num = 2131231647;
    public static final int share_device_start_contacts = 2131231648;
    public static final int share_dialog_content = 2131231649;
    public static final int share_temp_hint_action = 2131231650;
    public static final int share_temp_hint_icon = 2131231651;
    public static final int share_temp_hint_text = 2131231652;
    public static final int share_template_chart = 2131231653;
    public static final int share_template_energy_percent1 = 2131231654;
    public static final int share_template_energy_percent2 = 2131231655;
    public static final int share_template_energy_type1 = 2131231656;
    public static final int share_template_energy_type2 = 2131231657;
    public static final int share_template_run_desc = 2131231658;
    public static final int share_template_run_mode = 2131231659;
    /**
     * shortcut (2131231660) precedes showCustom because 'r' precedes 'w'. showCustom, showHome and
     * showTitle then follow in capital-letter order.
     */
    public static final int shortcut = 2131231660;
    public static final int showCustom = 2131231661;
    public static final int showHome = 2131231662;
    public static final int showTitle = 2131231663;
    public static final int simpleSettingMsg = 2131231664;
    public static final int simpleSettingSaveAction = 2131231665;
    public static final int simpleSettingSwitchView = 2131231666;
    public static final int simpleSettingTitle = 2131231667;
    public static final int sleepSettingDesc = 2131231668;
    public static final int sleepSettingTips = 2131231669;
    public static final int smallLabel = 2131231670;
    public static final int smart_sterilization = 2131231671;
    public static final int snackbar_action = 2131231672;
    public static final int snackbar_text = 2131231673;
    public static final int snap = 2131231674;
    public static final int snapMargins = 2131231675;
    /**
     * The snow names (2131231676 to 2131231678) come after snapMargins, because 'a' precedes 'o'
     * in the third letter.
     */
    public static final int snow_connect = 2131231676;
    public static final int snow_offline_hint = 2131231677;
    public static final int snow_type_image = 2131231678;
    public static final int software = 2131231679;
    public static final int spacer = 2131231680;
    public static final int splash_ad_count_down = 2131231681;
    public static final int splash_ad_image = 2131231682;
    public static final int splash_logo = 2131231683;
    public static final int split_action_bar = 2131231684;
    /**
     * src_atop, src_in and src_over take 2131231685 to 2131231687, ordered by the word after
     * "src_".
     */
    public static final int src_atop = 2131231685;
    public static final int src_in = 2131231686;
    public static final int src_over = 2131231687;
    public static final int start = 2131231688;
    public static final int sterilizingTvTip = 2131231689;
    public static final int stretch = 2131231690;
    public static final int submenuarrow = 2131231691;
    public static final int submit_area = 2131231692;
    public static final int swipe = 2131231693;
    /**
     * tabMode (2131231694) precedes tab_layout (2131231695) because 'M' sorts before '_'.
     */
    public static final int tabMode = 2131231694;
    public static final int tab_layout = 2131231695;
    /**
     * The tag names run from 2131231696 to 2131231703. tag_accessibility_actions precedes
     * tag_accessibility_clickable_spans because 'a' precedes 'c' after the shared prefix.
     */
    public static final int tag_accessibility_actions = 2131231696;
    public static final int tag_accessibility_clickable_spans = 2131231697;
    public static final int tag_accessibility_heading = 2131231698;
    public static final int tag_accessibility_pane_title = 2131231699;
    public static final int tag_screen_reader_focusable = 2131231700;
    public static final int tag_transition_group = 2131231701;
    public static final int tag_unhandled_key_event_manager = 2131231702;
    public static final int tag_unhandled_key_listeners = 2131231703;
    public static final int tds_mark_tv_ml = 2131231704;
    public static final int tds_mark_tv_title = 2131231705;
    /**
     * text (2131231706) comes first under the prefix rule. Then come text2 (digit), the
     * capital-led textSpacer and textStart names, text_input_password_toggle ('_'), and finally
     * the textinput names, starting with textinput_counter at 2131231712.
     */
    public static final int text = 2131231706;
    public static final int text2 = 2131231707;
    public static final int textSpacerNoButtons = 2131231708;
    public static final int textSpacerNoTitle = 2131231709;
    public static final int textStart = 2131231710;
    public static final int text_input_password_toggle = 2131231711;
    public static final int textinput_counter = 2131231712;
    public static final int textinput_error = 2131231713;
    public static final int textinput_helper_text = 2131231714;
    /**
     * time (2131231715) precedes time_main_function_jiantou, which precedes timepicker, because
     * '_' sorts before 'p'. timerSettingContainer follows, since "timep" sorts before "timer".
     */
    public static final int time = 2131231715;
    public static final int time_main_function_jiantou = 2131231716;
    public static final int timepicker = 2131231717;
    public static final int timerSettingContainer = 2131231718;
    public static final int timerSettingDesc = 2131231719;
    public static final int timerSettingPickerContainer = 2131231720;
    public static final int timerSettingSaveAction = 2131231721;
    public static final int timerSettingStartTime = 2131231722;
    public static final int timerSettingStopTime = 2131231723;
    public static final int timerSettingSwitchView = 2131231724;
    public static final int timerSettingTitle = 2131231725;
    public static final int tips = 2131231726;
    public static final int title = 2131231727;
    public static final int titleDividerNoCustom = 2131231728;
    public static final int title_container = 2131231729;
    public static final int title_template = 2131231730;
    /**
     * The toast names take 2131231731 to 2131231734. toast_imageView precedes toast_message
     * because 'i' precedes 'm'.
     */
    public static final int toast_imageView = 2131231731;
    public static final int toast_message = 2131231732;
    public static final int toast_score_count = 2131231733;
    public static final int toast_task_name = 2131231734;
    public static final int toolbar = 2131231735;
    public static final int toolbar_title = 2131231736;
    public static final int toolbar_title2 = 2131231737;
    /**
     * top (2131231738) precedes topPanel under the prefix rule. The top_tips names follow because
     * the capital 'P' sorts before '_'.
     */
    public static final int top = 2131231738;
    public static final int topPanel = 2131231739;
    public static final int top_tips_action_btn = 2131231740;
    public static final int top_tips_close = 2131231741;
    public static final int top_tips_container = 2131231742;
    public static final int top_tips_msg = 2131231743;
    /**
     * touch_outside (2131231744) precedes the transition names because 'o' precedes 'r'. The five
     * transition fields run from 2131231745 to 2131231749.
     */
    public static final int touch_outside = 2131231744;
    public static final int transition_current_scene = 2131231745;
    public static final int transition_layout_save = 2131231746;
    public static final int transition_position = 2131231747;
    public static final int transition_scene_layoutid_cache = 2131231748;
    public static final int transition_transform = 2131231749;
    /**
     * The tv names with capitals run from tvBottomTip (2131231750) to tvTitle (2131231762).
     * tvStep1 precedes tvStep1_below under the prefix rule.
     */
    public static final int tvBottomTip = 2131231750;
    public static final int tvNextBtn = 2131231751;
    public static final int tvRichpushTitle = 2131231752;
    public static final int tvStep1 = 2131231753;
    public static final int tvStep1_below = 2131231754;
    public static final int tvStep2 = 2131231755;
    public static final int tvStep2_below = 2131231756;
    public static final int tvStep3 = 2131231757;
    public static final int tvStep3_below = 2131231758;
    /**
     * tvTime1 through tvTime3 (2131231759 to 2131231761) and tv_time1 through tv_time6 (2131231764
     * to 2131231769) are separate sets of different sizes. The capitalised set has three fields
     * and the underscored set has six.
     */
    public static final int tvTime1 = 2131231759;
    public static final int tvTime2 = 2131231760;
    public static final int tvTime3 = 2131231761;
    public static final int tvTitle = 2131231762;
    public static final int tv_message = 2131231763;
    public static final int tv_time1 = 2131231764;
    public static final int tv_time2 = 2131231765;
    public static final int tv_time3 = 2131231766;
    public static final int tv_time4 = 2131231767;
    public static final int tv_time5 = 2131231768;
    public static final int tv_time6 = 2131231769;
    public static final int udpPeiWangEnter = 2131231770;
    public static final int unchecked = 2131231771;
    public static final int uniform = 2131231772;
    public static final int unlabeled = 2131231773;
    public static final int up = 2131231774;
    /**
     * The update names with capitals run from updateCurrentStatus (2131231775) to
     * updateUpdatingProgressBar (2131231783). The update_ names follow, and several of them echo a
     * capitalised name but hold a different value.
     */
    public static final int updateCurrentStatus = 2131231775;
    public static final int updateCurrentVer = 2131231776;
    public static final int updateNewVer = 2131231777;
    public static final int updateNewVerContainer = 2131231778;
    public static final int updateNewVerDesc = 2131231779;
    public static final int updateRemainingTime = 2131231780;
    public static final int updateStartAction = 2131231781;
    public static final int updateUpdatingContainer = 2131231782;
    public static final int updateUpdatingProgressBar = 2131231783;
    /**
     * update_current_ver_name (2131231784) opens the underscore group after
     * updateUpdatingProgressBar (2131231783). For example, updateNewVerDesc is 2131231779, while
     * update_new_ver_desc is 2131231788.
     */
    public static final int update_current_ver_name = 2131231784;
    public static final int update_current_ver_state = 2131231785;
    public static final int update_current_ver_tag = 2131231786;
    public static final int update_new_ver_container = 2131231787;
    public static final int update_new_ver_desc = 2131231788;
    public static final int update_new_ver_name = 2131231789;
    public static final int update_new_ver_tag = 2131231790;
    public static final int update_notice = 2131231791;
    public static final int update_progress = 2131231792;
    public static final int update_remaining_time = 2131231793;
    public static final int update_start = 2131231794;
    public static final int update_updating_container = 2131231795;
    /**
     * useLogo (2131231796) precedes use_water_chart_container, which precedes the user names. This
     * reflects the capital 'L' before '_' before the lowercase 'r'.
     */
    public static final int useLogo = 2131231796;
    public static final int use_water_chart_container = 2131231797;
    public static final int user_home_fragment_container = 2131231798;
    public static final int user_home_tab_layout = 2131231799;
    public static final int user_info_nickname = 2131231800;
    public static final int view_offset_helper = 2131231801;
    public static final int view_pager = 2131231802;
    /**
     * The vip names with capitals run from vipDetail (2131231803) to vipTypeAndLevel (2131231834).
     * vip_container follows at 2131231835.
     */
    public static final int vipDetail = 2131231803;
    public static final int vipGiftViewPager = 2131231804;
    public static final int vipGiftViewPagerIndicator = 2131231805;
    public static final int vipHomeAirMxProContainer = 2131231806;
    public static final int vipHomeAirMxProLevel = 2131231807;
    public static final int vipHomeAirMxProProgress = 2131231808;
    public static final int vipHomeAirMxProStatus = 2131231809;
    public static final int vipHomeAirWater2Container = 2131231810;
    public static final int vipHomeAirWater2Level = 2131231811;
    public static final int vipHomeAirWater2Progress = 2131231812;
    public static final int vipHomeAirWater2Status = 2131231813;
    public static final int vipHomeAirWaterContainer = 2131231814;
    public static final int vipHomeAirWaterLevel = 2131231815;
    public static final int vipHomeAirWaterProgress = 2131231816;
    public static final int vipHomeAirWaterStatus = 2131231817;
    public static final int vipNextLevelState = 2131231818;
    public static final int vipRules = 2131231819;
    public static final int vipScoreProgressBar = 2131231820;
    public static final int vipScoreRecord = 2131231821;
    public static final int vipScoreTotalCount = 2131231822;
    /**
     * vipTask1 is 2131231823 and vipTask10 is 2131231824, so vipTask2 only reaches 2131231825 and
     * vipTask9 2131231832. The suffix number does not fix a task field's offset from vipTask1.
     */
    public static final int vipTask1 = 2131231823;
    public static final int vipTask10 = 2131231824;
    public static final int vipTask2 = 2131231825;
    public static final int vipTask3 = 2131231826;
    public static final int vipTask4 = 2131231827;
    public static final int vipTask5 = 2131231828;
    public static final int vipTask6 = 2131231829;
    public static final int vipTask7 = 2131231830;
    public static final int vipTask8 = 2131231831;
    public static final int vipTask9 = 2131231832;
    public static final int vipTaskStateDesc = 2131231833;
    public static final int vipTypeAndLevel = 2131231834;
    public static final int vip_container = 2131231835;
    public static final int vip_introduce = 2131231836;
    public static final int vip_introduce_title = 2131231837;
    public static final int vip_rules_desc = 2131231838;
    public static final int visible = 2131231839;
    /**
     * washWaterTime (2131231840) precedes wash_notice_switch because 'W' sorts before '_'. The
     * wash_ names then run through wash_switch_notice_container at 2131231845.
     */
    public static final int washWaterTime = 2131231840;
    public static final int wash_notice_switch = 2131231841;
    public static final int wash_off_tips = 2131231842;
    public static final int wash_on_tips = 2131231843;
    public static final int wash_play_video = 2131231844;
    public static final int wash_switch_notice_container = 2131231845;
    public static final int waterType1 = 2131231846;
    public static final int waterType2 = 2131231847;
    public static final int water_save_action = 2131231848;
    /**
     * weather24HourlyWeatherView (2131231849) precedes the weather5 names ('2' before '5'). Those
     * in turn precede the weatherCur names, because digits sort before capitals.
     */
    public static final int weather24HourlyWeatherView = 2131231849;
    public static final int weather5Day1 = 2131231850;
    public static final int weather5Day2 = 2131231851;
    public static final int weather5Day3 = 2131231852;
    public static final int weather5Day4 = 2131231853;
    public static final int weather5Day5 = 2131231854;
    public static final int weather5DayItemDay = 2131231855;
    public static final int weather5DayItemSkycon = 2131231856;
    public static final int weather5DayItemTValue = 2131231857;
    public static final int weather5DayView = 2131231858;
    /**
     * The weatherCur names take 2131231859 to 2131231867. weatherCurAqiLevel comes first and
     * weatherCurWeather last, in capital-letter order after "weatherCur".
     */
    public static final int weatherCurAqiLevel = 2131231859;
    public static final int weatherCurAqiValue = 2131231860;
    public static final int weatherCurCity = 2131231861;
    public static final int weatherCurHPercent = 2131231862;
    public static final int weatherCurHUnit = 2131231863;
    public static final int weatherCurHValue = 2131231864;
    public static final int weatherCurPM25Level = 2131231865;
    public static final int weatherCurPM25Value = 2131231866;
    public static final int weatherCurWeather = 2131231867;
    public static final int weatherLocation = 2131231868;
    /**
     * withText, wrap_content and wvPopwin take 2131231869 to 2131231871, ordered by their second
     * letter: 'i', 'r', 'v'.
     */
    public static final int withText = 2131231869;
    public static final int wrap_content = 2131231870;
    public static final int wvPopwin = 2131231871;
    /**
     * xFInputLocation (2131231872) precedes xFlocationIsTrue because the capital 'I' sorts before
     * the lowercase 'l'. The xieyi names follow because 'F' precedes 'i'.
     */
    public static final int xFInputLocation = 2131231872;
    public static final int xFlocationIsTrue = 2131231873;
    public static final int xieyi_iv = 2131231874;
    public static final int xieyi_selected_rl = 2131231875;
    /**
     * year is the last field, at position 1156, so its value is 2131230720 + 1156 = 2131231876.
     * That leaves 16251771 below Integer.MAX_VALUE. Adding any two of these values in int
     * overflows: ALT plus CTRL would be 4262461441, which wraps to -32505855.
     */
    public static final int year = 2131231876;

    /**
     * The only constructor is private and nothing in the class calls it. Code outside the class
     * therefore cannot create an instance and can use only the static fields.
     */
    private R$id() {
    }
}
