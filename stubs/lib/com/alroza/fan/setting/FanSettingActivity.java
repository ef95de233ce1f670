/*
 * TEMPORARY BRIDGE, not a stand-in: the real FanSettingActivity (src/main/java/com/alroza/fan/
 * setting/FanSettingActivity.kt) is still in the pom's pending list; the branch bringing it in
 * deletes this file. It lets AccountFragment, which names the class, compile meanwhile.
 */
package com.alroza.fan.setting;

import android.app.Activity;

public class FanSettingActivity extends Activity {
}
