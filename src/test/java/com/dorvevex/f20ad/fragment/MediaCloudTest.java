/*
 * Tests the cloud media screens in Robolectric against a local VendorServer that serves a tree of
 * files, where the tests expect a folder such as 1-Patterns to give a category and a file such as
 * 101-Testcard.mp4 to give video 101 named Testcard. Each test points the app at a server, shows a
 * MediaCloudFragment in a bare host activity or starts the preview from the intent a tap produced,
 * then polls with waitFor. waitFor runs the main looper on each round and checks a view condition.
 * Every controller is recorded in started so tearDown can destroy it before the servers stop.
 */
package com.dorvevex.f20ad.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.StandIns;
import com.dorvevex.f20ad.activity.CloudActivity;
import com.dorvevex.f20ad.activity.MediaCloudPreviewActivity;
import com.dorvevex.f20ad.model.CloudFileDao;
import com.dorvevex.f20ad.model.LocalResource;
import com.dorvevex.f20ad.model.LocalResourceDao;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.server.VendorServer;

/**
 * The cloud side of the medias tab against the vendor-server stand-in: categories, a category's
 * videos, the preview's download and saving a video to the library.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaCloudTest {
    /**
     * A relative path, resolved against the working directory of the test run; it is the served
     * root for tests that don't build their own tree.
     */
    private static final File FILES = new File("stubs/java/standin/server/files");
    /**
     * Video 101 of category 1; its bytes are compared with what the preview downloads.
     */
    private static final File TESTCARD = new File(FILES, "cloud/1-Patterns/101-Testcard.mp4");

    /**
     * Holds trees built per test with copy, so tests that add or delete files leave FILES
     * untouched.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final StandIns standIns = new StandIns();
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Set by showCloud; openFirstVideo and the refusal test read the next started activity from
     * it, so they need showCloud to have run first.
     */
    private AppCompatActivity host;

    @After
    public void tearDown() {
        // Ends the screens' requests, and runs what ButterKnife posted to take clicks again.
        for (ActivityController<?> controller : started)
            controller.pause().stop().destroy();
        idle();
        // The servers stop last, after every screen is destroyed and the looper has run.
        standIns.stop();
    }

    @Test
    public void theCategoriesBecomeTabsAfterANetworkErrorAndATap() throws Exception {
        // First a server that fails once the screen is laid out, as a network error comes late.
        Semaphore laidOut = new Semaphore(0);
        // Built directly rather than through standIns, so this test stops it itself once the
        // failure has shown.
        VendorServer failing = new VendorServer(FILES);
        failing.route("/api/app/obtaintypes", exchange -> {
            // The handler blocks until the test releases the semaphore, so the 503 can only arrive
            // after the layout wait below.
            laidOut.acquireUninterruptibly();
            VendorServer.send(exchange, 503, "down".getBytes());
        });
        failing.start("127.0.0.1", 0);
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("server", failing.getOrigin()).commit();
        MediaCloudFragment cloud = showCloud();
        TextView indication = cloud.getView().findViewById(R.id.indication);
        // Waits until nothing in the whole window still asks for layout.
        waitFor(() -> !indication.getRootView().isLayoutRequested());
        laidOut.release();
        // Shown: laid out again with the new text.
        waitFor(() -> text(indication).equals(host.getString(R.string.all_indication_network_error_click_for_retry))
                && !indication.isLayoutRequested());
        failing.stop();

        // The retry goes to this server; Patterns and Colours are expected from the 1-Patterns and
        // 2-Colours folders, in that order.
        standIns.server(FILES);
        indication.performClick();
        TabLayout tabs = cloud.getView().findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Patterns", tabs.getTabAt(0).getText().toString());
        assertEquals("Colours", tabs.getTabAt(1).getText().toString());
        assertEquals(View.GONE, indication.getVisibility());
    }

    @Test
    public void aCategoryShowsAPageOfVideosAndAPullLoadsTheNext() throws Exception {
        // Builds 19 videos with thumbnails in a fresh tree; for i = 1 the files are 101-Clip1.mp4
        // and 101-Clip1.jpg, and for i = 19 they are 119-Clip19.
        for (int i = 1; i <= 19; i++) {
            copy(TESTCARD, "cloud/1-Patterns/" + (100 + i) + "-Clip" + i + ".mp4");
            copy(new File(FILES, "cloud/1-Patterns/101-Testcard.jpg"), "cloud/1-Patterns/" + (100 + i) + "-Clip" + i + ".jpg");
        }
        standIns.server(folder.getRoot());
        // The first page is expected to hold 18 of the 19 videos, so the pull below has exactly
        // one left to load.
        RecyclerView list = firstList(showCloud(), 18);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Clip1", text(first.findViewById(R.id.description)));
        assertEquals("2s", text(first.findViewById(R.id.duration)));
        waitFor(() -> ((ImageView) first.findViewById(R.id.media)).getDrawable() != null);

        // Relies on the list sitting directly inside the SwipeRefreshLayout.
        pull((SwipeRefreshLayout) list.getParent());
        waitFor(() -> list.getAdapter().getItemCount() == 19);
    }

    @Test
    public void thePreviewDownloadsThenPlaysTheFileWithTheNewToken() throws Exception {
        standIns.server(FILES);
        // Needs the first tab of FILES to hold exactly one video.
        Intent intent = openFirstVideo();
        MediaCloudPreviewActivity preview = preview(intent);
        assertEquals("Testcard", text(preview.findViewById(R.id.name)));
        assertEquals("2s", text(preview.findViewById(R.id.duration)));
        // Robolectric's connection is mobile data: the preview asks first.
        View ask = preview.findViewById(R.id.not_wifi_indication_view);
        waitFor(() -> ask.getVisibility() == View.VISIBLE);

        // Each token serves once: this second request goes with the token of the first answer.
        preview.findViewById(R.id.not_wifi_indication_action).performClick();
        // The download is saved in the app's files folder under the video id.
        File file = new File(preview.getFilesDir(), "101");
        VideoView video = preview.findViewById(R.id.video_view);
        // The video view only gets the file's URI once the download has finished.
        waitFor(() -> Uri.fromFile(file).toString().equals(shadowOf(video).getVideoURIString()));
        assertArrayEquals(Files.readAllBytes(TESTCARD.toPath()), Files.readAllBytes(file.toPath()));
        assertEquals(100, ((ProgressBar) preview.findViewById(R.id.downloading_progress)).getProgress());

        // The complete file plays at once.
        MediaCloudPreviewActivity again = preview(intent);
        VideoView videoAgain = again.findViewById(R.id.video_view);
        waitFor(() -> Uri.fromFile(file).toString().equals(shadowOf(videoAgain).getVideoURIString()));
        assertEquals(View.GONE, again.findViewById(R.id.not_wifi_indication_view).getVisibility());
    }

    @Test
    public void saveMakesALibraryItemAndUnsaveRemovesIt() throws Exception {
        standIns.server(FILES);
        Intent intent = openFirstVideo();
        MediaCloudPreviewActivity preview = preview(intent);
        // Save is tapped only once the thumbnail has loaded; the library item's thumbnail file is
        // then expected to be non-empty.
        waitFor(() -> ((ImageView) preview.findViewById(R.id.thumbnail)).getDrawable() != null);
        preview.findViewById(R.id.save).performClick();

        assertTrue(preview.isFinishing());
        CloudFileDao cloudFiles = App.getInstance().getDaoSession().getCloudFileDao();
        // The cloud row is keyed by the number 101, while the library item is found by the file id
        // "yun_101".
        assertEquals("Testcard", cloudFiles.load(101L).getFileName());
        LocalResource item = libraryItem();
        assertEquals("Testcard", item.getName());
        assertEquals(new File(preview.getFilesDir(), "101").getPath(), item.getLocation_url());
        assertTrue(new File(item.getThumbnail()).length() > 0);

        MediaCloudPreviewActivity again = preview(intent);
        TextView save = again.findViewById(R.id.save);
        // A saved video reopens with the button offering to delete it from local storage.
        assertEquals(again.getString(R.string.media_cloud_preview_delete_from_local), text(save));
        // Lets the post from the earlier save click run, so this click is taken.
        idle();
        save.performClick();
        // Unsave removes both rows before the click returns, as nothing is awaited here.
        assertNull(cloudFiles.load(101L));
        assertNull(libraryItem());
    }

    @Test
    public void requestsTheServerRefusesShowAMessage() throws Exception {
        // Category 1 gets one video with its thumbnail, and category 2 gets one video.
        for (String name : new String[]{"1-Patterns/101-Testcard.mp4", "1-Patterns/101-Testcard.jpg", "2-Colours/201-Bars.mp4"})
            copy(new File(FILES, "cloud/" + name), "cloud/" + name);
        VendorServer server = standIns.server(folder.getRoot());
        MediaCloudFragment cloud = showCloud();
        RecyclerView list = firstList(cloud, 1);

        // Replaced only after the first tab has loaded, so only the second tab's request is
        // refused, and its message should appear as a toast.
        server.api("obtainvideos", (request, exchange) -> {
            throw new VendorServer.ApiError(0, "Colours are closed");
        });
        ((ViewPager) cloud.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        waitFor(() -> "Colours are closed".equals(ShadowToast.getTextOfLatestToast()));

        // A video no longer on the server: its download is refused, tried again, then given up.
        new File(folder.getRoot(), "cloud/1-Patterns/101-Testcard.mp4").delete();
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.media).performClick();
        preview(shadowOf(host).getNextStartedActivity());
        waitFor(() -> host.getString(R.string.all_toast_request_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewViewOfTheTabShowsItsPagesAgainAndALateAnswerIsDropped() throws Exception {
        // Each request acquires and then releases, so once the test releases a permit every
        // waiting and later request passes.
        Semaphore answer = new Semaphore(0);
        VendorServer server = standIns.server(FILES);
        server.api("obtainvideos", (request, exchange) -> {
            answer.acquireUninterruptibly();
            answer.release();
            return new ArrayList<>();
        });
        MediaCloudFragment cloud = showCloud();
        ViewPager pager = cloud.getView().findViewById(R.id.view_pager);
        waitFor(() -> pager.getChildCount() > 0);

        // The view goes while a page asks for its videos, and the answer comes after that.
        host.getSupportFragmentManager().beginTransaction().detach(cloud).commitNow();
        answer.release();
        // Runs for its limit with a condition that never holds, giving the late answer time to
        // arrive; the result is ignored.
        standIns.runUntil(() -> false, 1);
        host.getSupportFragmentManager().beginTransaction().attach(cloud).commitNow();

        ViewPager again = cloud.getView().findViewById(R.id.view_pager);
        waitFor(() -> again.getChildCount() > 0 && again.getChildAt(0).findViewById(R.id.media_list) != null);
        // No toast means the late answer to the destroyed view was dropped without an error
        // message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCloudPickerHoldsOneListAfterARotation() throws Exception {
        standIns.server(FILES);
        ActivityController<CloudActivity> picker = Robolectric.buildActivity(CloudActivity.class).setup();
        started.add(picker);

        // The restored activity gets its fragments back from the fragment manager and must not add
        // a second list.
        picker.recreate();

        assertEquals(1, picker.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof CloudListFragment).count());
    }

    /**
     * Each call starts a new host and replaces the host field; commitNow makes the fragment's view
     * exist before this returns.
     */
    private MediaCloudFragment showCloud() {
        MediaCloudFragment cloud = new MediaCloudFragment();
        host = start(Robolectric.buildActivity(AppCompatActivity.class));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cloud).commitNow();
        return cloud;
    }

    private MediaCloudPreviewActivity preview(Intent intent) {
        return start(Robolectric.buildActivity(MediaCloudPreviewActivity.class, intent));
    }

    /**
     * Recorded before setup, so tearDown also ends a controller whose setup goes further than
     * expected.
     */
    private <T extends Activity> T start(ActivityController<T> controller) {
        started.add(controller);
        return controller.setup().get();
    }

    /**
     * The video list of the first tab, once it holds count videos.
     */
    private RecyclerView firstList(MediaCloudFragment cloud, int count) throws Exception {
        ViewPager pager = cloud.getView().findViewById(R.id.view_pager);
        waitFor(() -> pager.getChildCount() > 0
                && ((RecyclerView) pager.getChildAt(0).findViewById(R.id.media_list)).getAdapter().getItemCount() == count);
        return pager.getChildAt(0).findViewById(R.id.media_list);
    }

    /**
     * The intent a tap on the first video of the first tab starts.
     */
    private Intent openFirstVideo() throws Exception {
        // Also sets host through showCloud, which the started-activity lookup below reads.
        RecyclerView list = firstList(showCloud(), 1);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.media).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    private static LocalResource libraryItem() {
        // unique() gives null when no row matches, which the unsave check relies on.
        return App.getInstance().getDaoSession().getLocalResourceDao().queryBuilder()
                .where(LocalResourceDao.Properties.FileId.eq("yun_101")).unique();
    }

    /**
     * What a pull down the list ends in: the refresh listener's call (Robolectric draws no frames,
     * so the spinner's animation that makes the call never ends).
     */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        // Reads the library's private field by name, so this breaks if the field is renamed.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Each round first runs the main looper, then checks; a false result from runUntil fails
        // the test.
        assertTrue(standIns.runUntil(() -> {
            idle();
            return condition.getAsBoolean();
        }, 10));
    }

    /**
     * Runs what the main looper holds for the next frame (ButterKnife takes one click a frame).
     */
    private static void idle() {
        // Advances the main looper by 20 ms of clock time, running whatever falls due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static String text(View view) {
        // A view that isn't a TextView throws ClassCastException.
        return ((TextView) view).getText().toString();
    }

    private void copy(File from, String name) throws Exception {
        File to = new File(folder.getRoot(), name);
        // Creates the category folders on first use; Files.copy fails if the target already
        // exists, so every name must be new.
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath());
    }
}
