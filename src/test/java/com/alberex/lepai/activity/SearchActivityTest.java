/*
 * Searches from SearchActivity. A keyword fills two lists with matching albums and clips from the
 * local server, and an empty keyword only shows a toast.
 */
package com.alberex.lepai.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.alberex.lepai.AppTest;
import com.alberex.lepai.R;
import com.alberex.lepai.entity.Album;
import com.alberex.lepai.entity.Clip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTest {

    @Test
    public void aKeywordListsTheMatchingAlbumsAndClips() throws Exception {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        ListView albums = (ListView) activity.findViewById(R.id.album_list);
        ListView clips = (ListView) activity.findViewById(R.id.clip_list);
        ((EditText) activity.findViewById(R.id.keyword)).setText("综艺");
        activity.findViewById(R.id.search).performClick();
        // Both lists fill asynchronously. Waiting for both keeps the counts below from seeing half
        // a result.
        await(() -> albums.getCount() > 0 && clips.getCount() > 0);
        // The counts are exact: the server has one album and five clips matching this keyword.
        assertEquals(1, albums.getCount());
        assertEquals("热门综艺", ((Album) albums.getItemAtPosition(0)).name);
        assertEquals(5, clips.getCount());
        // Clip names number from 1 while positions start at 0, so position i holds clip i + 1.
        for (int i = 0; i < 5; i++) {
            assertEquals("综艺片段" + (i + 1), ((Clip) clips.getItemAtPosition(i)).name);
        }
    }

    @Test
    public void anEmptyKeywordAsksForOneAndSearchesNothing() {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        // No text was entered, so the keyword field is empty when the button is clicked.
        activity.findViewById(R.id.search).performClick();
        assertEquals(activity.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());
        // Both lists stay empty because the empty keyword searches nothing.
        assertEquals(0, ((ListView) activity.findViewById(R.id.album_list)).getCount());
        assertEquals(0, ((ListView) activity.findViewById(R.id.clip_list)).getCount());
    }
}
