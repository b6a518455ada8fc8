/*
 * The Android host for the README's run command, not a test: Robolectric starts the app the way
 * Android does, from its manifest (MyApplication, then the launcher activity), with the stub
 * servers answering it, runs it until the first feed is on screen, prints what the feed list
 * shows and saves a screenshot of the window as target/feed.png. JUnit only drives the sandbox.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import hu.obratix.android.hirkereso.R;
import hu.obratix.android.hirkereso.adapter.MyAnimatedExpandableListAdapter;
import hu.obratix.android.hirkereso.model.Advert;
import hu.obratix.android.hirkereso.model.Article;
import hu.obratix.android.hirkereso.model.ChildItem;
import hu.obratix.android.hirkereso.widgets.AnimatedExpandableListView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    public static void main(String[] args) throws Exception {
        StubServers.start();
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        AnimatedExpandableListView list = activity.findViewById(R.id.listView);
        long deadline = System.currentTimeMillis() + 30000;
        while ((list.getExpandableListAdapter() == null || list.getExpandableListAdapter().getGroupCount() == 0)
                && System.currentTimeMillis() < deadline) {
            runFor(100);
        }
        runFor(2000); // the advert image and the loader's slide-out

        MyAnimatedExpandableListAdapter adapter = (MyAnimatedExpandableListAdapter) list.getExpandableListAdapter();
        System.out.println("Feed list of " + activity.getTitle() + ":");
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            TextView title = (TextView) adapter.getGroupView(g, list.isGroupExpanded(g), null, list);
            System.out.println((list.isGroupExpanded(g) ? "[-] " : "[+] ") + title.getText());
            for (int c = 0; list.isGroupExpanded(g) && c < adapter.getChildrenCount(g); c++) {
                ChildItem child = adapter.getChild(g, c);
                if (child instanceof Article) {
                    Article article = (Article) child;
                    System.out.println("    " + article.getTitle() + " | " + article.getSource() + " | " + article.getSinceWhen());
                } else if (child instanceof Advert) {
                    System.out.println("    [advert] " + ((Advert) child).getImage() + " -> " + ((Advert) child).getUrl());
                }
            }
        }

        View decor = activity.getWindow().getDecorView();
        // A device's frame stamps the time that views with animations are drawn at; Robolectric
        // leaves it at 0, which would draw finished slide-outs at their start.
        Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
        attachInfoField.setAccessible(true);
        Object attachInfo = attachInfoField.get(decor);
        Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/feed.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/feed.png");
    }

    /** Lets the app's main looper and its AsyncTasks' threads run for the given time. */
    private static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
