/*
 * Robolectric tests for the media screens: the tab bar that swaps the local library and the cloud
 * list, the library grid and its long-press delete, the full-screen preview opened from the grid,
 * and the picker activity that hands back a tapped item. Each test starts from the three records
 * that setUp creates, and the grid and picker both expect them as three rows in creation order.
 * The tests act on views, then poll with waitFor until the asynchronous result shows up, so a
 * timeout there means the expected state was never reached.
 */
package com.dorvevex.f20ad.fragment;

import static com.dorvevex.f20ad.MediaTests.click;
import static com.dorvevex.f20ad.MediaTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.MediaTests;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.activity.CloudActivity;
import com.dorvevex.f20ad.activity.MediaLocalPreviewActivity;
import com.dorvevex.f20ad.model.LocalResource;
import com.dorvevex.f20ad.model.LocalResourceDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The medias tab, the library grid, its preview and the library picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaLibraryTest {
    /**
     * Used to confirm that a deleted item's row is really gone from the database, not just from
     * the grid.
     */
    private LocalResourceDao rows;
    /**
     * The grid shows these three in this order: card is an image at position 0, ball a 20-frame
     * sequence at 1, and sea a saved cloud video at 2 that is tied to cloud file 7, which the
     * preview test expects to be removed along with it.
     */
    private LocalResource card, ball, sea;

    @Before
    public void setUp() throws Exception {
        MediaTests.loadGraphics();
        // The fragments read through the app's shared DAO session, so rows made here are the rows
        // the screens list.
        rows = App.getInstance().getDaoSession().getLocalResourceDao();
        // The order of these three calls is the order the grid and picker show, which the
        // index-based assertions below depend on.
        card = MediaTests.picture(0, "Card");
        ball = MediaTests.sequence(1, "Ball", 20);
        sea = MediaTests.cloudVideo(7, "Sea", 2);
    }

    /**
     * commitNow runs the add transaction at once, so the fragment's view exists when this returns;
     * grid() relies on that when it calls getView().
     */
    private AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /**
     * Waits until exactly count item views are laid out, so children 0 to count-1 can be indexed
     * right away; a different count makes the wait fail.
     */
    private RecyclerView grid(Fragment fragment, int count) throws InterruptedException {
        RecyclerView grid = fragment.getView().findViewById(R.id.media_files);
        waitFor(() -> grid.getChildCount() == count, 5);
        return grid;
    }

    /**
     * The id must name a TextView in the given view, or the cast throws.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Tab fragments are looked up by the string of their tab's view id, which is the tag the
     * switcher gives them.
     */
    @Test
    public void theTabsSwitchBetweenTheLibraryAndTheCloud() throws Exception {
        // The cloud tab asks its server at once: a closed local port answers instead of the vendor's.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("server", "http://127.0.0.1:9").commit();
        MediasFragment medias = new MediasFragment();
        host(medias);
        // Polled rather than asserted at once, because the child transaction may not have run yet
        // when host returns.
        waitFor(() -> medias.getChildFragmentManager().findFragmentByTag(String.valueOf(R.id.media_local)) != null, 5);
        Fragment local = medias.getChildFragmentManager().findFragmentByTag(String.valueOf(R.id.media_local));
        assertTrue(local instanceof MediaLocalFragment);

        click(medias.getView().findViewById(R.id.media_cloud));
        waitFor(() -> medias.getChildFragmentManager().findFragmentByTag(String.valueOf(R.id.media_cloud)) != null, 5);
        Fragment cloud = medias.getChildFragmentManager().findFragmentByTag(String.valueOf(R.id.media_cloud));
        assertTrue(cloud instanceof MediaCloudFragment);
        // The library tab is hidden, not removed, so the same instance is shown again when its tab
        // is tapped.
        assertTrue(local.isHidden());

        click(medias.getView().findViewById(R.id.media_local));
        waitFor(() -> cloud.isHidden() && !local.isHidden(), 5);
    }

    @Test
    public void theGridShowsEachItemsOrderDurationAndType() throws Exception {
        MediaLocalFragment library = new MediaLocalFragment();
        host(library);
        RecyclerView grid = grid(library, 3);

        // Third child is sea: its order label is 1-based, so position 2 shows "3", and its
        // 2-second length shows as "2s".
        View third = grid.getChildAt(2);
        assertEquals("3", text(third, R.id.order));
        assertEquals("2s", text(third, R.id.duration));
        assertEquals(App.getInstance().getString(R.string.all_media_file_type_video), text(third, R.id.type));
        assertEquals(App.getInstance().getString(R.string.all_media_file_type_image), text(grid.getChildAt(0), R.id.type));
        // The empty-list message stays hidden because the list has items.
        assertEquals(View.GONE, library.getView().findViewById(R.id.empty_list_indication).getVisibility());
    }

    @Test
    public void aLongPressDeletesTheItemsFramesAndRow() throws Exception {
        MediaLocalFragment library = new MediaLocalFragment();
        host(library);
        RecyclerView grid = grid(library, 3);

        // The long press opens a list dialog; item 0 is the delete choice this test relies on.
        grid.getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        waitFor(() -> grid.getChildCount() == 2, 5);

        // Deleting removes the item's file on disk as well as its row.
        assertFalse(new File(card.getLocation_url()).exists());
        assertNull(rows.load(card.getId()));
        // The items left are renumbered: ball showed "2" and now shows "1".
        assertEquals("1", text(grid.getChildAt(0), R.id.order));
    }

    @Test
    public void thePreviewPlaysASequenceSwipesAndDeletesASavedCloudVideo() throws Exception {
        MediaLocalFragment library = new MediaLocalFragment();
        AppCompatActivity activity = host(library);
        // Tapping ball, at index 1, starts the preview for a result; the started intent is passed
        // through MediaTests.parceled before the preview is built from it.
        grid(library, 3).getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        MediaLocalPreviewActivity preview = Robolectric.buildActivity(MediaLocalPreviewActivity.class, MediaTests.parceled(started)).setup().get();
        // The indicator is the 1-based page over the item count: index 1 of 3 gives "2 / 3".
        assertEquals("2 / 3", text(preview.getWindow().getDecorView(), R.id.indicator));

        // 20 frames at 15 fps: the button shows stop while they play, then play again.
        ImageButton play = preview.findViewById(R.id.play_and_pause);
        click(play);
        assertEquals(ContextCompat.getDrawable(preview, R.drawable.image_stop).getConstantState(), play.getDrawable().getConstantState());
        // At 15 fps, 20 frames take about 1.3 s, so playback ends well inside the 10-unit wait.
        waitFor(() -> ContextCompat.getDrawable(preview, R.drawable.image_play).getConstantState() == play.getDrawable().getConstantState(), 10);

        ((ViewPager) preview.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        // The page is set without animation, and the indicator follows once the page change is
        // handled.
        waitFor(() -> "3 / 3".equals(text(preview.getWindow().getDecorView(), R.id.indicator)), 5);
        click(preview.findViewById(R.id.title_action));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the dialog deletes the item and finishes the preview.
        waitFor(preview::isFinishing, 5);

        assertNull(rows.load(sea.getId()));
        assertNull(App.getInstance().getDaoSession().getCloudFileDao().load(7L));
        Intent result = shadowOf(preview).getResultIntent();
        // The deleted index is the zero-based page, 2 for sea, and -1 means the extra is missing.
        assertEquals(2, result.getIntExtra(MediaLocalPreviewActivity.EXTRA_INDEX_DELETED, -1));
        // Hands the preview's result back to the library, which must then drop the item from its
        // grid.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        waitFor(() -> ((RecyclerView) library.getView().findViewById(R.id.media_files)).getChildCount() == 2, 5);
    }

    @Test
    public void thePickerReturnsTheTappedItem() throws Exception {
        // The picker lists the same three rows as the library grid.
        CloudActivity picker = Robolectric.setupActivity(CloudActivity.class);
        RecyclerView list = picker.findViewById(R.id.media_list);
        waitFor(() -> list.getChildCount() == 3, 5);

        list.getChildAt(1).performClick();

        // Tapping an item finishes the picker at once, with no dialog in between.
        assertTrue(picker.isFinishing());
        LocalResource picked = shadowOf(picker).getResultIntent().getParcelableExtra(CloudActivity.EXTRA_MEDIA_FILE);
        // The item handed back through the parcel keeps both its id and its file location.
        assertEquals(ball.getId(), picked.getId());
        assertEquals(ball.getLocation_url(), picked.getLocation_url());
    }
}
