/*
 * Robolectric tests of how the app starts. The first checks that the launcher intent resolves to
 * MainActivity, that the dial panel is visible after setup, and that pressing the seven key puts
 * "7" in the call title. The second reads target/android/R.txt and checks it against the constants
 * of the committed R class, in both directions, so that ids compiled into the code still point at
 * the right resources.
 */
package com.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.client.login.R;
import com.client.user.CallActivity;
import com.client.user.MainActivity;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsTheDialPadAndAKeyPressShowsItsDigit() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) takes the first resolved activity, so the assertion below depends on MainActivity
        // being that first match. If no activity matches, get throws IndexOutOfBoundsException
        // before any assertion runs.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        assertEquals(MainActivity.class.getName(), launcher.activityInfo.name);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        CallActivity call = tab(main);
        assertEquals(View.VISIBLE, call.findViewById(R.id.dialPanel).getVisibility());
        click(call, R.id.sevenImageView);
        assertEquals("7", ((TextView) main.findViewById(R.id.tv_call_title)).getText().toString());
    }

    /** aapt must give each resource the id that the committed R.java compiles into the code. */
    @Test
    public void resourceIdsMatchTheCommittedR() throws Exception {
        Map<String, Integer> generated = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("target/android/R.txt"))) {
            // An R.txt line such as "int id dialPanel 0x7f0a0001" splits into four fields and is
            // stored as "id.dialPanel" with the value 2131361793, which Integer.decode reads from
            // the 0x hex form. Array lines start with "int[]", so the equals test skips them.
            String[] f = line.split(" ");
            if (f[0].equals("int")) {
                generated.put(f[1] + "." + f[2], Integer.decode(f[3]));
            }
        }
        Map<String, Integer> committed = new HashMap<>();
        // getClasses returns the public nested classes of R, such as id or layout, and
        // getSimpleName gives the same type part that R.txt uses. getInt(null) reads each static
        // field's value, so the keys of both maps line up.
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                committed.put(type.getSimpleName() + "." + field.getName(), field.getInt(null));
            }
        }
        // Every id that aapt generated must have a constant in R.java with the same number.
        for (Map.Entry<String, Integer> e : generated.entrySet()) {
            assertNotNull("not in R.java: " + e.getKey(), committed.get(e.getKey()));
            assertEquals(e.getKey(), committed.get(e.getKey()), e.getValue());
        }
        for (Map.Entry<String, Integer> e : committed.entrySet()) {
            if (generated.containsKey(e.getKey())) {
                continue;
            }
            // R.java names resources that no job uses; none of them may be taken by another.
            assertEquals("id reused: " + e.getKey(), false, generated.containsValue(e.getValue()));
        }
    }
}
