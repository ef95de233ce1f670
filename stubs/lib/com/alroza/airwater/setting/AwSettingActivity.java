/*
 * TEMPORARY BRIDGE, not a stand-in: the real AwSettingActivity (src/main/java/com/alroza/airwater/
 * setting/AwSettingActivity.kt) is still in the pom's pending list; the branch bringing it in
 * deletes this file. It lets AccountFragment, which names the class, compile meanwhile.
 */
package com.alroza.airwater.setting;

import android.app.Activity;

public class AwSettingActivity extends Activity {
}
