/*
 * Picks the API base URL: QA and RD environments get the address returned by qaServer for a given
 * default, and all others get the fixed production host.
 */
package com.briroza.core.net;

import com.alroza.xinfeng.AirMxEnvironment;

public class ServerUrl {
    public static String getBaseUrl() {
        String baseUrl;
        if (AirMxEnvironment.getInstance().isQa() || AirMxEnvironment.getInstance().isRd()) {
            baseUrl = AirMxEnvironment.getInstance().qaServer("http://203.0.113.10/");
        } else {
            baseUrl = "https://api.purifier.example/";
        }
        return baseUrl;
    }
}
