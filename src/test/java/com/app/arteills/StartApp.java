package com.app.arteills;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The app's start on its host, Robolectric (README: "Start the app"; not part of the test run): launches the
 * manifest's launcher activity as Android does, lets its delayed routing run and prints the screen it reached.
 */
public class StartApp extends AppTest {
    @Test
    public void launch() throws Exception {
        // Resolving the launcher intent for this package finds the activity the manifest names
        // instead of hard-coding it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        ResolveInfo launcher = context().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setClassName makes the intent the activity receives match a launcher start.
        Activity splash = Robolectric.buildActivity(type, main.setClassName(context(), launcher.activityInfo.name)).setup().get();
        advance(5100);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        // Built from the intent the splash started, so the next screen gets its extras.
        Activity screen = Robolectric.buildActivity(Class.forName(startedClass(next)).asSubclass(Activity.class), next).setup().get();
        System.out.println(type.getSimpleName() + " routed to " + screen.getClass().getSimpleName());
    }
}
