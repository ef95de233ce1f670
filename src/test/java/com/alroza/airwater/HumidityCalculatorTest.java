/*
 * Drives the humidity calculator screen with the outdoor temperature, outdoor humidity and indoor
 * temperature it receives as extras, and checks the indoor humidity it derives. The existing
 * comments give the arithmetic. The test also covers raising the indoor temperature, raising the
 * outdoor humidity to its 100 % cap, and a refused step past that cap that leaves both values
 * unchanged.
 */
package com.alroza.airwater;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.alroza.xinfeng.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HumidityCalculatorTest {

    /**
     * Reads a TextView's current text; the screen shows values with their units, such as 30% or
     * 22℃.
     */
    private static String text(HComputerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theCalculatorGivesTheHumidityOfTheCurveTableAndRefusesAStepPastItsLimit() {
        // What the dashboard's calculator item passes: outside 5 ℃ and 80 %, inside 21 ℃.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HComputerActivity.class);
        intent.putExtra("bundle_key_out_t", 5);
        intent.putExtra("bundle_key_out_h", 80);
        intent.putExtra("bundle_key_inner_t", 21);
        HComputerActivity calculator = Robolectric.buildActivity(HComputerActivity.class, intent).setup().get();
        // 6.8 g/m³ at 5 ℃ * 80 % / 18.3 g/m³ at 21 ℃ = 29.7 %
        assertEquals("30%", text(calculator, R.id.hcInnerHValue));

        // One tap on the indoor increase raises it from 21 to 22 ℃, and the indoor humidity is
        // recomputed at once.
        calculator.findViewById(R.id.hcInnerTIncrease).performClick();
        assertEquals("22℃", text(calculator, R.id.hcInnerTValue));
        // 6.8 * 80 / 19.4 at 22 ℃ = 28.0 %
        assertEquals("28%", text(calculator, R.id.hcInnerHValue));

        // Starting from 80 %, twenty taps end exactly at the 100 % cap.
        for (int i = 0; i < 20; i++) {
            calculator.findViewById(R.id.hcOutHIncrease).performClick();
        }
        // 6.8 * 100 / 19.4 = 35.1 %
        assertEquals("100%", text(calculator, R.id.hcOutHValue));
        assertEquals("35%", text(calculator, R.id.hcInnerHValue));

        // One more tap is refused: the limit toast appears and neither displayed value changes.
        calculator.findViewById(R.id.hcOutHIncrease).performClick();
        assertEquals("湿度最大支持100%", ShadowToast.getTextOfLatestToast());
        assertEquals("100%", text(calculator, R.id.hcOutHValue));
        assertEquals("35%", text(calculator, R.id.hcInnerHValue));
    }
}
