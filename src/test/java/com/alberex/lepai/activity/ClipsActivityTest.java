/*
 * Opens ClipsActivity for album 1 and checks its paging, plus the shared AudioPreview download and
 * restart checks. The scroll test calls the list's scroll listener directly. A scroll that puts
 * the last row on screen, followed by an idle state, asks for the next page. An idle after a short
 * page ends paging.
 */
package com.alberex.lepai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alberex.lepai.AppTest;
import com.alberex.lepai.R;
import com.alberex.lepai.entity.Album;
import com.alberex.lepai.entity.Clip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClipsActivityTest extends AppTest {

    private ListView list;

    private ActivityController<ClipsActivity> openAlbum() throws Exception {
        Album album = new Album();
        album.id = 1;
        album.name = "经典电影";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipsActivity.class).putExtra("album", album);
        ActivityController<ClipsActivity> screen = Robolectric.buildActivity(ClipsActivity.class, intent).setup();
        list = (ListView) screen.get().findViewById(R.id.clip_list);
        // 21 rows are twenty clips plus the loading footer. The adapter check comes first because
        // the count reads 0 before the adapter is set.
        await(() -> list.getAdapter() != null && list.getCount() == 21);
        return screen;
    }

    @Test
    public void pagesTwentyClipsAtATimeUntilTheEnd() throws Exception {
        openAlbum();

        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // First visible row 10, with 11 visible out of 21 in total: 10 + 11 = 21, so the last row
        // is on screen.
        scroll.onScroll(list, 10, 11, 21);
        // The idle state triggers the page request, using the position that onScroll recorded
        // above.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 26 rows are 25 clips plus the footer, so the second page held five clips. Position 20 is
        // the 21st clip.
        await(() -> list.getCount() == 26);
        assertEquals("电影台词21", ((Clip) list.getItemAtPosition(20)).name);

        // A second idle with no new scroll. The short page marked the end, so this only shows the
        // end toast and removes the footer.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("全部加载完毕!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void lateAndFailedDownloadsPlayNothingAndARestartKeepsThePlayer() throws Exception {
        ActivityController<ClipsActivity> screen = openAlbum();
        AudioPreview.lateAndFailedDownloads(screen.get(), list);
        AudioPreview.restartKeepsThePlayer(screen);
    }
}
