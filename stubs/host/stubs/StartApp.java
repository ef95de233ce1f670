/*
 * The app's start, with Robolectric as its Android host: brings up the backend stand-in, runs the
 * launcher activity, signs a new user in through the app's own sign-in screen with the code the
 * stand-in issued, binds the user a Pro, an AirWater and an H6 whose device stand-ins run on the
 * broker (Moquette, in-process), and reports what each screen it reaches shows (its visible texts, and a PNG under
 * target/screens/). Run it with the README's start command.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alroza.xinfeng.LoginActivity;
import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String PHONE = "13700000001";
    private static final long PRO_ID = 1370001;
    private int screens;

    @Test
    public void start() throws Exception {
        BackendServer backend = Hosts.backend();
        MainActivityNew launcher = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Intent toLogin = shadowOf(launcher).getNextStartedActivity();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_num)).setText(PHONE);
        login.findViewById(R.id.login_send_verify_code).performClick();
        Hosts.await(() -> backend.issuedCode(PHONE) != null);
        report("sign-in", login);
        ((EditText) login.findViewById(R.id.login_input_verify_code_edit)).setText(backend.issuedCode(PHONE));
        Hosts.await(login::isFinishing);

        Intent toMain = shadowOf(login).getNextStartedActivity();
        // The user's Pro, bound with the app's own request, with its device stand-in on the broker.
        ProDevice pro = Hosts.runPro(PRO_ID, "客厅新风");
        AirWaterDevice airWater = Hosts.runAirWater(PRO_ID + 1, "卧室加湿器");
        FanDevice fan = Hosts.runFan(PRO_ID + 2, "书房暖风机", false);

        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class, toMain).setup().get();
        Hosts.await(() -> main.findViewById(R.id.eaglePm25Item) != null && backend.quietMillis() > 500);
        report("main", main);
        pro.disconnect();
        airWater.disconnect();
        fan.disconnect();
    }

    /** Prints the screen's visible texts and writes a PNG of it. */
    private void report(String title, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++screens, title));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ", " + file + ")");
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
