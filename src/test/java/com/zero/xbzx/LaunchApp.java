package com.zero.xbzx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zero.xbzx.api.user.AccountApi;
import com.zero.xbzx.api.user.model.LoginResult;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.download.UserInfoStore;
import com.zero.xbzx.module.launch.redirect.BaseLoginRedirect;
import com.zero.xbzx.module.login.model.CommonPrefs;
import com.zero.xbzx.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start: runs the app as its Android host would, under Robolectric. Starts the backend stand-in
 * (stubs/server), launches the manifest's LAUNCHER activity, follows each Activity it starts, prints each
 * screen's visible text and saves a PNG of each under target/screens/. A screen that waits for the user to go on
 * (the first-run guide) gets the tap a person gives it ("跳过"). {@code start} is a first run as a guest;
 * {@code startLoggedIn} signs the seeded student in first, so the splash takes the logged-in branch.
 * Surefire's default includes do not match it, so it runs only on request: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    private static final int MAX_SCREENS = 6;

    @Test
    public void start() throws Exception {
        System.out.println("[start] backend stand-in at " + StubServer.start(0));
        launch("guest");
    }

    @Test
    public void startLoggedIn() throws Exception {
        System.out.println("[start] backend stand-in at " + StubServer.start(0));
        LoginResult login = RetrofitHelper.create(AccountApi.class).login("13800000001", "abc12345").blockingFirst().getResult();
        BaseLoginRedirect.keepSession(login);
        UserInfoStore.Companion.saveUserInfo(login.getUserInfo());
        CommonPrefs.setFirstRunStudent(false);
        System.out.println("[start] signed in as 13800000001");
        launch("login");
    }

    private static void launch(String run) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no LAUNCHER activity in the manifest");
        }
        intent.setClassName(context, found.get(0).activityInfo.name);
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            intent = show(run + "-" + screen, intent);
        }
    }

    /** Starts the activity of the intent, lets it load, prints and saves it; returns what it started next. */
    @SuppressWarnings("unchecked")
    private static Intent show(String screen, Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        System.out.println("[start] screen " + screen + ": " + name);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        settle();
        View root = activity.getWindow().getDecorView();
        dump(root, "");
        File png = new File("target/screens/" + screen + "-" + cls.getSimpleName() + ".png");
        save(root, png);
        System.out.println("[start] screenshot: " + png.getAbsolutePath());
        Intent next = shadowOf(activity).getNextStartedActivity();
        View skip = next == null ? ViewTextKt.findText(root, "跳过", true) : null;
        if (skip != null) {
            System.out.println("[start] tap \"跳过\"");
            skip.performClick();
            settle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) { // main-looper work and server replies on the io threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[start] " + indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Plain entry point: java -cp <test class path> com.zero.xbzx.LaunchApp */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(LaunchApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
