/*
 * Checks two guide screens on a freshly reset app. The goose guide picks a model-specific image
 * and tips from its aw type extra. The cabin test screen switches from its testing group to its
 * error group once forty-five seconds pass on the main looper.
 */
package com.alroza.xinfeng.ui.bindairmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroza.xinfeng.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.Hosts;


@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {

    @Before
    public void setUp() throws Exception {
        Hosts.freshApp();
    }

    @Test
    public void theGooseGuideShowsThePairingOfTheHumidifiersModel() {
        // Type 20 is expected to pick the a3 image, show the a3/a3s failure tips and hide
        // peiduiMethod.
        BindGooseGuideActivity guide = Robolectric.buildActivity(BindGooseGuideActivity.class,
                new Intent().putExtra("bundle_key_aw_type", 20)).setup().get();
        ImageView type = guide.findViewById(R.id.bind_goose_type_img);
        // getCreatedFromResId reports the resource the drawable was loaded from, so the check is
        // on the image chosen, not on pixels.
        assertEquals(R.mipmap.goose_type_a3, shadowOf(type.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.a3_a3s_bind_goose_failed_tips).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.peiduiMethod).getVisibility());
    }

    @Test
    public void theCabinTestRunsThenShowsItsErrorAfterFortyFiveSeconds() {
        BindNucleicAcidTestingActivity cabin = Robolectric.buildActivity(BindNucleicAcidTestingActivity.class).setup().get();
        assertEquals("核酸采样仓", ((TextView) cabin.findViewById(R.id.bind_na_title)).getText().toString());
        cabin.findViewById(R.id.bind_na_testing_action).performClick();
        assertEquals(View.VISIBLE, cabin.findViewById(R.id.bind_na_container).getVisibility());
        assertFalse(cabin.findViewById(R.id.bind_na_error_retry).isShown());
        // idleMainLooper runs every main-thread task due within the next 45 seconds of
        // Robolectric's clock, the delayed timeout included, without real waiting.
        ShadowLooper.idleMainLooper(45, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, cabin.findViewById(R.id.bind_na_error_container).getVisibility());
        assertTrue(cabin.findViewById(R.id.bind_na_error_retry).isShown());
        // At the timeout the testing group is hidden and the error group with its retry is shown.
        assertFalse(cabin.findViewById(R.id.bind_na_testing_binding).isShown());
        assertEquals(View.GONE, cabin.findViewById(R.id.bind_na_container).getVisibility());
    }
}
