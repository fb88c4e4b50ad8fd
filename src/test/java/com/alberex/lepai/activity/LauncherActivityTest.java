/*
 * Covers the splash screen. After three seconds of looper time it starts ChoiceActivity and
 * finishes, and leaving early cancels that start. An update feed read from a local properties file
 * posts a notification only for a newer version code. The first test hands the started intent to a
 * new ChoiceActivity and waits for its lists to fill from the local server.
 */
package com.alberex.lepai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alberex.lepai.AppTest;
import com.alberex.lepai.entity.Album;
import com.alberex.lepai.entity.Clip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest extends AppTest {

    @Test
    public void opensTheHomeScreenFilledFromTheServerAfterThreeSeconds() throws Exception {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // idleFor moves the paused main looper's clock on by three seconds, running the delayed
        // start without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ChoiceActivity.class.getName(), next.getComponent().getClassName());
        // The check is isFinishing, because the controller never drives the launcher's later
        // lifecycle steps.
        assertTrue(launcher.isFinishing());

        // Building the next screen from the captured intent keeps any extras the launcher put in
        // it.
        final ChoiceActivity home = Robolectric.buildActivity(ChoiceActivity.class, next).setup().get();
        final ListView clips = (ListView) home.findViewById(com.alberex.lepai.R.id.hot_clip);
        final ListView albums = (ListView) home.findViewById(com.alberex.lepai.R.id.recommend_album);
        await(() -> clips.getCount() > 0);
        assertEquals("电影台词1", ((Clip) clips.getItemAtPosition(0)).name);
        Album last = (Album) albums.getItemAtPosition(albums.getCount() - 1);
        // The last album row has id -1. ChoiceActivityTest taps that row to open the partner page.
        assertEquals(-1, last.id);
        assertEquals("经典电影", ((Album) albums.getItemAtPosition(0)).name);
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() {
        // Back press, then the full pause, stop and destroy sequence, all before the three seconds
        // pass. The delayed start must then never fire.
        ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    private NotificationManager launchWithFeedVersion(int versionCode) throws Exception {
        File feed = File.createTempFile("update", ".properties");
        // The feed holds three keys in properties form: version_code, url and changelog. The
        // notification text must show the changelog.
        Files.write(feed.toPath(), ("version_code=" + versionCode + "\nurl=http://127.0.0.1/lepai.apk\nchangelog=修复若干问题\n").getBytes("UTF-8"));
        // A system property stays set for the rest of the JVM, so a later launcher reads whichever
        // feed was written last.
        System.setProperty("lepai.update.file", feed.getPath());
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        return (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aNewerVersionOnTheFeedPostsANotice() throws Exception {
        final NotificationManager notices = launchWithFeedVersion(2);
        // The feed is at version 2 here and version 1 in the next test, and only the higher one
        // posts. The check runs asynchronously, hence await.
        await(() -> shadowOf(notices).size() == 1);
        // android.text is the extras key that Notification uses for its content text.
        assertEquals("修复若干问题", shadowOf(notices).getAllNotifications().get(0).extras.getString("android.text"));
    }

    @Test
    public void theSameVersionOnTheFeedPostsNone() throws Exception {
        NotificationManager notices = launchWithFeedVersion(1);
        // There is no event to wait for when nothing is posted, so this idles for a fixed two
        // seconds before checking that there are none.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, shadowOf(notices).size());
    }
}
