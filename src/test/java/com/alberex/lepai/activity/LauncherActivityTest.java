package com.alberex.lepai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest extends AppTest {

    @Test
    public void opensTheHomeScreenFilledFromTheServerAfterThreeSeconds() throws Exception {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ChoiceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        final ChoiceActivity home = Robolectric.buildActivity(ChoiceActivity.class, next).setup().get();
        final ListView clips = (ListView) home.findViewById(com.alberex.lepai.R.id.hot_clip);
        final ListView albums = (ListView) home.findViewById(com.alberex.lepai.R.id.recommend_album);
        await(() -> clips.getCount() > 0);
        assertEquals("电影台词1", ((Clip) clips.getItemAtPosition(0)).name);
        Album last = (Album) albums.getItemAtPosition(albums.getCount() - 1);
        assertEquals(-1, last.id);
        assertEquals("经典电影", ((Album) albums.getItemAtPosition(0)).name);
    }
}
