/*
 * A stand-in for the app's backend server, for tests and local runs. It listens on loopback
 * (127.0.0.1) only and keeps all its state in memory: the verify codes it issued, the users it
 * created and their tokens, the devices bound, each user's messages and points. Every answer is
 * computed from earlier requests, except the share templates, a small fixed catalogue of its own.
 *
 * Protocol, as sent by com.briroza.core.net.RequestParams: POST /request with form fields path,
 * uid, reqid, mCode, source, params (JSON text or "null") and, except for the login paths, sig =
 * md5(path + uid + source + reqid + mCode + token + params) in lowercase hex.
 * Replies: {"status":200,"errorCode":0,"data":...} or {"status":500,"errorCode":<code>,"data":null}.
 *
 * Paths: app/GET/verifyCode, app/LOGIN/phone (unsigned); app/GET/userInfo; binding
 * app/ADD/appBind (Pro, params eagleId, eagleName, eagleFloor, ...; answers key and eagleId),
 * app/ADD/awBind (AirWater: awId, awName, ..., waterType) and app/ADD/fanBind (fan: fanId,
 * fanName, ...), each with area, latitude, longitude, altitude, province, city, town, street;
 * app/GET/userBind (the caller's devices); app/GET/eagleInfo, app/GET/awinfo, app/GET/faninfo
 * (params eagleIds / awIds / fanIds: those of the caller's devices of that type);
 * app/MOD/eagle (params eagleId, eagleName, floor, ...), app/MOD/aw (id, awName, ..., waterType)
 * and app/MOD/fan (id, fanName, ...): any user bound to the device changes the name and place
 * fields present, answers {};
 * app/GET/message (params type: the caller's messages of that type); app/MOD/messageBeRead
 * (params msgId: marks that message of the caller read, or without it all the caller's messages);
 * app/DEL/devBind (params id and toUid: with no uids the caller unbinds itself, with uids the owner
 * removes those users, whose app/GET/userBind then lists the device forbidden (forbiddenType 1)
 * until they unbind it; the owner leaving releases the device for everyone);
 * app/MOD/userinfo (params nickName, standard: the caller's, as app/GET/userInfo then answers);
 * app/GET/devBind (params type, id of a device the caller is bound to: its users as the app's
 * BindDevice, with uid, userName, phone, master); app/ADD/devShare (params type, id, toPhone: the
 * owner binds the user with that phone to the device too, so it shows in that user's
 * app/GET/userBind; no such user, or one bound already, gets 10112);
 * app/GET/pushSettings (the caller's switches as the app's JpushSetting: lx, ota, share, water,
 * wetFilm, 1 on, all on at first) and app/MOD/pushSettings (params {key: "1"|"0"}: sets those);
 * app/GET/cancelinfo ({status: 1 while the caller's deletion is requested else 0, applyTime}),
 * app/APPLY/cancel and app/DEL/cancel (request and revoke it; path only, answer {});
 * app/Mod/telPhone (params uid, phone, verifyCode: the code last issued for that phone, type) binds
 * the phone to the caller: its own phone already gets 10116; another account's phone with type 0
 * gets 10120 when that account has a WeChat to log in with, else 10119 (the app's merge screen);
 * type 3 moves the phone to the caller; type 1 and 2 merge the two accounts, keeping the caller (1,
 * the merge screen's "WeChat account") or the phone's account (2): the kept one takes the other's
 * devices and the logins it lacks, the other is closed. app/Add/weixin (params uid, openId,
 * accessToken: one WeChat's server issued for that openId, else 10121, type) binds that WeChat
 * (app/GET/userInfo then answers weiId and weiName) the same way: 10117 when the caller has it,
 * another account's with type 0 gets 10120 when that account has a phone, else 10119; type 3 moves
 * it, type 1 keeps the WeChat's account, 2 the caller. app/Del/accBind (params uid, type 1) unbinds
 * the caller's WeChat. app/LOGIN/weixin (params openId, accessToken as for app/Add/weixin, unsigned)
 * signs in the account bound to that WeChat, else a new account with it. app/GET/userInfo answers
 * upgradeVersion, the newest app version announced with setAppVersion (none by default).
 * WeChat's server (app.qa.weixin points the app here): GET /sns/oauth2/access_token?appid=&secret=
 * &code=&grant_type= exchanges a code issued by weixinAuthCode (once) for {access_token, expires_in,
 * openid, scope}; any other code gets {errcode: 40029, errmsg}.
 * app/GET/shareTemp, app/GET/awShareTemp, app/GET/fanShareTemp (params eagleId / awId / fanId of a
 * device bound to the caller, modelId, id: an array of temp ids): the catalogue's models for the
 * device's type as the app's ShareModel, selecting the model modelId and in each model the temps in
 * id (else the first model, the first temp);
 * Membership and points, kept per user and membership kind (the app's vipType: 1 the Pro's, 2 the
 * AirWater's, 20 the AirWater A3's, an AirWater of subType 20 or 21). A kind is active (level 1 and
 * up) while the user is bound to a device of it; its balance is the sum of its score records, the
 * tasks claimed and the friends invited (an invitation, made with invite(), counts once the friend
 * is bound to a device of the kind), and level = min(balance / 100 + 1, 3), nextScore = level * 100
 * (100 at level 0). The catalogue (TASKS, the gifts of giftsOf) is the stand-in's own: tasks of type
 * t for kind 1 and 200 + t for the others, t 1 and 2 a device's share (once a day each, id that of a
 * device of the kind the user owns, online from its posts), 3 notifications on, 4 adding a device
 * (isDone 0 while the user owns one, else 2), 6 rating the app (3, 4 and 6 once), 5 inviting
 * (claimed by invitations, not by the app); gifts kind * 100 + n for level n (type n) and
 * kind * 100 + 10 + n for invitations (type 100 + n, given at 1, 3 and 5 friends).
 * app/GET/userInfo carries each kind's level, score and nextScore (level/score/nextScore,
 * awLevel/awScore/awNextScore, aw20Level/aw20Score/aw20NextScore);
 * app/GET/levelInfo (params type: the kind) answers the app's VipDetailPageInfo {level, score,
 * nextScore, task: [{id, type, name, score, multiple 1, isDone, online, remark, endDate}], gift:
 * [{id, type, money, name, remark, isUse}]};
 * app/ADD/score (params type: the task's, id, vipType: the kind) adds the task's points as a score
 * record and answers the reward with the level reached (VipStatus and LevelInfo: level = curLevel,
 * nextScore, score the points added, multiple 1, message); a task claimed already (today, for a
 * share) answers 12003, the app's "task already done", a task the kind does not have 12006, a kind
 * the user has no device of, or a share of a device not the user's, 12007;
 * app/GET/scoreSerial (params type: the kind) answers the records, newest first, as the app's
 * ScoreSerialItem {name, score, multiple, time};
 * app/REC/gift (params type: the kind, giftId) gives the user the gift once: a gift the kind does
 * not have or the user has not reached (level, or friends) answers 12001, one taken already 12002;
 * app/GET/inviteinfo (params type: the kind) answers the app's InviteInfo {code (from the uid),
 * totalScore (points from friends), inviteNum (friends counted), gift (the invitation gifts),
 * inviteList: [{userName, status 1 counted, 0 not yet}]}.
 * GET /awShare/temp?awId=&uid=&sig=&modelId=&id= is the share page the app shows in a WebView:
 * sig = md5((awId + uid, added as numbers) + token); it answers a small HTML page with the device's
 * name and place, the model and its temps (those in id, "_"-separated, shown) and a script calling
 * the app's JS bridge (window._dsbridge: canShare(1) once loaded, addCity, bindSnow) and defining
 * window.selectTemp(id, select) for the app's calls; a bad signature or another user's device gets
 * 403, an unknown model 404.
 * The Pro's paths answer from what its device stand-in posted (postReadings: each message it
 * publishes): app/GET/eagleReport (params eagleId, field), app/GET/online/dev (type, devId),
 * app/GET/eagle/snowBind (eagleId: the monitor paired with pairMonitor, or by app/ADD/snowBind with
 * eagleId and a code snowCode issued), app/GET/maxCadr (lxIds),
 * app/GET/snowReport (eagleId, field, start, end) and app/GET/modeReport (eagleId, mode, cadr).
 * The AirWater's path answers from what its device stand-in posted: app/GET/awReport (params
 * awId, field; with start and end, its reports between them); app/GET/online/dev serves it too.
 * With type 1 or 2, app/GET/snowReport, app/GET/awReport and app/GET/fanReport answer by hour or by
 * day: one row per period with reports, timed at its start, the readings averaged and the counters
 * (waterUsed, timeUsed) as their rise within it. app/GET/eagleInfo, app/GET/awinfo and
 * app/GET/faninfo answer the features each device stand-in said its model has (postFeatures:
 * isDenoise, isAnion, isElectrolysis). app/GET/sterilization (awId) answers the AirWater's last
 * sterilization as its stand-in reported it (1012) as {start, time, state}; app/mod/sterilization
 * (awId, start, state) sets the state of the run that began at start.
 * Before sign-in (uid 0, empty token), app/GET/snowReport and app/GET/awReport answer the demo's
 * device 0 from what is held for it: nothing, an empty list.
 * AirWater maintenance: app/ADD/depthCleanLog (params awId, waterType) records a deep clean of the
 * device now and makes waterType its water type (app/GET/awinfo then answers it); app/GET/depthCleanLog
 * (awId) answers the last one as the app's AwCleanRecord {awId, waterType, time}, or null before any;
 * app/GET/drainWaterLog and app/GET/washCleanLog (awId) answer the same record for the last report its
 * stand-in posted where WUD (the waste water's count, a drain due from 7 on) or isNeedClean (the wet
 * film wants washing) fell from above 0 to 0, with the device's water type, or null if none did.
 * The Pro's firmware: the backend holds the newest version for the Pro family (setProFirmware; by
 * default 10.00.20, what ProDevice runs, so no Pro needs an upgrade until a test releases a newer
 * one). A Pro's version is the one its last status report carried, or the one its finished upgrade
 * installed (the device stand-in takes it too, through firmware()). app/GET/eagleInfo gives each
 * Pro its version and upgradeRemind 2 when it is older than the newest. app/GET/eagleVersion
 * (eagleId, version: used only before the Pro has reported one) answers the app's UpgradeStatus:
 * curVersion, version (the newer versions: the newest, or none), time (an upgrade takes
 * UPGRADE_SECONDS), pastTime (seconds since the running upgrade started) and status: 0 no upgrade
 * yet, 3 upgrading, 1 the last upgrade brought it up to date, 2 it did not (a newer one came since);
 * msg is empty. app/notify/upgrade (eagleId, version) starts an upgrade to the newest version
 * unless one is running or the Pro has it already; it answers {}.
 * The forecast host (app.qa.forecast points the app here): GET /app/v1.0/forecast/hourly and
 * /app/v1.0/forecast/daily?params=<JSON {citys:[{province,city,town,start,end,field:{weather:[...],
 * air:[...]}}],standard}>&sig=md5(params + "YOUR_SIGN_SALT") answer {"status":200,"data":[{province,
 * city,town,weather:[...],air:[...]}]}: for each city, the outdoor readings (opm25, ot, oh) of the
 * monitor reports posted by the devices bound at that place, by hour ("yyyy-MM-dd HH:00") or day
 * ("yyyy-MM-dd") from start to end, as the fields asked for: temperature (ot / 100 °C), humidity
 * (oh / 10000, a fraction) and pm25 the average of the period, rangeTemperature, rangeHumidity and
 * rangePm25 its min, avg and max; a bad signature gets 403.
 * Outdoor weather and air (a weather service can't be had; both paths also answer before sign-in,
 * signed as the app signs then: uid 0 and an empty token): app/aqi/realtime (params province,
 * city, town, field) answers the fields asked for (aqi, pm25, pm10, so2, no2, o3, co, skycon,
 * humidity as a fraction, temperature, moisture in g/m³, wind = windSpeed km/h and windDirection)
 * of this hour at the place; app/aqi/forecast (the same place, field ["aqi"] or ["skycon",
 * "temperature"]) answers the app's Forecast: daily (5 days from today, "yyyy-MM-dd") and hourly
 * (24 hours from this one, "yyyy-MM-dd HH:00") lists of aqi items {date, value} or weather items
 * {date, skycon, temperature, rangeTemperature, humidity, rangeHumidity}. Each reading is computed
 * from the place and the hour or day, so places and periods answer differently and an answer is
 * the same on every ask (outdoorNow gives this hour's for the tests).
 * The fans' paths answer from what their device stand-in posted: app/GET/fanReport (params fanId,
 * field; with type, start and end, the status reports posted between them). A fan's model (subType,
 * 20 for the C6) is set with setSubType. Fan firmware works as the Pro's, with its own newest version
 * (setFanFirmware) and the version of the fan's status reports: app/GET/faninfo gives each fan its
 * version and upgradeRemind, app/GET/fanVersion (fanId, version) and app/notify/fanUpgrade (fanId,
 * version) answer as app/GET/eagleVersion and app/notify/upgrade do.
 * AirWater firmware likewise, with its own newest version (setAwFirmware) and the version of the
 * AirWater's status reports: app/GET/awinfo gives each AirWater its version and upgradeRemind,
 * app/GET/awVersion (awId, version, type: the model, not told apart) and app/notify/awUpgrade (awId,
 * version, type: the AirWater's model, else 10110) answer as app/GET/eagleVersion and
 * app/notify/upgrade do. finishUpgrade ends a running upgrade at once, as if its time had passed.
 * Only requests for this server itself are answered; any other path, and any request for another
 * host (when the server is used as an HTTP proxy), gets 404.
 * A device is held by the user who bound it first (its owner, "master"); binding it again is an
 * update by the owner and an error for anyone else. Binding issues the device a random hex key,
 * the key it signs its MQTT messages with (deviceKey), and a serial (seqno); the device's model and
 * MAC are those a Bluetooth stand-in told (madeOverBluetooth) when it handed out the device id, else
 * subType 10, the default of the app's Device and BindDevice (setSubType changes it), and a random MAC.
 * notifyUser keeps a message for a user and pushes it to the user's app over the broker, on the
 * user topic airmx/user/<uid> (cmdId 30, unsigned, data title, message, isShow, isRemind, isRefresh).
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** Login expired: unknown uid, no token, or a signature that does not match. */
    public static final int ERR_LOGIN_EXPIRED = 10000;
    /** Phone number empty or not 11 digits. */
    public static final int ERR_BAD_PHONE = 10001;
    /** Verify code does not match the last one issued for the phone. */
    public static final int ERR_BAD_CODE = 10002;
    /** Path not handled by this server. */
    public static final int ERR_UNKNOWN_PATH = 10004;
    /** Pro or AirWater already bound by another user. */
    public static final int ERR_DEVICE_BOUND = 10109;
    /** No device id given, or the device is not bound to the caller. */
    public static final int ERR_NO_DEVICE = 10110;
    /** Only the device's owner may remove other users from it. */
    public static final int ERR_NOT_OWNER = 10111;
    /** The gift is not the kind's, or not reached yet ("无效的礼品卡" in the app). */
    public static final int ERR_BAD_GIFT = 12001;
    /** The gift was taken already ("礼品卡已经被领取"). */
    public static final int ERR_GIFT_TAKEN = 12002;
    /** The points task was claimed already, today for a share ("该任务已经完成"). */
    public static final int ERR_TASK_DONE = 12003;
    /** The kind has no task of that type ("没有该任务"). */
    public static final int ERR_NO_TASK = 12006;
    /** The user has no device of the kind, or the shared device is not the user's ("未绑定设备"). */
    public static final int ERR_NO_VIP_DEVICE = 12007;
    /** app/ADD/devShare: no user has the phone, or the user has the device already. */
    public static final int ERR_SHARE_PHONE = 10112;
    /** Fan already bound by another user. */
    public static final int ERR_FAN_BOUND = 30109;
    /** app/Mod/telPhone: the caller has this phone already. */
    public static final int ERR_PHONE_BOUND = 10116;
    /** app/Add/weixin: the caller has this WeChat already. */
    public static final int ERR_WEIXIN_BOUND = 10117;
    /** The phone or WeChat belongs to another account that has no other login: merge the two. */
    public static final int ERR_MERGE = 10119;
    /** The phone or WeChat belongs to another account that keeps another login: it may be moved. */
    public static final int ERR_REBIND = 10120;
    /** app/Add/weixin: the accessToken is not one WeChat's server issued for the openId. */
    public static final int ERR_WEIXIN_AUTH = 10121;

    /** Device types, as BindDevice.type. */
    public static final int TYPE_PRO = 1;
    public static final int TYPE_AIR_WATER = 2;
    public static final int TYPE_FAN = 3;
    /** The counters in the devices' reports, which the reports by period answer as their rise. */
    private static final String[] COUNTERS = {"waterUsed", "timeUsed"};
    /** subType / Device "type" when the model is not known: the default of Device and BindDevice. */
    private static final int DEFAULT_SUB_TYPE = 10;

    private static final int STATUS_OK = 200;
    private static final int STATUS_ERROR = 500;

    /** Points per level: level = min(balance / POINTS_PER_LEVEL + 1, TOP_LEVEL). */
    private static final int POINTS_PER_LEVEL = 100;
    private static final int TOP_LEVEL = 3;
    /** The membership kinds (vipType). */
    private static final int[] VIP_KINDS = {1, 2, 20};

    /** A points task of kind 1 (type t), and of the other kinds as 200 + t: its name and points. */
    private static final Object[][] TASKS = {
            {1, "分享温湿度实况", 10}, {2, "分享空气报告", 10}, {3, "开启消息通知", 20},
            {4, "添加设备", 50}, {5, "引荐好友", 100}, {6, "应用市场评价", 20}};

    /** A task claimed or a friend counted: its points for a kind. */
    private static class ScoreRecord {
        int vipType;
        int type;
        long id;
        String name;
        int score;
        String time;
    }

    /** A friend the user invited (by phone) to a kind. */
    private static class Invitation {
        int vipType;
        String phone;
    }

    /** How long a Pro's firmware upgrade takes, in seconds. */
    private static final int UPGRADE_SECONDS = 60;

    /** A share template model: its temps as {id, name} pairs. */
    private static class ShareTemplate {
        final int modelId;
        final String name;
        final String[][] temps;

        ShareTemplate(int modelId, String name, String[]... temps) {
            this.modelId = modelId;
            this.name = name;
            this.temps = temps;
        }
    }

    /** The share templates offered for each device type: the stand-in's own catalogue. */
    private static final Map<Integer, List<ShareTemplate>> SHARE_TEMPLATES = new HashMap<>();

    static {
        ShareTemplate live = new ShareTemplate(10001, "温湿度实况",
                new String[] {"10001", "今日温湿度"}, new String[] {"10002", "近7天温湿度"});
        SHARE_TEMPLATES.put(TYPE_PRO, Arrays.asList(live,
                new ShareTemplate(10002, "空气质量", new String[] {"10003", "PM2.5 与 CO2"})));
        SHARE_TEMPLATES.put(TYPE_AIR_WATER, Arrays.asList(live,
                new ShareTemplate(10003, "加湿报告", new String[] {"10004", "今日加湿量"})));
        SHARE_TEMPLATES.put(TYPE_FAN, Arrays.asList(live,
                new ShareTemplate(10004, "风扇报告", new String[] {"10005", "今日使用时长"})));
    }

    private static class User {
        long uid;
        String phone;
        String nickName;
        String token;
        int standard = 1;
        /** The push switches, as the app's JpushSetting: lx, ota, share, water, wetFilm (1 on). */
        final JsonObject pushSettings = new JsonObject();
        {
            for (String key : new String[] {"lx", "ota", "share", "water", "wetFilm"}) {
                pushSettings.addProperty(key, 1);
            }
        }
        /** 1 while the account's deletion is requested, else 0; applyTime when it was. */
        int cancelStatus;
        String cancelApplyTime;
        /** The WeChat bound to the account: its openid and name, or null. */
        String weixinId;
        String weiName;
    }

    private static class BoundDevice {
        long id;
        int type;
        int subType = DEFAULT_SUB_TYPE;
        String name;
        String key;
        String mac;
        String seqno;
        /** uid of the owner. */
        long master;
        /** The users bound to the device, the owner first, with when each was bound. */
        final Map<Long, String> bindTimes = new LinkedHashMap<>();
        /** The users whose share the owner revoked, with their bind times: they see it forbidden. */
        final Map<Long, String> revoked = new LinkedHashMap<>();
        /** An AirWater's automatic sleep (app/GET/awSettings, app/MOD/awSettings: awId, sleepPlus 1 on, 0 off). */
        int sleepPlus;
        int floor;
        Integer waterType;
        String area;
        String province;
        String city;
        String town;
        String street;
        double latitude;
        double longitude;
        double altitude;
    }

    /** A Pro's firmware upgrade: the version it installs and when it started (ms). */
    private static class Upgrade {
        final String version;
        final long start;

        Upgrade(String version, long start) {
            this.version = version;
            this.start = start;
        }

        boolean done() {
            return System.currentTimeMillis() - start >= UPGRADE_SECONDS * 1000L;
        }
    }

    private static class UserMessage {
        long id;
        int type;
        String title;
        String content;
        long time;
        /** 0 unread, 1 read. */
        int status;
    }

    /** Thrown by a handler to answer a business error; by the share page, its HTTP status. */
    private static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code) {
            super("errorCode " + code);
            this.code = code;
        }
    }

    private final SecureRandom random = new SecureRandom();

    // All state is guarded by "this": answer() is synchronized.
    private final Map<String, String> codesByPhone = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<Long, User> usersByUid = new HashMap<>();
    private long nextUid = 10001;
    private final Map<Long, BoundDevice> devices = new LinkedHashMap<>();
    /** The devices a Bluetooth stand-in handed out an id for, with their model and MAC, not bound yet. */
    private final Map<Long, BoundDevice> madeOverBluetooth = new HashMap<>();
    private final Map<Long, List<UserMessage>> messagesByUid = new HashMap<>();
    private long nextMessageId = 1;
    /** Each user's claimed tasks, oldest first. */
    private final Map<Long, List<ScoreRecord>> claimsByUid = new HashMap<>();
    /** The gifts each user took, as "kind giftId". */
    private final Map<Long, Set<String>> giftsByUid = new HashMap<>();
    private final Map<Long, List<Invitation>> invitationsByUid = new HashMap<>();

    /** What each device stand-in published, oldest first, each with its name and time (seconds). */
    private final Map<Long, List<JsonObject>> postsById = new HashMap<>();
    /** The features each device stand-in said its model has (isDenoise, isAnion, isElectrolysis). */
    private final Map<Long, JsonObject> featuresById = new HashMap<>();
    /** Each AirWater's last sterilization, as it reported it (1012: time, date, state). */
    private final Map<Long, JsonObject> sterilizationById = new HashMap<>();
    /** Each AirWater's deep cleans (app/ADD/depthCleanLog), oldest first, as the app's AwCleanRecord. */
    private final Map<Long, List<JsonObject>> deepCleansById = new HashMap<>();
    /** The air monitor paired with each Pro: its devType (1 Snow, 2 Dany). */
    private final Map<Long, Integer> monitorByEagleId = new HashMap<>();
    /** The pairing codes Snow monitors showed, not yet taken. */
    private final Set<String> snowCodes = new HashSet<>();
    /** The newest firmware for the Pro family. */
    private String proFirmware = "10.00.20";
    /** The newest firmware for the fans. */
    private String fanFirmware = "1.0.0";
    /** The newest firmware for the AirWaters. */
    private String awFirmware = "00.00.50";
    /** Each Pro's last upgrade, started by app/notify/upgrade. */
    private final Map<Long, Upgrade> upgradesById = new HashMap<>();
    /** The newest version of the app, or null while none is announced. */
    private String appVersion;
    /** WeChat's server: each WeChat user's openid by name and name by openid. */
    private final Map<String, String> weixinOpenIds = new HashMap<>();
    private final Map<String, String> weixinNames = new HashMap<>();
    /** The authorization codes and access tokens it issued, each with its openid. */
    private final Map<String, String> weixinCodes = new HashMap<>();
    private final Map<String, String> weixinTokens = new HashMap<>();

    private HttpServer server;
    private ExecutorService executor;

    /** When the last request came in (System.nanoTime). */
    private volatile long lastRequestNanos;

    /** Milliseconds since the last request came in. */
    public long quietMillis() {
        return (System.nanoTime() - lastRequestNanos) / 1000000;
    }

    /** WeChat's server: the exchange of an authorization code for an access token. */
    private static final String WEIXIN_TOKEN = "/sns/oauth2/access_token";

    /** The forecast host's path, before "hourly" or "daily". */
    private static final String FORECAST = "/app/v1.0/forecast/";

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        backend.server.createContext("/", backend::handle);
        backend.executor = Executors.newFixedThreadPool(4);
        backend.server.setExecutor(backend.executor);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last verify code issued for the phone, or null if none was issued. */
    public synchronized String issuedCode(String phone) {
        return codesByPhone.get(phone);
    }

    /** The nickName the server holds for the user with the phone, or null if there is none. */
    public synchronized String nickName(String phone) {
        User user = usersByPhone.get(phone);
        return user == null ? null : user.nickName;
    }

    /** The air quality standard of the user with the phone (1 CN, 2 US). */
    public synchronized int standard(String phone) {
        return usersByPhone.get(phone).standard;
    }

    /**
     * WeChat's server issues an authorization code for the WeChat user of that name (the WeChat app
     * asks it when its user agrees to an app's request); the user's openid is made at the first ask.
     */
    public synchronized String weixinAuthCode(String weixinName) {
        String openId = weixinOpenIds.computeIfAbsent(weixinName, name -> randomHex());
        weixinNames.put(openId, weixinName);
        String code = randomHex();
        weixinCodes.put(code, openId);
        return code;
    }

    /** Announces the newest version of the app (null: none), which app/GET/userInfo answers as upgradeVersion. */
    public synchronized void setAppVersion(String version) {
        appVersion = version;
    }

    /** The name of the WeChat bound to the user with the phone, or null. */
    public synchronized String weiName(String phone) {
        User user = usersByPhone.get(phone);
        return user == null ? null : user.weiName;
    }

    /** Makes the user's current token invalid, so the next signed request gets 10000. */
    public synchronized void expireToken(long uid) {
        User user = usersByUid.get(uid);
        if (user != null) {
            user.token = null;
        }
    }

    /** The key issued to the device when it was bound, or null if it is not bound. */
    public synchronized String deviceKey(long deviceId) {
        BoundDevice device = devices.get(deviceId);
        return device == null ? null : device.key;
    }

    /**
     * What the server holds for the device: id, type, subType, name, key, mac, seqno, master, users (the bound
     * uids), floor, waterType, area, province, city, town, street, latitude, longitude, altitude;
     * null if it is not bound.
     */
    public synchronized Map<String, Object> device(long id) {
        BoundDevice device = devices.get(id);
        if (device == null) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", device.id);
        map.put("type", device.type);
        map.put("subType", device.subType);
        map.put("name", device.name);
        map.put("key", device.key);
        map.put("mac", device.mac);
        map.put("seqno", device.seqno);
        map.put("master", device.master);
        map.put("users", new ArrayList<>(device.bindTimes.keySet()));
        map.put("floor", device.floor);
        map.put("waterType", device.waterType);
        map.put("sleepPlus", device.sleepPlus);
        map.put("area", device.area);
        map.put("province", device.province);
        map.put("city", device.city);
        map.put("town", device.town);
        map.put("street", device.street);
        map.put("latitude", device.latitude);
        map.put("longitude", device.longitude);
        map.put("altitude", device.altitude);
        return map;
    }

    /** Gives the user an unread message of the type; Message has no title, so only content is answered. */
    public synchronized void addMessage(long uid, int type, String title, String content) {
        UserMessage message = new UserMessage();
        message.id = nextMessageId++;
        message.type = type;
        message.title = title;
        message.content = content;
        message.time = System.currentTimeMillis();
        messagesByUid.computeIfAbsent(uid, k -> new ArrayList<>()).add(message);
    }

    /**
     * Keeps the message (type 1) for the user and pushes it to the user's app as a notice to show;
     * with refresh, the app is told to reload the user's devices too.
     */
    public void notifyUser(long uid, String title, String content, boolean refresh) throws MqttException, IOException {
        addMessage(uid, 1, title, content);
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        data.addProperty("message", content);
        data.addProperty("isShow", 1);
        data.addProperty("isRemind", 1);
        data.addProperty("isRefresh", refresh ? 1 : 0);
        JsonObject notice = new JsonObject();
        notice.addProperty("cmdId", 30);
        notice.addProperty("time", System.currentTimeMillis() / 1000);
        notice.add("data", data);
        MqttBroker.start();
        MqttClient client = new MqttClient(MqttBroker.url(), "server_" + randomHex().substring(0, 12), new MemoryPersistence());
        client.connect();
        client.publish("airmx/user/" + uid, notice.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        client.disconnect();
        client.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        lastRequestNanos = System.nanoTime();
        try {
            URI uri = exchange.getRequestURI();
            String method = exchange.getRequestMethod();
            int httpStatus = 404;
            String contentType = "application/json; charset=utf-8";
            String reply = "";
            if (isOwn(uri) && "/request".equals(uri.getPath()) && "POST".equals(method)) {
                httpStatus = 200;
                reply = answer(parseForm(readBody(exchange.getRequestBody())));
            } else if (isOwn(uri) && uri.getPath().startsWith("/msg/") && "GET".equals(method)) {
                contentType = "text/html; charset=utf-8";
                reply = messagePage(uri.getPath().substring("/msg/".length()));
                httpStatus = reply.isEmpty() ? 404 : 200;
            } else if (isOwn(uri) && uri.getPath().startsWith(FORECAST) && "GET".equals(method)) {
                Map<String, String> query = parseForm(uri.getRawQuery() == null ? "" : uri.getRawQuery());
                String period = uri.getPath().substring(FORECAST.length());
                if (query.get("params") != null
                        && md5(query.get("params") + "YOUR_SIGN_SALT").equals(query.get("sig"))
                        && ("hourly".equals(period) || "daily".equals(period))) {
                    httpStatus = 200;
                    reply = forecast(parseParams(query.get("params")), "hourly".equals(period));
                } else {
                    httpStatus = 403;
                }
            } else if (isOwn(uri) && WEIXIN_TOKEN.equals(uri.getPath()) && "GET".equals(method)) {
                httpStatus = 200;
                reply = weixinAccessToken(parseForm(uri.getRawQuery() == null ? "" : uri.getRawQuery()));
            } else if (isOwn(uri) && "/awShare/temp".equals(uri.getPath()) && "GET".equals(method)) {
                contentType = "text/html; charset=utf-8";
                try {
                    reply = sharePage(parseForm(uri.getRawQuery() == null ? "" : uri.getRawQuery()));
                    httpStatus = 200;
                } catch (ApiError e) {
                    httpStatus = e.code;
                }
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(httpStatus, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    /** The user's points balance, over all kinds. */
    public synchronized int score(long uid) {
        int score = 0;
        for (int kind : VIP_KINDS) {
            score += balance(uid, kind);
        }
        return score;
    }

    /** The user invites the friend with the phone to the kind (as the invitation code would). */
    public synchronized void invite(long uid, int vipType, String phone) {
        Invitation invitation = new Invitation();
        invitation.vipType = vipType;
        invitation.phone = phone;
        invitationsByUid.computeIfAbsent(uid, k -> new ArrayList<>()).add(invitation);
    }

    /** How many of the user's messages of this type are unread. */
    public synchronized int unreadCount(long uid, int type) {
        int unread = 0;
        for (UserMessage message : messagesByUid.getOrDefault(uid, new ArrayList<>())) {
            if (message.type == type && message.status == 0) {
                unread++;
            }
        }
        return unread;
    }

    /** The page a message links to: its title and text. */
    private synchronized String messagePage(String id) {
        for (List<UserMessage> messages : messagesByUid.values()) {
            for (UserMessage message : messages) {
                if (String.valueOf(message.id).equals(id)) {
                    return "<html><body><h3>" + message.title + "</h3><p>" + message.content + "</p></body></html>";
                }
            }
        }
        return "";
    }

    /** A request for this server: not one for another host, sent here as to a proxy. */
    private boolean isOwn(URI uri) {
        return uri.getHost() == null
                || ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost()))
                && uri.getPort() == port();
    }

    private synchronized String answer(Map<String, String> form) {
        String path = form.get("path");
        JsonObject params = parseParams(form.get("params"));
        JsonElement data;
        try {
            if (path == null) {
                throw new ApiError(ERR_UNKNOWN_PATH);
            }
            switch (path) {
                case "app/GET/verifyCode":
                    data = verifyCode(params);
                    break;
                case "app/LOGIN/phone":
                    data = loginByPhone(params);
                    break;
                case "app/LOGIN/weixin":
                    data = loginByWeixin(params);
                    break;
                case "app/GET/userInfo":
                    data = userInfo(checkSig(form));
                    break;
                case "app/ADD/appBind":
                    data = bindEagle(checkSig(form), params);
                    break;
                case "app/ADD/awBind":
                    bind(checkSig(form), params, TYPE_AIR_WATER, "aw", ERR_DEVICE_BOUND);
                    data = new JsonObject();
                    break;
                case "app/ADD/fanBind":
                    bind(checkSig(form), params, TYPE_FAN, "fan", ERR_FAN_BOUND);
                    data = new JsonObject();
                    break;
                case "app/GET/userBind":
                    data = userBind(checkSig(form));
                    break;
                case "app/GET/eagleInfo":
                    data = deviceInfo(checkSig(form), params, TYPE_PRO, "eagle");
                    break;
                case "app/GET/awinfo":
                    data = deviceInfo(checkSig(form), params, TYPE_AIR_WATER, "aw");
                    break;
                case "app/GET/faninfo":
                    data = deviceInfo(checkSig(form), params, TYPE_FAN, "fan");
                    break;
                case "app/MOD/eagle":
                    data = modify(checkSig(form), params, TYPE_PRO, "eagleId", "eagle");
                    break;
                case "app/MOD/aw":
                    data = modify(checkSig(form), params, TYPE_AIR_WATER, "id", "aw");
                    break;
                case "app/MOD/fan":
                    data = modify(checkSig(form), params, TYPE_FAN, "id", "fan");
                    break;
                case "app/GET/message":
                    data = userMessage(checkSig(form), params);
                    break;
                case "app/MOD/messageBeRead":
                    data = readMessages(checkSig(form), params);
                    break;
                case "app/GET/shareTemp":
                    data = shareTemplates(checkSig(form), params, TYPE_PRO, "eagle");
                    break;
                case "app/GET/awShareTemp":
                    data = shareTemplates(checkSig(form), params, TYPE_AIR_WATER, "aw");
                    break;
                case "app/GET/fanShareTemp":
                    data = shareTemplates(checkSig(form), params, TYPE_FAN, "fan");
                    break;
                case "app/ADD/score":
                    data = addScore(checkSig(form), params);
                    break;
                case "app/GET/levelInfo":
                    data = levelInfo(checkSig(form), (int) longValue(params.get("type")));
                    break;
                case "app/GET/scoreSerial":
                    data = scoreSerial(checkSig(form), (int) longValue(params.get("type")));
                    break;
                case "app/REC/gift":
                    data = takeGift(checkSig(form), params);
                    break;
                case "app/GET/inviteinfo":
                    data = inviteInfo(checkSig(form), (int) longValue(params.get("type")));
                    break;
                case "app/DEL/devBind":
                    data = unbind(checkSig(form), params);
                    break;
                case "app/MOD/userinfo":
                    data = modifyUserInfo(checkSig(form), params);
                    break;
                case "app/GET/devBind":
                    data = deviceUsers(checkSig(form), params);
                    break;
                case "app/ADD/devShare":
                    data = share(checkSig(form), params);
                    break;
                case "app/GET/pushSettings":
                    data = checkSig(form).pushSettings;
                    break;
                case "app/MOD/pushSettings":
                    data = modifyPushSettings(checkSig(form), params);
                    break;
                case "app/Mod/telPhone":
                    data = modifyPhone(checkSig(form), params);
                    break;
                case "app/Add/weixin":
                    data = bindWeixin(checkSig(form), params);
                    break;
                case "app/Del/accBind":
                    User unbound = checkSig(form);
                    unbound.weixinId = null;
                    unbound.weiName = null;
                    data = new JsonObject();
                    break;
                case "app/GET/cancelinfo":
                    data = cancelInfo(checkSig(form));
                    break;
                case "app/APPLY/cancel":
                    data = applyCancel(checkSig(form), true);
                    break;
                case "app/DEL/cancel":
                    data = applyCancel(checkSig(form), false);
                    break;
                case "app/GET/eagleReport":
                    data = eagleReport(checkSig(form), params);
                    break;
                case "app/GET/online/dev":
                    data = onlineFlags(checkSig(form), params);
                    break;
                case "app/ADD/snowBind":
                    long eagleId = boundDevice(checkSig(form), longValue(params.get("eagleId")), TYPE_PRO).id;
                    if (!snowCodes.remove(string(params, "code"))) {
                        throw new ApiError(ERR_BAD_CODE);
                    }
                    pairMonitor(eagleId, 1);
                    data = new JsonObject();
                    break;
                case "app/GET/eagle/snowBind":
                    data = snowBind(checkSig(form), params);
                    break;
                case "app/GET/maxCadr":
                    checkSig(form);
                    data = maxCadr(params);
                    break;
                case "app/GET/snowReport":
                    data = snowReport(checkSigOrDemo(form, params, "eagleId"), params);
                    break;
                case "app/GET/modeReport":
                    data = modeReport(checkSig(form), params);
                    break;
                case "app/GET/awReport":
                    data = awReport(checkSigOrDemo(form, params, "awId"), params);
                    break;
                case "app/ADD/depthCleanLog":
                    data = addDeepClean(checkSig(form), params);
                    break;
                case "app/GET/awSettings":
                    JsonObject settings = new JsonObject();
                    settings.addProperty("sleepPlus",
                            boundDevice(checkSig(form), longValue(params.get("awId")), TYPE_AIR_WATER).sleepPlus);
                    data = settings;
                    break;
                case "app/MOD/awSettings":
                    boundDevice(checkSig(form), longValue(params.get("awId")), TYPE_AIR_WATER).sleepPlus =
                            (int) longValue(params.get("sleepPlus"));
                    data = new JsonObject();
                    break;
                case "app/GET/depthCleanLog":
                    data = latestDeepClean(boundDevice(checkSig(form), longValue(params.get("awId")), TYPE_AIR_WATER));
                    break;
                case "app/GET/drainWaterLog":
                    data = lastCleared(boundDevice(checkSig(form), longValue(params.get("awId")), TYPE_AIR_WATER), "WUD");
                    break;
                case "app/GET/washCleanLog":
                    data = lastCleared(boundDevice(checkSig(form), longValue(params.get("awId")), TYPE_AIR_WATER), "isNeedClean");
                    break;
                case "app/GET/sterilization":
                    data = sterilization(boundDevice(checkSig(form), longValue(params.get("awId")), TYPE_AIR_WATER), null);
                    break;
                case "app/mod/sterilization":
                    sterilization(boundDevice(checkSig(form), longValue(params.get("awId")), TYPE_AIR_WATER), params);
                    data = new JsonObject();
                    break;
                case "app/GET/eagleVersion":
                    data = upgradeStatus(boundDevice(checkSig(form), longValue(params.get("eagleId")), TYPE_PRO), params);
                    break;
                case "app/notify/upgrade":
                    data = notifyUpgrade(boundDevice(checkSig(form), longValue(params.get("eagleId")), TYPE_PRO), params);
                    break;
                case "app/GET/fanVersion":
                    data = upgradeStatus(boundDevice(checkSig(form), longValue(params.get("fanId")), TYPE_FAN), params);
                    break;
                case "app/notify/fanUpgrade":
                    data = notifyUpgrade(boundDevice(checkSig(form), longValue(params.get("fanId")), TYPE_FAN), params);
                    break;
                case "app/GET/awVersion":
                    data = upgradeStatus(boundDevice(checkSig(form), longValue(params.get("awId")), TYPE_AIR_WATER), params);
                    break;
                case "app/notify/awUpgrade": {
                    BoundDevice airWater = boundDevice(checkSig(form), longValue(params.get("awId")), TYPE_AIR_WATER);
                    // the firmware is the model's: a type that is not the AirWater's model gets none
                    if (longValue(params.get("type")) != airWater.subType) {
                        throw new ApiError(ERR_NO_DEVICE);
                    }
                    data = notifyUpgrade(airWater, params);
                    break;
                }
                case "app/aqi/realtime":
                    checkSigOrAnonymous(form);
                    data = airRealtime(params);
                    break;
                case "app/aqi/forecast":
                    checkSigOrAnonymous(form);
                    data = airForecast(params);
                    break;
                case "app/GET/fanReport":
                    data = fanReport(checkSig(form), params);
                    break;
                default:
                    throw new ApiError(ERR_UNKNOWN_PATH);
            }
        } catch (ApiError e) {
            return reply(STATUS_ERROR, e.code, JsonNull.INSTANCE);
        }
        return reply(STATUS_OK, 0, data);
    }

    /** Finds the user by the uid field and checks sig against that user's token. */
    private User checkSig(Map<String, String> form) throws ApiError {
        User user = null;
        try {
            user = usersByUid.get(Long.parseLong(form.get("uid")));
        } catch (NumberFormatException e) {
            // an absent or malformed uid is treated like an unknown one
        }
        if (user == null || user.token == null) {
            throw new ApiError(ERR_LOGIN_EXPIRED);
        }
        String expected = md5(form.get("path") + form.get("uid") + form.get("source")
                + form.get("reqid") + form.get("mCode") + user.token + form.get("params"));
        if (!expected.equals(form.get("sig"))) {
            throw new ApiError(ERR_LOGIN_EXPIRED);
        }
        return user;
    }

    /** A signed-in user's request, or one signed by no one as the app signs before sign-in (uid 0, empty token). */
    private void checkSigOrAnonymous(Map<String, String> form) throws ApiError {
        if ("0".equals(form.get("uid")) && md5(form.get("path") + "0" + form.get("source") + form.get("reqid")
                + form.get("mCode") + form.get("params")).equals(form.get("sig"))) {
            return;
        }
        checkSig(form);
    }

    /** The signed-in user, or null for the demo's request for device 0 before sign-in (uid 0, empty token). */
    private User checkSigOrDemo(Map<String, String> form, JsonObject params, String idKey) throws ApiError {
        if ("0".equals(form.get("uid")) && longValue(params.get(idKey)) == 0) {
            checkSigOrAnonymous(form);
            return null;
        }
        return checkSig(form);
    }

    private JsonElement verifyCode(JsonObject params) throws ApiError {
        String phone = string(params, "phone");
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new ApiError(ERR_BAD_PHONE);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codesByPhone.put(phone, code);
        // The "SMS": lets a standalone run show the code to whoever plays the user.
        System.out.println("verifyCode " + phone + " " + code);
        return new JsonObject();
    }

    private JsonElement loginByPhone(JsonObject params) throws ApiError {
        String phone = string(params, "phone");
        String code = string(params, "verifyCode");
        String issued = phone == null ? null : codesByPhone.get(phone);
        if (issued == null || !issued.equals(code)) {
            throw new ApiError(ERR_BAD_CODE);
        }
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User();
            user.uid = nextUid++;
            user.phone = phone;
            user.nickName = "用户" + phone.substring(phone.length() - 4);
            usersByPhone.put(phone, user);
            usersByUid.put(user.uid, user);
        }
        return session(user);
    }

    /**
     * Signs in the WeChat user of params openId (with an accessToken WeChat's server issued for it):
     * the account bound to that WeChat, else a new one with it.
     */
    private JsonElement loginByWeixin(JsonObject params) throws ApiError {
        String openId = weixinOpenId(params);
        User bound = userByWeixin(openId);
        if (bound != null) {
            return session(bound);
        }
        User user = new User();
        user.uid = nextUid++;
        user.weixinId = openId;
        user.weiName = weixinNames.get(openId);
        user.nickName = user.weiName;
        usersByUid.put(user.uid, user);
        return session(user);
    }

    /** The params openId, once checked against the accessToken WeChat's server issued for it (else 10121). */
    private String weixinOpenId(JsonObject params) throws ApiError {
        String openId = string(params, "openId");
        if (openId == null || !openId.equals(weixinTokens.get(string(params, "accessToken")))) {
            throw new ApiError(ERR_WEIXIN_AUTH);
        }
        return openId;
    }

    /** The account the WeChat of openId is bound to, or null. */
    private User userByWeixin(String openId) {
        for (User each : usersByUid.values()) {
            if (openId.equals(each.weixinId)) {
                return each;
            }
        }
        return null;
    }

    /** A new session token for the user: the app's UserLoggedInfo. */
    private JsonElement session(User user) {
        user.token = randomHex();
        JsonObject data = new JsonObject();
        data.addProperty("uid", user.uid);
        data.addProperty("token", user.token);
        return data;
    }

    private JsonElement userInfo(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", user.uid);
        data.addProperty("nickName", user.nickName);
        data.addProperty("phone", user.phone);
        data.addProperty("standard", user.standard);
        data.addProperty("weiId", user.weixinId);
        data.addProperty("weiName", user.weiName);
        data.addProperty("upgradeVersion", appVersion);
        String[] prefixes = {"", "aw", "aw20"};
        for (int i = 0; i < VIP_KINDS.length; i++) {
            int level = level(user.uid, VIP_KINDS[i]);
            data.addProperty(prefixes[i].isEmpty() ? "level" : prefixes[i] + "Level", level);
            data.addProperty(prefixes[i].isEmpty() ? "score" : prefixes[i] + "Score", balance(user.uid, VIP_KINDS[i]));
            data.addProperty(prefixes[i].isEmpty() ? "nextScore" : prefixes[i] + "NextScore", nextScore(level));
        }
        return data;
    }

    /** WeChat's answer to the code exchange: the code's openid with a new access token, or its error. */
    private synchronized String weixinAccessToken(Map<String, String> query) {
        String openId = weixinCodes.remove(String.valueOf(query.get("code")));
        JsonObject data = new JsonObject();
        if (openId == null) {
            data.addProperty("errcode", 40029);
            data.addProperty("errmsg", "invalid code");
            return data.toString();
        }
        String token = randomHex();
        weixinTokens.put(token, openId);
        data.addProperty("access_token", token);
        data.addProperty("expires_in", 7200);
        data.addProperty("openid", openId);
        data.addProperty("scope", "snsapi_userinfo");
        return data.toString();
    }

    /**
     * Binds params phone, with the code issued for it, to the caller. The phone of another account:
     * type 0 gets 10120 when that account has a WeChat to log in with, else 10119; type 3 moves it to
     * the caller; type 1 (keep the WeChat account, the caller) and 2 (keep the phone's) merge the two.
     */
    private JsonElement modifyPhone(User user, JsonObject params) throws ApiError {
        String phone = string(params, "phone");
        String issued = phone == null ? null : codesByPhone.get(phone);
        if (issued == null || !issued.equals(string(params, "verifyCode"))) {
            throw new ApiError(ERR_BAD_CODE);
        }
        if (phone.equals(user.phone)) {
            throw new ApiError(ERR_PHONE_BOUND);
        }
        User other = usersByPhone.get(phone);
        int type = (int) longValue(params.get("type"));
        if (other != null && type == 0) {
            throw new ApiError(other.weixinId == null ? ERR_MERGE : ERR_REBIND);
        }
        if (other != null && type == 2) {
            merge(other, user);
            return new JsonObject();
        }
        if (other != null) {
            setPhone(other, null);
        }
        setPhone(user, phone);
        if (other != null && type == 1) {
            merge(user, other);
        }
        return new JsonObject();
    }

    /**
     * Binds the WeChat of params openId (with an accessToken WeChat's server issued for it) to the
     * caller. The WeChat of another account: type 0 gets 10120 when that account has a phone, else
     * 10119; type 3 moves it to the caller; type 1 (keep the WeChat's account) and 2 (keep the
     * caller, the phone's) merge the two.
     */
    private JsonElement bindWeixin(User user, JsonObject params) throws ApiError {
        String openId = weixinOpenId(params);
        if (openId.equals(user.weixinId)) {
            throw new ApiError(ERR_WEIXIN_BOUND);
        }
        User other = userByWeixin(openId);
        int type = (int) longValue(params.get("type"));
        if (other != null && type == 0) {
            throw new ApiError(other.phone == null ? ERR_MERGE : ERR_REBIND);
        }
        if (other != null && type == 1) {
            merge(other, user);
            return new JsonObject();
        }
        if (other != null) {
            other.weixinId = null;
            other.weiName = null;
        }
        user.weixinId = openId;
        user.weiName = weixinNames.get(openId);
        if (other != null && type == 2) {
            merge(user, other);
        }
        return new JsonObject();
    }

    private void setPhone(User user, String phone) {
        if (user.phone != null) {
            usersByPhone.remove(user.phone);
        }
        user.phone = phone;
        if (phone != null) {
            usersByPhone.put(phone, user);
        }
    }

    /** keep takes gone's devices and the logins it lacks; gone is closed. */
    private void merge(User keep, User gone) {
        for (BoundDevice device : devices.values()) {
            String since = device.bindTimes.remove(gone.uid);
            if (since != null) {
                device.bindTimes.putIfAbsent(keep.uid, since);
                device.master = device.master == gone.uid ? keep.uid : device.master;
            }
        }
        String phone = gone.phone;
        setPhone(gone, null);
        if (keep.phone == null) {
            setPhone(keep, phone);
        }
        if (keep.weixinId == null) {
            keep.weixinId = gone.weixinId;
            keep.weiName = gone.weiName;
        }
        usersByUid.remove(gone.uid);
    }

    /** Sets the caller's nickName and standard from those present in params. */
    private JsonElement modifyUserInfo(User user, JsonObject params) {
        user.nickName = string(params, "nickName", user.nickName);
        if (params.has("standard")) {
            user.standard = (int) longValue(params.get("standard"));
        }
        return new JsonObject();
    }

    /** The users bound to the device params id (of params type) the caller is bound to, as BindDevice. */
    private JsonElement deviceUsers(User user, JsonObject params) throws ApiError {
        BoundDevice device = boundDevice(user, longValue(params.get("id")), (int) longValue(params.get("type")));
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, String> bind : device.bindTimes.entrySet()) {
            User bound = usersByUid.get(bind.getKey());
            JsonObject item = new JsonObject();
            item.addProperty("id", device.id);
            item.addProperty("type", device.type);
            item.addProperty("subType", device.subType);
            item.addProperty("name", device.name);
            item.addProperty("uid", bound.uid);
            item.addProperty("userName", bound.nickName);
            item.addProperty("phone", bound.phone);
            item.addProperty("master", device.master == bound.uid ? 1 : 0);
            item.addProperty("forbidden", 0);
            item.addProperty("bindTime", bind.getValue());
            list.add(item);
        }
        return list;
    }

    /** The owner binds the user with params toPhone to the device params id as well. */
    private JsonElement share(User user, JsonObject params) throws ApiError {
        BoundDevice device = boundDevice(user, longValue(params.get("id")), (int) longValue(params.get("type")));
        if (device.master != user.uid) {
            throw new ApiError(ERR_NOT_OWNER);
        }
        User to = usersByPhone.get(string(params, "toPhone"));
        if (to == null || device.bindTimes.containsKey(to.uid)) {
            throw new ApiError(ERR_SHARE_PHONE);
        }
        device.bindTimes.put(to.uid, now());
        device.revoked.remove(to.uid);
        return new JsonObject();
    }

    /** Sets the caller's push switches present in params (lx, ota, share, water, wetFilm). */
    private JsonElement modifyPushSettings(User user, JsonObject params) {
        for (String key : new String[] {"lx", "ota", "share", "water", "wetFilm"}) {
            if (params.has(key)) {
                user.pushSettings.addProperty(key, (int) longValue(params.get(key)));
            }
        }
        return new JsonObject();
    }

    private JsonElement cancelInfo(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("status", user.cancelStatus);
        data.addProperty("applyTime", user.cancelApplyTime);
        return data;
    }

    /** Requests (apply) or revokes the deletion of the caller's account. */
    private JsonElement applyCancel(User user, boolean apply) {
        user.cancelStatus = apply ? 1 : 0;
        user.cancelApplyTime = apply ? now() : null;
        return new JsonObject();
    }

    /**
     * Binds the device named by params prefix + "Id" to the user, or updates it if the user owns
     * it already; the fields not in params keep their values.
     */
    private BoundDevice bind(User user, JsonObject params, int type, String prefix, int boundError)
            throws ApiError {
        long id = longValue(params.get(prefix + "Id"));
        if (id <= 0) {
            throw new ApiError(ERR_NO_DEVICE);
        }
        BoundDevice device = devices.get(id);
        if (device != null && device.master != user.uid) {
            throw new ApiError(boundError);
        }
        if (device == null) {
            device = madeOverBluetooth.containsKey(id) ? madeOverBluetooth.remove(id) : new BoundDevice();
            device.id = id;
            device.type = type;
            device.key = randomHex();
            device.mac = device.mac != null ? device.mac : randomHex().substring(0, 12).replaceAll("(..)(?!$)", "$1:").toUpperCase(Locale.US);
            device.seqno = String.format(Locale.US, "%012d", Math.floorMod(random.nextLong(), 1_000_000_000_000L));
            device.master = user.uid;
            device.bindTimes.put(user.uid, now());
            devices.put(id, device);
        }
        update(device, params, prefix, "eagleFloor");
        return device;
    }

    /**
     * Sets the device's name (params prefix + "Name"), floor (params floorKey), waterType and place
     * fields from those present in params.
     */
    private static void update(BoundDevice device, JsonObject params, String prefix, String floorKey) {
        device.name = string(params, prefix + "Name", device.name);
        if (params.has(floorKey)) {
            device.floor = (int) longValue(params.get(floorKey));
        }
        if (params.has("waterType")) {
            device.waterType = (int) longValue(params.get("waterType"));
        }
        device.area = string(params, "area", device.area);
        device.province = string(params, "province", device.province);
        device.city = string(params, "city", device.city);
        device.town = string(params, "town", device.town);
        device.street = string(params, "street", device.street);
        device.latitude = doubleValue(params, "latitude", device.latitude);
        device.longitude = doubleValue(params, "longitude", device.longitude);
        device.altitude = doubleValue(params, "altitude", device.altitude);
    }

    /** The device, if it has the type and the user is bound to it; otherwise ERR_NO_DEVICE. */
    private BoundDevice boundDevice(User user, long id, int type) throws ApiError {
        BoundDevice device = devices.get(id);
        if (device == null || device.type != type || !device.bindTimes.containsKey(user.uid)) {
            throw new ApiError(ERR_NO_DEVICE);
        }
        return device;
    }

    /** Changes the name and place of the device params idKey the user is bound to. */
    private JsonElement modify(User user, JsonObject params, int type, String idKey, String prefix)
            throws ApiError {
        update(boundDevice(user, longValue(params.get(idKey)), type), params, prefix, "floor");
        return new JsonObject();
    }

    /** Binds a Pro; answers EagleBindResponse. */
    private JsonElement bindEagle(User user, JsonObject params) throws ApiError {
        BoundDevice device = bind(user, params, TYPE_PRO, "eagle", ERR_DEVICE_BOUND);
        JsonObject data = new JsonObject();
        data.addProperty("key", device.key);
        data.addProperty("eagleId", device.id);
        return data;
    }

    /** The caller's devices as the app's BindDevice. */
    private JsonElement userBind(User user) {
        JsonArray list = new JsonArray();
        for (BoundDevice device : devices.values()) {
            String bindTime = device.bindTimes.get(user.uid);
            boolean revoked = bindTime == null;
            if (revoked) {
                bindTime = device.revoked.get(user.uid);
            }
            if (bindTime == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", device.id);
            item.addProperty("type", device.type);
            item.addProperty("subType", device.subType);
            item.addProperty("name", device.name);
            item.addProperty("mac", device.mac);
            item.addProperty("seqno", device.seqno);
            item.addProperty("uid", user.uid);
            item.addProperty("master", device.master == user.uid ? 1 : 0);
            item.addProperty("forbidden", revoked ? 1 : 0);
            item.addProperty("forbiddenType", revoked ? 1 : 0);
            item.addProperty("bindTime", bindTime);
            if (device.master != user.uid) {
                item.addProperty("sharerUserName", usersByUid.get(device.master).nickName);
            }
            list.add(item);
        }
        return list;
    }

    /** The caller's devices of the type among params prefix + "Ids", as the app's Device. */
    private JsonElement deviceInfo(User user, JsonObject params, int type, String prefix) {
        JsonArray list = new JsonArray();
        JsonElement ids = params.get(prefix + "Ids");
        if (ids == null || !ids.isJsonArray()) {
            return list;
        }
        for (JsonElement id : ids.getAsJsonArray()) {
            BoundDevice device = devices.get(longValue(id));
            if (device == null || device.type != type || !device.bindTimes.containsKey(user.uid)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", device.id);
            item.addProperty("key", device.key);
            item.addProperty("mac", device.mac);
            item.addProperty("seqno", device.seqno);
            item.addProperty(prefix + "Name", device.name);
            item.addProperty("type", device.subType);
            for (Map.Entry<String, JsonElement> feature : featuresById.getOrDefault(device.id, new JsonObject()).entrySet()) {
                item.add(feature.getKey(), feature.getValue());
            }
            item.addProperty("floor", device.floor);
            if (device.waterType != null) {
                item.addProperty("waterType", device.waterType);
            }
            item.addProperty("area", device.area);
            item.addProperty("province", device.province);
            item.addProperty("city", device.city);
            item.addProperty("town", device.town);
            item.addProperty("street", device.street);
            item.addProperty("latitude", device.latitude);
            item.addProperty("longitude", device.longitude);
            item.addProperty("altitude", device.altitude);
            String version = deviceVersion(device, null);
            if (version != null) {
                item.addProperty("version", version);
                item.addProperty("upgradeRemind", compareVersions(newestFirmware(device), version) > 0 ? 2 : 0);
            }
            list.add(item);
        }
        return list;
    }

    /**
     * A device stand-in posts here each message it publishes (its reports and online state), at the
     * time (seconds) by the device's clock.
     */
    public synchronized void postReadings(long deviceId, String name, JsonObject data, long time) {
        if ("sterilizationInfo".equals(name)) {
            sterilizationById.put(deviceId, data.deepCopy());
        }
        JsonObject post = data.deepCopy();
        post.addProperty("name", name);
        post.addProperty("time", time);
        postsById.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(post);
    }

    /** A device stand-in tells here the features its model has, which app/GET/*info then answers. */
    public synchronized void postFeatures(long deviceId, JsonObject features) {
        featuresById.put(deviceId, features.deepCopy());
    }

    /**
     * Sets the model of a bound device (subType: for a fan 10 the H6, 20 the C6), as the real backend
     * knows it from the device's serial number; the bind requests carry none.
     */
    public synchronized void setSubType(long deviceId, int subType) {
        devices.get(deviceId).subType = subType;
    }

    /** A Bluetooth stand-in handed out the device id: the bind that follows keeps its model (subType) and MAC. */
    public synchronized void madeOverBluetooth(long deviceId, int subType, String mac) {
        BoundDevice device = new BoundDevice();
        device.subType = subType;
        device.mac = mac;
        madeOverBluetooth.put(deviceId, device);
    }

    /** The code a Snow monitor shows for pairing: app/ADD/snowBind (eagleId, code) takes it once. */
    public synchronized String snowCode() {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        snowCodes.add(code);
        return code;
    }

    /** The devType of the air monitor paired with the Pro (1 Snow, 2 Dany), 0 for none. */
    public synchronized int monitor(long eagleId) {
        return monitorByEagleId.getOrDefault(eagleId, 0);
    }

    /** Pairs an air monitor of devType (1 Snow, 2 Dany) with the Pro eagleId; devType 0 unpairs it. */
    public synchronized void pairMonitor(long eagleId, int devType) {
        if (devType == 0) {
            monitorByEagleId.remove(eagleId);
            return;
        }
        monitorByEagleId.put(eagleId, devType);
    }

    /** The device's posts of those names, later values over earlier ones. */
    private JsonObject merged(long deviceId, String... names) {
        JsonObject merged = new JsonObject();
        for (JsonObject post : postsById.getOrDefault(deviceId, new ArrayList<>())) {
            if (Arrays.asList(names).contains(post.get("name").getAsString())) {
                for (Map.Entry<String, JsonElement> entry : post.entrySet()) {
                    merged.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return merged;
    }

    /** Sets the newest firmware for the Pro family. */
    public synchronized void setProFirmware(String version) {
        proFirmware = version;
    }

    /** Sets the newest firmware for the fans. */
    public synchronized void setFanFirmware(String version) {
        fanFirmware = version;
    }

    /** Sets the newest firmware for the AirWaters. */
    public synchronized void setAwFirmware(String version) {
        awFirmware = version;
    }

    /** The newest firmware of the device's family. */
    private String newestFirmware(BoundDevice device) {
        return device.type == TYPE_FAN ? fanFirmware : device.type == TYPE_AIR_WATER ? awFirmware : proFirmware;
    }

    /** Ends the device's running upgrade now, as if its UPGRADE_SECONDS had passed. */
    public synchronized void finishUpgrade(long deviceId) {
        Upgrade upgrade = upgradesById.get(deviceId);
        if (upgrade != null && !upgrade.done()) {
            upgradesById.put(deviceId, new Upgrade(upgrade.version, System.currentTimeMillis() - UPGRADE_SECONDS * 1000L));
        }
    }

    /** The version the device's running upgrade installs, or null if none is running. */
    public synchronized String upgradingTo(long deviceId) {
        Upgrade upgrade = upgradesById.get(deviceId);
        return upgrade == null || upgrade.done() ? null : upgrade.version;
    }

    /** The firmware a device runs: the version its last upgrade installed once done, else running. */
    public synchronized String firmware(long deviceId, String running) {
        Upgrade upgrade = upgradesById.get(deviceId);
        return upgrade != null && upgrade.done() ? upgrade.version : running;
    }

    /** A device's firmware: the version it last reported (else otherwise), or the one its upgrade installed. */
    private String deviceVersion(BoundDevice device, String otherwise) {
        JsonElement reported = merged(device.id,
                device.type == TYPE_FAN ? "fanStatus" : device.type == TYPE_AIR_WATER ? "awStatus" : "status").get("version");
        return firmware(device.id, reported == null ? otherwise : reported.getAsString());
    }

    /** Compares dotted versions part by part as numbers (a missing or non-numeric part counts 0). */
    private static int compareVersions(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int diff = Integer.compare(versionPart(as, i), versionPart(bs, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * app/GET/eagleVersion, app/GET/fanVersion, app/GET/awVersion: the device's firmware, the newer one held for its family
     * and its upgrade's progress.
     */
    private JsonElement upgradeStatus(BoundDevice device, JsonObject params) {
        String version = deviceVersion(device, string(params, "version", ""));
        JsonArray versions = new JsonArray();
        if (compareVersions(newestFirmware(device), version) > 0) {
            versions.add(newestFirmware(device));
        }
        Upgrade upgrade = upgradesById.get(device.id);
        int status;
        if (upgrade == null) {
            status = 0;
        } else if (!upgrade.done()) {
            status = 3;
        } else {
            status = versions.size() == 0 ? 1 : 2;
        }
        JsonObject data = new JsonObject();
        data.addProperty("curVersion", version);
        data.addProperty("msg", "");
        data.addProperty("pastTime", status == 3 ? (int) ((System.currentTimeMillis() - upgrade.start) / 1000) : 0);
        data.addProperty("status", status);
        data.addProperty("time", UPGRADE_SECONDS);
        data.add("version", versions);
        return data;
    }

    /**
     * app/notify/upgrade, app/notify/fanUpgrade, app/notify/awUpgrade: starts the device's upgrade to its family's newest
     * firmware, unless one runs or it has it.
     */
    private JsonElement notifyUpgrade(BoundDevice device, JsonObject params) {
        Upgrade upgrade = upgradesById.get(device.id);
        if ((upgrade == null || upgrade.done())
                && compareVersions(newestFirmware(device), deviceVersion(device, string(params, "version", ""))) > 0) {
            upgradesById.put(device.id, new Upgrade(newestFirmware(device), System.currentTimeMillis()));
        }
        return new JsonObject();
    }

    /** Of the values, those params field names, with the time. */
    private static JsonObject fields(JsonObject values, JsonObject params) {
        JsonObject report = new JsonObject();
        report.add("time", values.get("time"));
        if (params.has("field")) {
            for (JsonElement field : params.getAsJsonArray("field")) {
                if (values.has(field.getAsString())) {
                    report.add(field.getAsString(), values.get(field.getAsString()));
                }
            }
        }
        return report;
    }

    /** app/GET/eagleReport: the fields asked for from the Pro's latest status, control and settings, as a list of one. */
    private JsonElement eagleReport(User user, JsonObject params) throws ApiError {
        BoundDevice device = boundDevice(user, longValue(params.get("eagleId")), TYPE_PRO);
        JsonArray list = new JsonArray();
        list.add(fields(merged(device.id, "status", "control", "eagleSet"), params));
        return list;
    }

    /**
     * app/GET/fanReport: without a type, the fields asked for from the fan's latest status, control
     * echo and settings, as a list of one; with type, start and end ("yyyy-MM-dd HH:mm:ss"), those of
     * each status the fan posted between them.
     */
    private JsonElement fanReport(User user, JsonObject params) throws ApiError {
        BoundDevice device = boundDevice(user, longValue(params.get("fanId")), TYPE_FAN);
        JsonArray list = new JsonArray();
        if (!params.has("type")) {
            list.add(fields(merged(device.id, "fanStatus", "fanControl", "fanSet"), params));
            return list;
        }
        long start = seconds(params.get("start"));
        long end = seconds(params.get("end"));
        if (byPeriod(params)) {
            return periodRows(device.id, "fanStatus", params, start, end);
        }
        for (JsonObject post : postsById.getOrDefault(device.id, new ArrayList<>())) {
            long time = post.get("time").getAsLong();
            if ("fanStatus".equals(post.get("name").getAsString()) && time >= start && time <= end) {
                list.add(fields(post, params));
            }
        }
        return list;
    }

    /**
     * app/GET/awReport: the fields asked for from the AirWater's latest report, control echo and
     * settings, as a list of one; with start and end ("yyyy-MM-dd HH:mm:ss"), each report it posted
     * between them.
     */
    private JsonElement awReport(User user, JsonObject params) throws ApiError {
        long id = user == null ? 0 : boundDevice(user, longValue(params.get("awId")), TYPE_AIR_WATER).id;
        JsonArray list = new JsonArray();
        if (!params.has("start")) {
            if (postsById.containsKey(id)) {
                list.add(fields(merged(id, "awStatus", "awControl", "awSet"), params));
            }
            return list;
        }
        long start = seconds(params.get("start"));
        long end = params.has("end") ? seconds(params.get("end")) : Long.MAX_VALUE;
        if (byPeriod(params)) {
            return periodRows(id, "awStatus", params, start, end);
        }
        for (JsonObject post : postsById.getOrDefault(id, new ArrayList<>())) {
            long time = post.get("time").getAsLong();
            if ("awStatus".equals(post.get("name").getAsString()) && time >= start && time <= end) {
                list.add(fields(post, params));
            }
        }
        return list;
    }

    /** app/ADD/depthCleanLog: records a deep clean of the AirWater now, with the water type used, its water type from now on. */
    private JsonElement addDeepClean(User user, JsonObject params) throws ApiError {
        BoundDevice device = boundDevice(user, longValue(params.get("awId")), TYPE_AIR_WATER);
        device.waterType = (int) longValue(params.get("waterType"));
        deepCleansById.computeIfAbsent(device.id, k -> new ArrayList<>()).add(cleanRecord(device, now()));
        return new JsonObject();
    }

    /** app/GET/depthCleanLog: the AirWater's last deep clean, or null before the first. */
    private JsonElement latestDeepClean(BoundDevice device) {
        List<JsonObject> cleans = deepCleansById.getOrDefault(device.id, new ArrayList<>());
        return cleans.isEmpty() ? JsonNull.INSTANCE : cleans.get(cleans.size() - 1);
    }

    /**
     * app/GET/drainWaterLog (field WUD) and app/GET/washCleanLog (isNeedClean): the last time the
     * AirWater's reports showed the field drop from above 0 to 0 (its water drained, its wet film
     * washed), or null if they never did.
     */
    private JsonElement lastCleared(BoundDevice device, String field) {
        JsonElement record = JsonNull.INSTANCE;
        int last = 0;
        for (JsonObject post : postsById.getOrDefault(device.id, new ArrayList<>())) {
            if ("awStatus".equals(post.get("name").getAsString()) && post.has(field)) {
                int value = post.get(field).getAsInt();
                if (last > 0 && value == 0) {
                    record = cleanRecord(device, format(post.get("time").getAsLong() * 1000));
                }
                last = value;
            }
        }
        return record;
    }

    /** The app's AwCleanRecord: awId, waterType (the device's, 0 if never set), time. */
    private static JsonObject cleanRecord(BoundDevice device, String time) {
        JsonObject record = new JsonObject();
        record.addProperty("awId", device.id);
        record.addProperty("waterType", device.waterType == null ? 0 : device.waterType);
        record.addProperty("time", time);
        return record;
    }

    /** app/GET/online/dev: whether the device is online and, for a Pro, whether its paired monitor is. */
    private JsonElement onlineFlags(User user, JsonObject params) throws ApiError {
        BoundDevice device = boundDevice(user, longValue(params.get("devId")), (int) longValue(params.get("type")));
        JsonElement online = merged(device.id, "online").get("online");
        int value = online == null ? 0 : online.getAsInt();
        JsonObject flags = new JsonObject();
        flags.addProperty("online", value);
        flags.addProperty("snow", value == 1 && monitorByEagleId.containsKey(device.id) ? 1 : 0);
        return flags;
    }

    /** app/GET/eagle/snowBind: whether a monitor is paired with the Pro, and its type. */
    private JsonElement snowBind(User user, JsonObject params) throws ApiError {
        BoundDevice device = boundDevice(user, longValue(params.get("eagleId")), TYPE_PRO);
        Integer devType = monitorByEagleId.get(device.id);
        JsonObject data = new JsonObject();
        data.addProperty("isBind", devType == null ? 0 : 1);
        data.addProperty("devType", devType == null ? 1 : devType);
        return data;
    }

    /** app/GET/maxCadr: the Pro's largest air volume for each filter set asked about (550 m³/h for any). */
    private static JsonElement maxCadr(JsonObject params) {
        JsonArray list = new JsonArray();
        if (params.has("lxIds")) {
            for (int i = 0; i < params.getAsJsonArray("lxIds").size(); i++) {
                JsonObject item = new JsonObject();
                item.addProperty("cadr", 550);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * app/GET/snowReport: the monitor readings the Pro posted, the fields asked for; without a start,
     * only the latest; with start and end ("yyyy-MM-dd HH:mm:ss"), those posted between them.
     */
    private JsonElement snowReport(User user, JsonObject params) throws ApiError {
        long id = user == null ? 0 : boundDevice(user, longValue(params.get("eagleId")), TYPE_PRO).id;
        JsonArray list = new JsonArray();
        long start = seconds(params.get("start"));
        long end = params.has("end") ? seconds(params.get("end")) : Long.MAX_VALUE;
        if (params.has("start") && byPeriod(params)) {
            return periodRows(id, "monitor", params, start, end);
        }
        for (JsonObject post : postsById.getOrDefault(id, new ArrayList<>())) {
            long time = post.get("time").getAsLong();
            if ("monitor".equals(post.get("name").getAsString()) && time >= start && time <= end) {
                if (!params.has("start")) {
                    list = new JsonArray();
                }
                list.add(fields(post, params));
            }
        }
        return list;
    }

    /** Whether params ask for reports by hour (type 1) or by day (type 2). */
    private static boolean byPeriod(JsonObject params) {
        long type = longValue(params.get("type"));
        return type == 1 || type == 2;
    }

    /**
     * The report paths by hour (params type 1) or day (2): of the device's posts named name up to
     * end, one row per period from start on that has posts, timed at the period's start (seconds),
     * with each field asked for averaged over the period (rounded where the readings are whole), or
     * for a counter (COUNTERS) how far it rose within it, from its last value before the period (else
     * its first in it); a field that is not a number gives the period's last value.
     */
    private JsonArray periodRows(long deviceId, String name, JsonObject params, long start, long end) {
        SimpleDateFormat format = new SimpleDateFormat(longValue(params.get("type")) == 1 ? "yyyy-MM-dd HH:00" : "yyyy-MM-dd");
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : postsById.getOrDefault(deviceId, new ArrayList<>())) {
            if (name.equals(post.get("name").getAsString()) && post.get("time").getAsLong() <= end) {
                posts.add(post);
            }
        }
        posts.sort(Comparator.comparingLong(post -> post.get("time").getAsLong()));
        Map<String, Double> counted = new HashMap<>();
        Map<Long, List<JsonObject>> periods = new TreeMap<>();
        for (JsonObject post : posts) {
            long time = post.get("time").getAsLong();
            if (time >= start) {
                try {
                    long period = format.parse(format.format(new Date(time * 1000))).getTime() / 1000;
                    periods.computeIfAbsent(period, k -> new ArrayList<>()).add(post);
                } catch (ParseException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                for (String counter : COUNTERS) {
                    if (post.has(counter)) {
                        counted.put(counter, post.get(counter).getAsDouble());
                    }
                }
            }
        }
        JsonArray rows = new JsonArray();
        JsonArray fields = params.has("field") ? params.getAsJsonArray("field") : new JsonArray();
        for (Map.Entry<Long, List<JsonObject>> period : periods.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("time", period.getKey());
            for (JsonElement element : fields) {
                String field = element.getAsString();
                if ("time".equals(field)) {
                    continue;
                }
                JsonElement last = null;
                List<Double> values = new ArrayList<>();
                boolean whole = true;
                for (JsonObject post : period.getValue()) {
                    if (post.has(field)) {
                        last = post.get(field);
                        if (last.isJsonPrimitive() && last.getAsJsonPrimitive().isNumber()) {
                            values.add(last.getAsDouble());
                            whole &= last.getAsDouble() == Math.rint(last.getAsDouble());
                        }
                    }
                }
                if (values.isEmpty()) {
                    if (last != null) {
                        row.add(field, last);
                    }
                    continue;
                }
                double value;
                if (Arrays.asList(COUNTERS).contains(field)) {
                    value = values.get(values.size() - 1) - counted.getOrDefault(field, values.get(0));
                    counted.put(field, values.get(values.size() - 1));
                } else {
                    value = values.stream().mapToDouble(Double::doubleValue).average().orElse(0);
                }
                row.addProperty(field, whole ? (Number) Math.round(value) : (Number) value);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * app/GET/sterilization (params null): the AirWater's last sterilization as the app's
     * Sterilization (start: when it began, time, state), all 0 before any; app/mod/sterilization
     * (params start, state): the app's word on the run that began at start (5: its water changed),
     * which becomes that run's state.
     */
    private JsonElement sterilization(BoundDevice device, JsonObject params) {
        JsonObject run = sterilizationById.getOrDefault(device.id, new JsonObject());
        if (params != null && run.has("date") && run.get("date").getAsLong() == longValue(params.get("start"))) {
            run.addProperty("state", longValue(params.get("state")));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("start", longValue(run.get("date")));
        answer.addProperty("time", longValue(run.get("time")));
        answer.addProperty("state", longValue(run.get("state")));
        return answer;
    }

    private static long seconds(JsonElement dateTime) throws ApiError {
        if (dateTime == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateTime.getAsString()).getTime() / 1000;
        } catch (ParseException e) {
            throw new ApiError(ERR_UNKNOWN_PATH);
        }
    }

    /**
     * The forecast host's answer for params citys: per city, the outdoor readings the devices bound
     * there posted, by hour or by day, between its start and end.
     */
    private synchronized String forecast(JsonObject params, boolean hourly) {
        String pattern = hourly ? "yyyy-MM-dd HH:00" : "yyyy-MM-dd";
        JsonArray data = new JsonArray();
        JsonElement citys = params.get("citys");
        for (JsonElement element : citys != null && citys.isJsonArray() ? citys.getAsJsonArray() : new JsonArray()) {
            JsonObject city = element.getAsJsonObject();
            String start = string(city, "start", "");
            String end = string(city, "end", "");
            // The readings of each period (its date text), as lists of opm25, ot and oh.
            Map<String, List<JsonObject>> periods = new TreeMap<>();
            for (BoundDevice device : devices.values()) {
                if (!Objects.equals(device.province, string(city, "province"))
                        || !Objects.equals(device.city, string(city, "city"))
                        || !Objects.equals(device.town, string(city, "town"))) {
                    continue;
                }
                for (JsonObject post : postsById.getOrDefault(device.id, new ArrayList<>())) {
                    if (!"monitor".equals(post.get("name").getAsString()) || !post.has("opm25")) {
                        continue;
                    }
                    String date = new SimpleDateFormat(pattern)
                            .format(new Date(post.get("time").getAsLong() * 1000));
                    if (date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
                        periods.computeIfAbsent(date, k -> new ArrayList<>()).add(post);
                    }
                }
            }
            JsonObject field = city.has("field") ? city.getAsJsonObject("field") : new JsonObject();
            JsonArray weather = new JsonArray();
            JsonArray air = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> period : periods.entrySet()) {
                weather.add(forecastItem(period.getKey(), period.getValue(), field.get("weather")));
                air.add(forecastItem(period.getKey(), period.getValue(), field.get("air")));
            }
            JsonObject location = new JsonObject();
            location.addProperty("province", string(city, "province"));
            location.addProperty("city", string(city, "city"));
            location.addProperty("town", string(city, "town"));
            location.add("weather", weather);
            location.add("air", air);
            data.add(location);
        }
        return reply(STATUS_OK, 0, data);
    }

    /**
     * One period of the forecast: its date and the fields asked for, from the readings' opm25, ot
     * and oh; a "range" field gives min, avg and max, the others the average.
     */
    private static JsonObject forecastItem(String date, List<JsonObject> posts, JsonElement fields) {
        JsonObject item = new JsonObject();
        item.addProperty("date", date);
        for (JsonElement element : fields != null && fields.isJsonArray() ? fields.getAsJsonArray() : new JsonArray()) {
            String field = element.getAsString();
            String name = field.startsWith("range") ? field.substring(5).toLowerCase(Locale.ROOT) : field;
            String reading = "pm25".equals(name) ? "opm25" : "temperature".equals(name) ? "ot" : "humidity".equals(name) ? "oh" : null;
            if (reading == null) {
                continue;
            }
            double scale = "ot".equals(reading) ? 100 : "oh".equals(reading) ? 10000 : 1;
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            double sum = 0;
            for (JsonObject post : posts) {
                double value = post.get(reading).getAsDouble() / scale;
                min = Math.min(min, value);
                max = Math.max(max, value);
                sum += value;
            }
            Number avg = "opm25".equals(reading) ? (Number) Math.round(sum / posts.size()) : (Number) (sum / posts.size());
            if (field.startsWith("range")) {
                JsonObject range = new JsonObject();
                range.addProperty("min", min);
                range.addProperty("avg", avg);
                range.addProperty("max", max);
                item.add(field, range);
            } else {
                item.addProperty(field, avg);
            }
        }
        return item;
    }

    /**
     * app/GET/modeReport: what running in a mode at cadr % saves against full speed (electric, noise
     * and filter all 100 - cadr %), with the air volumes the Pro reported as the report.
     */
    private JsonElement modeReport(User user, JsonObject params) throws ApiError {
        BoundDevice device = boundDevice(user, longValue(params.get("eagleId")), TYPE_PRO);
        int saved = Math.max(0, 100 - (int) longValue(params.get("cadr")));
        JsonObject effect = new JsonObject();
        effect.addProperty("electric", saved);
        effect.addProperty("noise", saved);
        effect.addProperty("filter", saved);
        JsonArray report = new JsonArray();
        for (JsonObject post : postsById.getOrDefault(device.id, new ArrayList<>())) {
            if ("status".equals(post.get("name").getAsString())) {
                JsonObject point = new JsonObject();
                point.add("time", post.get("time"));
                point.add("value", post.get("cadr"));
                report.add(point);
            }
        }
        JsonObject data = new JsonObject();
        data.add("effect", effect);
        data.add("report", report);
        return data;
    }

    /** The caller's messages of params type, newest first, as the app's UserMessage. */
    private JsonElement userMessage(User user, JsonObject params) {
        int type = (int) longValue(params.get("type"));
        long dayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        int unread = 0;
        int recent = 0;
        JsonArray list = new JsonArray();
        List<UserMessage> messages = messagesByUid.getOrDefault(user.uid, new ArrayList<>());
        for (int i = messages.size() - 1; i >= 0; i--) {
            UserMessage message = messages.get(i);
            if (message.type != type) {
                continue;
            }
            if (message.status == 0) {
                unread++;
            }
            if (message.time > dayAgo) {
                recent++;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", message.id);
            item.addProperty("message", message.content);
            item.addProperty("time", format(message.time));
            item.addProperty("url", baseUrl() + "msg/" + message.id);
            item.addProperty("img", "");
            item.addProperty("status", message.status);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("noReadMsg", unread);
        data.addProperty("newMsg", recent);
        data.add("messageList", list);
        return data;
    }

    /** Marks the caller's message params msgId read, or all the caller's messages without one. */
    private JsonElement readMessages(User user, JsonObject params) {
        long msgId = longValue(params.get("msgId"));
        for (UserMessage message : messagesByUid.getOrDefault(user.uid, new ArrayList<>())) {
            if (!params.has("msgId") || message.id == msgId) {
                message.status = 1;
            }
        }
        return new JsonObject();
    }

    /** The catalogue's models for the device params prefix + "Id", as the app's ShareModel list. */
    private JsonElement shareTemplates(User user, JsonObject params, int type, String prefix)
            throws ApiError {
        BoundDevice device = boundDevice(user, longValue(params.get(prefix + "Id")), type);
        List<String> ids = new ArrayList<>();
        JsonElement idArray = params.get("id");
        if (idArray != null && idArray.isJsonArray()) {
            for (JsonElement id : idArray.getAsJsonArray()) {
                if (!id.isJsonNull()) {
                    ids.add(id.getAsString());
                }
            }
        }
        List<ShareTemplate> templates = SHARE_TEMPLATES.get(device.type);
        ShareTemplate selected = shareTemplate(device, (int) longValue(params.get("modelId")));
        if (selected == null) {
            selected = templates.get(0);
        }
        JsonArray list = new JsonArray();
        for (ShareTemplate template : templates) {
            Set<String> chosen = chosenTemps(template, ids);
            JsonArray temps = new JsonArray();
            for (String[] temp : template.temps) {
                JsonObject item = new JsonObject();
                item.addProperty("id", temp[0]);
                item.addProperty("name", temp[1]);
                item.addProperty("select", chosen.contains(temp[0]) ? 1 : 0);
                temps.add(item);
            }
            JsonObject model = new JsonObject();
            model.addProperty("modelId", template.modelId);
            model.addProperty("name", template.name);
            model.addProperty("select", template == selected ? 1 : 0);
            model.add("temp", temps);
            list.add(model);
        }
        return list;
    }

    /** The catalogue's model modelId for the device's type, or null. */
    private static ShareTemplate shareTemplate(BoundDevice device, int modelId) {
        for (ShareTemplate template : SHARE_TEMPLATES.get(device.type)) {
            if (template.modelId == modelId) {
                return template;
            }
        }
        return null;
    }

    /** The ids of the template's temps that are in ids, or its first temp's if none is. */
    private static Set<String> chosenTemps(ShareTemplate template, Collection<String> ids) {
        Set<String> chosen = new HashSet<>();
        for (String[] temp : template.temps) {
            if (ids.contains(temp[0])) {
                chosen.add(temp[0]);
            }
        }
        if (chosen.isEmpty()) {
            chosen.add(template.temps[0][0]);
        }
        return chosen;
    }

    /**
     * The share page for query awId, uid, sig, modelId and id ("_"-separated temp ids); throws
     * ApiError(403) for a bad signature or a device the user is not bound to, 404 for an unknown
     * model.
     */
    private synchronized String sharePage(Map<String, String> query) throws ApiError {
        User user;
        BoundDevice device;
        try {
            long awId = Long.parseLong(query.get("awId"));
            long uid = Long.parseLong(query.get("uid"));
            user = usersByUid.get(uid);
            device = devices.get(awId);
            if (user == null || user.token == null
                    || !md5(String.valueOf(awId + uid) + user.token).equals(query.get("sig"))
                    || device == null || !device.bindTimes.containsKey(uid)) {
                throw new ApiError(403);
            }
        } catch (NumberFormatException e) {
            throw new ApiError(403);
        }
        ShareTemplate template;
        try {
            template = shareTemplate(device, Integer.parseInt(query.get("modelId")));
        } catch (NumberFormatException e) {
            template = null;
        }
        if (template == null) {
            throw new ApiError(404);
        }
        String ids = query.get("id") == null ? "" : query.get("id");
        Set<String> chosen = chosenTemps(template, Arrays.asList(ids.split("_")));
        StringBuilder temps = new StringBuilder();
        for (String[] temp : template.temps) {
            temps.append("<li id=\"temp-").append(html(temp[0])).append('"')
                    .append(chosen.contains(temp[0]) ? "" : " hidden").append('>')
                    .append(html(temp[1])).append("</li>");
        }
        String place = device.city == null || device.city.isEmpty() ? "添加城市"
                : device.city + (device.town == null ? "" : " " + device.town);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(template.name)
                + "</title></head><body>"
                + "<h1>" + html(device.name) + "</h1>"
                + "<button onclick=\"bridge('addCity', 0)\">" + html(place) + "</button>"
                + "<h2>" + html(template.name) + "</h2><ul>" + temps + "</ul>"
                + "<button onclick=\"bridge('bindSnow', 0)\">绑定 Snow</button>"
                + "<script>"
                + "function bridge(name, value) {"
                + " if (window._dsbridge) { window._dsbridge[name](value); } }"
                + "window.selectTemp = function (id, select) {"
                + " var e = document.getElementById('temp-' + id); if (e) { e.hidden = select != 1; } };"
                + "bridge('canShare', 1);"
                + "</script></body></html>";
    }

    /** The sky kinds the app knows (its Skycon), in the order the outdoor stand-in picks them. */
    private static final String[] SKYCONS = {"CLEAR_DAY", "CLEAR_NIGHT", "PARTLY_CLOUDY_DAY",
            "PARTLY_CLOUDY_NIGHT", "CLOUDY", "RAIN", "SNOW", "WIND", "HAZE"};

    /** A number in [0, bound) from the place and the period, the same on every ask. */
    private static int outdoor(String place, String period, String what, int bound) {
        return Math.floorMod((place + "|" + period + "|" + what).hashCode(), bound);
    }

    /**
     * The outdoor readings at the place (province, city, town) for the period (an hour
     * "yyyy-MM-dd HH:00" or a day "yyyy-MM-dd"): computed from the place and the period, so that
     * places and periods differ and each answer is the same on every ask.
     */
    private static JsonObject outdoorReadings(String place, String period) {
        JsonObject air = new JsonObject();
        int aqi = 15 + outdoor(place, period, "aqi", 220);
        float t = -5 + outdoor(place, period, "t", 350) / 10f;
        float h = 0.2f + outdoor(place, period, "h", 70) / 100f;
        air.addProperty("aqi", aqi);
        air.addProperty("pm25", aqi * 7 / 10);
        air.addProperty("pm10", aqi * 6 / 5);
        air.addProperty("so2", 3 + outdoor(place, period, "so2", 20));
        air.addProperty("no2", 10 + outdoor(place, period, "no2", 60));
        air.addProperty("o3", 20 + outdoor(place, period, "o3", 120));
        air.addProperty("co", 0.3f + outdoor(place, period, "co", 15) / 10f);
        air.addProperty("temperature", t);
        air.addProperty("humidity", h);
        // grams of water in a cubic metre of air at this temperature and relative humidity
        air.addProperty("moisture", 6.112 * Math.exp(17.67 * t / (t + 243.5)) * h * 216.74 / (273.15 + t));
        air.addProperty("skycon", SKYCONS[outdoor(place, period, "sky", SKYCONS.length)]);
        air.addProperty("windSpeed", outdoor(place, period, "ws", 40));
        air.addProperty("windDirection", outdoor(place, period, "wd", 360));
        return air;
    }

    private static String place(JsonObject params) {
        return string(params, "province") + "/" + string(params, "city") + "/" + string(params, "town");
    }

    /** The fields asked for (params field) of the outdoor readings at the place now. */
    private JsonElement airRealtime(JsonObject params) {
        JsonObject now = outdoorReadings(place(params),
                new SimpleDateFormat("yyyy-MM-dd HH:00").format(new Date()));
        JsonObject data = new JsonObject();
        for (JsonElement field : params.getAsJsonArray("field")) {
            for (String key : "wind".equals(field.getAsString())
                    ? new String[]{"windSpeed", "windDirection"} : new String[]{field.getAsString()}) {
                data.add(key, now.get(key));
            }
        }
        return data;
    }

    /**
     * The forecast at the place: daily for 5 days from today and hourly for 24 hours from this
     * hour, as aqi items (field aqi) and weather items (fields skycon, temperature).
     */
    private JsonElement airForecast(JsonObject params) {
        boolean aqi = false;
        boolean weather = false;
        for (JsonElement field : params.getAsJsonArray("field")) {
            aqi |= "aqi".equals(field.getAsString());
            weather |= !"aqi".equals(field.getAsString());
        }
        JsonObject data = new JsonObject();
        data.add("daily", forecast(place(params), "yyyy-MM-dd", Calendar.DAY_OF_MONTH, 5, aqi, weather));
        data.add("hourly", forecast(place(params), "yyyy-MM-dd HH:00", Calendar.HOUR_OF_DAY, 24, aqi, weather));
        return data;
    }

    private static JsonObject forecast(String place, String pattern, int step, int count, boolean aqi, boolean weather) {
        JsonArray aqis = new JsonArray();
        JsonArray weathers = new JsonArray();
        Calendar at = Calendar.getInstance();
        for (int i = 0; i < count; i++, at.add(step, 1)) {
            String period = new SimpleDateFormat(pattern).format(at.getTime());
            JsonObject readings = outdoorReadings(place, period);
            JsonObject item = new JsonObject();
            item.addProperty("date", period);
            item.add("value", readings.get("aqi"));
            aqis.add(item);
            float t = readings.get("temperature").getAsFloat();
            float h = readings.get("humidity").getAsFloat();
            item = new JsonObject();
            item.addProperty("date", period);
            item.add("skycon", readings.get("skycon"));
            item.addProperty("temperature", t);
            item.addProperty("humidity", h);
            item.add("rangeTemperature", range(t - 4, t, t + 4));
            item.add("rangeHumidity", range(h * 0.8f, h, Math.min(1f, h * 1.2f)));
            weathers.add(item);
        }
        JsonObject data = new JsonObject();
        if (aqi) {
            data.add("aqi", aqis);
        }
        if (weather) {
            data.add("weather", weathers);
        }
        return data;
    }

    private static JsonObject range(float min, float avg, float max) {
        JsonObject range = new JsonObject();
        range.addProperty("min", min);
        range.addProperty("avg", avg);
        range.addProperty("max", max);
        return range;
    }

    /** What app/aqi/realtime answers for the place now (for the tests to compare the screens with). */
    public synchronized JsonObject outdoorNow(String province, String city, String town) {
        return outdoorReadings(province + "/" + city + "/" + town,
                new SimpleDateFormat("yyyy-MM-dd HH:00").format(new Date()));
    }

    /** The membership kind of a device: 1 a Pro, 20 an AirWater of subType 20 or 21, 2 another AirWater. */
    private static int kindOf(BoundDevice device) {
        if (device.type == TYPE_PRO) {
            return 1;
        }
        if (device.type == TYPE_AIR_WATER) {
            return device.subType == 20 || device.subType == 21 ? 20 : 2;
        }
        return 0;
    }

    /** The user's devices of the kind; with owned, only those the user is the owner of. */
    private List<BoundDevice> devicesOf(long uid, int kind, boolean owned) {
        List<BoundDevice> list = new ArrayList<>();
        for (BoundDevice device : devices.values()) {
            if (kindOf(device) == kind && device.bindTimes.containsKey(uid) && (!owned || device.master == uid)) {
                list.add(device);
            }
        }
        return list;
    }

    /** The task of the type in the kind's catalogue: {type, name, score}; null if it has none. */
    private static Object[] task(int kind, int type) {
        for (Object[] task : TASKS) {
            if ((kind == 1 ? 0 : 200) + (int) task[0] == type && Arrays.binarySearch(VIP_KINDS, kind) >= 0) {
                return new Object[] {type, task[1], task[2]};
            }
        }
        return null;
    }

    /** The kind's inviting task (5 or 205); null for no kind. */
    private static Object[] referral(int kind) {
        return task(kind, kind == 1 ? 5 : 205);
    }

    /** The user's score records of the kind, newest first: the tasks claimed and the friends counted. */
    private List<ScoreRecord> records(long uid, int kind) {
        List<ScoreRecord> records = new ArrayList<>();
        for (ScoreRecord claim : claimsByUid.getOrDefault(uid, new ArrayList<>())) {
            if (claim.vipType == kind) {
                records.add(claim);
            }
        }
        for (Invitation invitation : invitationsByUid.getOrDefault(uid, new ArrayList<>())) {
            User friend = usersByPhone.get(invitation.phone);
            List<BoundDevice> friendDevices = friend == null || invitation.vipType != kind || referral(kind) == null
                    ? new ArrayList<>() : devicesOf(friend.uid, kind, false);
            if (!friendDevices.isEmpty()) {
                ScoreRecord record = new ScoreRecord();
                record.vipType = kind;
                record.type = (int) referral(kind)[0];
                record.name = referral(kind)[1] + " " + friend.nickName;
                record.score = (int) referral(kind)[2];
                record.time = friendDevices.get(0).bindTimes.get(friend.uid);
                records.add(record);
            }
        }
        records.sort((a, b) -> b.time.compareTo(a.time));
        return records;
    }

    private int balance(long uid, int kind) {
        int balance = 0;
        for (ScoreRecord record : records(uid, kind)) {
            balance += record.score;
        }
        return balance;
    }

    /** 0 while the user has no device of the kind, else by the balance up to TOP_LEVEL. */
    private int level(long uid, int kind) {
        if (devicesOf(uid, kind, false).isEmpty()) {
            return 0;
        }
        return Math.min(balance(uid, kind) / POINTS_PER_LEVEL + 1, TOP_LEVEL);
    }

    /** The balance that brings the next level. */
    private static int nextScore(int level) {
        return Math.max(level, 1) * POINTS_PER_LEVEL;
    }

    /** The friends of the user counted for the kind. */
    private int friendsCounted(long uid, int kind) {
        int count = 0;
        for (ScoreRecord record : records(uid, kind)) {
            count += record.type % 100 == 5 ? 1 : 0;
        }
        return count;
    }

    /** The user's claim of the task (type) today, or ever for a task done once; null if none. */
    private ScoreRecord claim(long uid, int kind, int type, long id) {
        String today = now().substring(0, 10);
        for (ScoreRecord claim : claimsByUid.getOrDefault(uid, new ArrayList<>())) {
            boolean share = type % 100 == 1 || type % 100 == 2;
            if (claim.vipType == kind && claim.type == type && claim.id == id
                    && (!share || claim.time.startsWith(today))) {
                return claim;
            }
        }
        return null;
    }

    /** The kind's gifts {id, type, money, name, remark, friends needed}: by level, and for friends invited. */
    private static List<Object[]> giftsOf(int kind, boolean invitation) {
        List<Object[]> gifts = new ArrayList<>();
        int[] friends = {1, 3, 5};
        for (int n = 1; n <= TOP_LEVEL; n++) {
            gifts.add(invitation
                    ? new Object[] {kind * 100 + 10 + n, 100 + n, n * 10000, n * 100 + "元引荐礼品卡",
                            "成功引荐 " + friends[n - 1] + " 位好友", friends[n - 1]}
                    : new Object[] {kind * 100 + n, n, n * 5000, n * 50 + "元礼品卡", "V" + n + " 会员专享", 0});
        }
        return gifts;
    }

    private JsonArray giftList(long uid, int kind, boolean invitation) {
        JsonArray list = new JsonArray();
        for (Object[] gift : giftsOf(kind, invitation)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", (int) gift[0]);
            item.addProperty("type", (int) gift[1]);
            item.addProperty("money", (int) gift[2]);
            item.addProperty("name", (String) gift[3]);
            item.addProperty("remark", (String) gift[4]);
            item.addProperty("isUse", giftsByUid.getOrDefault(uid, new HashSet<>()).contains(kind + " " + gift[0]) ? 1 : 0);
            list.add(item);
        }
        return list;
    }

    /** app/GET/levelInfo: the kind's level, balance, tasks and level gifts for the user. */
    private JsonElement levelInfo(User user, int kind) {
        int level = level(user.uid, kind);
        JsonObject data = new JsonObject();
        data.addProperty("level", level);
        data.addProperty("score", balance(user.uid, kind));
        data.addProperty("nextScore", nextScore(level));
        JsonArray tasks = new JsonArray();
        List<BoundDevice> owned = devicesOf(user.uid, kind, true);
        Calendar end = Calendar.getInstance();
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        for (Object[] entry : TASKS) {
            Object[] task = task(kind, (kind == 1 ? 0 : 200) + (int) entry[0]);
            if (task == null) {
                continue;
            }
            int type = (int) task[0];
            int base = type % 100;
            JsonObject item = new JsonObject();
            long id = base == 1 || base == 2 ? (owned.isEmpty() ? 0 : owned.get(0).id) : type;
            JsonElement online = id > 0 && (base == 1 || base == 2) ? merged(id, "online").get("online") : null;
            int isDone = claim(user.uid, kind, type, id) != null ? 1 : 0;
            if (base == 4 && isDone == 0 && owned.isEmpty()) {
                isDone = 2;
            }
            item.addProperty("id", id);
            item.addProperty("type", type);
            item.addProperty("name", (String) task[1]);
            item.addProperty("score", (int) task[2]);
            item.addProperty("multiple", 1);
            item.addProperty("isDone", base == 5 ? 0 : isDone);
            item.addProperty("online", online == null ? 0 : online.getAsInt());
            item.addProperty("remark", base == 5 ? "每成功引荐 1 位好友奖励 " + task[2] + " 颗星星" : "");
            item.addProperty("endDate", new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()) + " 23:59:59");
            tasks.add(item);
        }
        data.add("task", tasks);
        data.add("gift", giftList(user.uid, kind, false));
        return data;
    }

    /**
     * app/ADD/score: adds the points of the task (params type, id) of the kind (params vipType) as a
     * score record; answers the reward as the app's VipStatus and LevelInfo.
     */
    private JsonElement addScore(User user, JsonObject params) throws ApiError {
        int kind = (int) longValue(params.get("vipType"));
        int type = (int) longValue(params.get("type"));
        long id = longValue(params.get("id"));
        Object[] task = task(kind, type);
        if (task == null || type % 100 == 5) {
            throw new ApiError(ERR_NO_TASK);
        }
        boolean share = type % 100 == 1 || type % 100 == 2;
        if (level(user.uid, kind) == 0 || share && !devicesOf(user.uid, kind, false).contains(devices.get(id))) {
            throw new ApiError(ERR_NO_VIP_DEVICE);
        }
        if (claim(user.uid, kind, type, id) != null) {
            throw new ApiError(ERR_TASK_DONE);
        }
        ScoreRecord claim = new ScoreRecord();
        claim.vipType = kind;
        claim.type = type;
        claim.id = id;
        claim.name = (String) task[1];
        claim.score = (int) task[2];
        claim.time = now();
        claimsByUid.computeIfAbsent(user.uid, k -> new ArrayList<>()).add(claim);
        int level = level(user.uid, kind);
        JsonObject data = new JsonObject();
        data.addProperty("level", level);
        data.addProperty("curLevel", level);
        data.addProperty("name", "V" + level);
        data.addProperty("score", claim.score);
        data.addProperty("nextScore", nextScore(level));
        data.addProperty("multiple", 1);
        data.addProperty("message", (share ? "分享成功" : "完成" + claim.name) + "，获得" + claim.score + "颗星星");
        return data;
    }

    /** app/GET/scoreSerial: the kind's score records of the user, newest first. */
    private JsonElement scoreSerial(User user, int kind) {
        JsonArray list = new JsonArray();
        for (ScoreRecord record : records(user.uid, kind)) {
            JsonObject item = new JsonObject();
            item.addProperty("name", record.name);
            item.addProperty("score", record.score);
            item.addProperty("multiple", 1);
            item.addProperty("time", record.time);
            list.add(item);
        }
        return list;
    }

    /** app/REC/gift: gives the user the gift params giftId of the kind params type, once. */
    private JsonElement takeGift(User user, JsonObject params) throws ApiError {
        int kind = (int) longValue(params.get("type"));
        long giftId = longValue(params.get("giftId"));
        Object[] gift = null;
        for (boolean invitation : new boolean[] {false, true}) {
            for (Object[] candidate : giftsOf(kind, invitation)) {
                if ((int) candidate[0] == giftId && Arrays.binarySearch(VIP_KINDS, kind) >= 0) {
                    gift = candidate;
                }
            }
        }
        int friends = gift == null ? 0 : (int) gift[5];
        if (gift == null || friends == 0 && level(user.uid, kind) < (int) gift[1]
                || friends > 0 && friendsCounted(user.uid, kind) < friends) {
            throw new ApiError(ERR_BAD_GIFT);
        }
        if (!giftsByUid.computeIfAbsent(user.uid, k -> new HashSet<>()).add(kind + " " + giftId)) {
            throw new ApiError(ERR_GIFT_TAKEN);
        }
        return new JsonObject();
    }

    /** app/GET/inviteinfo: the user's code, the friends invited to the kind and its invitation gifts. */
    private JsonElement inviteInfo(User user, int kind) {
        JsonObject data = new JsonObject();
        data.addProperty("code", String.format("%08d", user.uid));
        int counted = friendsCounted(user.uid, kind);
        data.addProperty("inviteNum", counted);
        data.addProperty("totalScore", referral(kind) == null ? 0 : counted * (int) referral(kind)[2]);
        data.add("gift", giftList(user.uid, kind, true));
        JsonArray invited = new JsonArray();
        for (Invitation invitation : invitationsByUid.getOrDefault(user.uid, new ArrayList<>())) {
            if (invitation.vipType != kind) {
                continue;
            }
            User friend = usersByPhone.get(invitation.phone);
            JsonObject item = new JsonObject();
            item.addProperty("userName", friend == null
                    ? invitation.phone.substring(0, 3) + "****" + invitation.phone.substring(7) : friend.nickName);
            item.addProperty("status", friend != null && !devicesOf(friend.uid, kind, false).isEmpty() ? 1 : 0);
            invited.add(item);
        }
        data.add("inviteList", invited);
        return data;
    }

    /**
     * Unbinds the params toUid users from the device params id, or the caller if toUid is empty;
     * only the owner may remove others, and the owner leaving releases the device.
     */
    private JsonElement unbind(User user, JsonObject params) throws ApiError {
        BoundDevice device = devices.get(longValue(params.get("id")));
        if (device != null && device.revoked.remove(user.uid) != null) {
            return new JsonObject();
        }
        if (device == null || !device.bindTimes.containsKey(user.uid)) {
            throw new ApiError(ERR_NO_DEVICE);
        }
        List<Long> uids = new ArrayList<>();
        JsonElement toUid = params.get("toUid");
        if (toUid != null && toUid.isJsonArray()) {
            for (JsonElement uid : toUid.getAsJsonArray()) {
                uids.add(longValue(uid));
            }
        }
        if (uids.isEmpty()) {
            uids.add(user.uid);
        }
        for (long uid : uids) {
            if (uid != user.uid && device.master != user.uid) {
                throw new ApiError(ERR_NOT_OWNER);
            }
        }
        for (long uid : uids) {
            if (uid == device.master) {
                devices.remove(device.id);
                break;
            }
            String bindTime = device.bindTimes.remove(uid);
            if (uid != user.uid) {
                device.revoked.put(uid, bindTime);
            }
        }
        return new JsonObject();
    }

    private static String now() {
        return format(System.currentTimeMillis());
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** The text with HTML's special characters escaped; "" for null. */
    private static String html(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String reply(int status, int errorCode, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("errorCode", errorCode);
        reply.add("data", data);
        // JsonElement.toString() keeps "data":null.
        return reply.toString();
    }

    private static JsonObject parseParams(String text) {
        if (text == null) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** The number, or 0 if it is absent or not a number. */
    private static long longValue(JsonElement element) {
        try {
            return element == null || element.isJsonNull() ? 0 : element.getAsLong();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The number under name, or otherwise if it is absent or not a number. */
    private static double doubleValue(JsonObject object, String name, double otherwise) {
        try {
            return object.get(name).getAsDouble();
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** The text under name, or otherwise if it is absent. */
    private static String string(JsonObject object, String name, String otherwise) {
        String value = string(object, name);
        return value == null ? otherwise : value;
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return hex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /** Runs the server standalone on the port given as the first argument (default: any). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer backend = start(port);
        System.out.println("BackendServer listening on " + backend.baseUrl());
    }
}
