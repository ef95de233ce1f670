/*
 * Picks the servers from system properties, read again on every call, so each lookup sees the
 * current values. app.env is compared exactly and case-sensitively, so "QA" counts as online. The
 * forecast and WeChat overrides apply only outside the online environment. qaServer and qaBroker
 * return their override whenever it is set, whatever the environment.
 */
package com.alroza.xinfeng;

/**
 * Which servers the app talks to. The setting app.env (a system property) picks "qa" or "rd";
 * anything else is the online environment. The settings app.qa.server (a base URL) and
 * app.qa.broker (a host) point the qa/rd backend and broker at another machine, app.qa.forecast
 * (a base URL) the forecast host, app.qa.weixin (a base URL) WeChat's token exchange.
 */
public class AirMxEnvironment {

    private static final AirMxEnvironment instance = new AirMxEnvironment();

    public static AirMxEnvironment getInstance() {
        return instance;
    }

    private String env() {
        return System.getProperty("app.env", "online");
    }

    public boolean isOnline() {
        return !isQa() && !isRd();
    }

    public boolean isQa() {
        return "qa".equals(env());
    }

    public boolean isRd() {
        return "rd".equals(env());
    }

    public String qaServer(String fixedUrl) {
        return System.getProperty("app.qa.server", fixedUrl);
    }

    public String qaBroker(String fixedHost) {
        return System.getProperty("app.qa.broker", fixedHost);
    }

    public String forecastServer(String fixedUrl) {
        // For example, with app.env unset this returns the fixed URL even when app.qa.forecast is
        // set.
        return isOnline() ? fixedUrl : System.getProperty("app.qa.forecast", fixedUrl);
    }

    public String weixinServer(String fixedUrl) {
        return isOnline() ? fixedUrl : System.getProperty("app.qa.weixin", fixedUrl);
    }
}
