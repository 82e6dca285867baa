/*
 * Tests the screen that edits a library item and sends it to one connected fan, running
 * EditMediaActivity in Robolectric with native graphics. Before each test a FanDevice is connected
 * through MediaTests.connect, and the test waits until the app's Device lists the fan's one file.
 * Each test makes a picture, frame sequence or clip with ffmpeg and opens the screen with the
 * extras for that item. It then waits for the editing fragment to be laid out, types a name and
 * clicks the title action. sent checks the result the screen finishes with and returns the
 * MediaFile, and clip(n) reads the frames written under clipimage/MAC.
 */
package com.dorvevex.f20ad.activity;

import static com.dorvevex.f20ad.MediaTests.click;
import static com.dorvevex.f20ad.MediaTests.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.appyvet.materialrangebar.RangeBar;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.MediaTests;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.connect.Device;
import com.dorvevex.f20ad.connect.UdpService;
import com.dorvevex.f20ad.lwplayer.FFmpegCmd;
import com.dorvevex.f20ad.model.LocalResource;
import com.dorvevex.f20ad.model.MediaFile;
import com.dorvevex.f20ad.view.TitleBarWithBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import standin.device.FanDevice;

/**
 * The edit-and-send screen as DeviceManagerFragment opens it for one connected fan.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMediaTest {
    /**
     * The fan's MAC serves as the device key in the extras, the key of UdpService.devices, the
     * "sendkeys" result and the clipimage subfolder the clipped frames land in.
     */
    private static final String MAC = "AA-00-00-12-00-02";
    /**
     * Holds the clips and the slow ffmpeg output made by single tests; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The Device the app holds for the fan; assertions read its file list and deviceParameter.
     */
    private Device device;

    /**
     * Graphics are loaded on the main thread before any screen decodes frames on its workers. The
     * wait for one file matters: the name test relies on the app already knowing "Taken" as a used
     * name.
     */
    @Before
    public void setUp() throws Exception {
        MediaTests.loadGraphics();
        // Addresses of its own for each test, as the last stand-in's may not be free yet.
        FanDevice fan = new FanDevice("Fan", MAC, MediaTests.address());
        fan.addFile("Taken", 0, 1, 10000, new byte[40]);
        // connect blocks until UdpService.devices has the MAC, so device is not null here.
        device = MediaTests.connect(fan);
        waitFor(() -> device.files.size() == 1, 10);
    }

    /**
     * Destroys the started services and stops the fan, so the next test's connect begins with no
     * services alive.
     */
    @After
    public void tearDown() {
        MediaTests.disconnect();
    }

    /** The screen with the extras DeviceManagerFragment passes for a picked library item. */
    private EditMediaActivity edit(LocalResource item) throws Exception {
        // setup() runs the screen through create, start and resume; the fragment may still be
        // unlaid afterwards, hence shown.
        return shown(open(item).setup().get());
    }

    /**
     * Returns the controller unstarted so the recreate test can keep it; the data URI and
     * EXTRA_MEDIA_PATH both come from the item's location_url.
     */
    private static ActivityController<EditMediaActivity> open(LocalResource item) {
        Intent intent = new Intent(App.getInstance(), EditMediaActivity.class)
                .setData(Uri.fromFile(new File(item.getLocation_url())))
                .putExtra(EditMediaActivity.EXTRA_DEVICES, new String[]{MAC})
                .putExtra(EditMediaActivity.EXTRA_MEDIA_NAME, item.getName())
                .putExtra(EditMediaActivity.EXTRA_MEDIA_TYPE, item.getType())
                .putExtra(EditMediaActivity.EXTRA_MEDIA_FRAMES, item.getFrames())
                .putExtra(EditMediaActivity.EXTRA_MEDIA_PATH, item.getLocation_url())
                .putExtra(EditMediaActivity.EXTRA_DEVICE_ADDRESS, MAC);
        return Robolectric.buildActivity(EditMediaActivity.class, intent);
    }

    /** activity once its editing fragment is laid out. */
    private static EditMediaActivity shown(EditMediaActivity activity) throws Exception {
        // Width above zero is required because tests click views and read the image matrix, which
        // need layout; fragment is looked up afresh each poll since a recreate replaces it.
        waitFor(() -> fragment(activity) != null && fragment(activity).getView() != null
                && fragment(activity).getView().getWidth() > 0, 10);
        return activity;
    }

    private static Fragment fragment(EditMediaActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * click idles the main looper before and after, so the name is in place and the send has run
     * when this returns.
     */
    private static void send(EditMediaActivity activity, String name) {
        ((TitleBarWithBack) activity.findViewById(R.id.title_bar)).setFileName(name);
        click(activity.findViewById(R.id.title_action));
    }

    /**
     * Waits up to 5 s for the screen to finish, then requires RESULT_OK and exactly the one MAC in
     * "sendkeys" before handing back the "sendfile" extra.
     */
    private static MediaFile sent(EditMediaActivity activity) throws Exception {
        waitFor(activity::isFinishing, 5);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[]{MAC}, result.getStringArrayExtra("sendkeys"));
        // The fan is readied for the transfer DeviceManagerFragment then starts.
        waitFor(() -> UdpService.devices.get(MAC).getSendState() == 1, 5);
        return result.getParcelableExtra("sendfile");
    }

    /**
     * Frames are numbered from 1; the frame tests check that the last expected number exists and
     * the next one does not.
     */
    private static File clip(int frame) {
        return new File(App.getInstance().getMediasFolder(), "clipimage/" + MAC + "/" + frame + ".bin");
    }

    @Test
    public void aPictureIsClippedForTheFanAndReturnedForSending() throws Exception {
        // MediaTests.picture writes a 64x64 red JPEG as 1.bin under localresource/local_0 and
        // inserts the item.
        EditMediaActivity activity = edit(MediaTests.picture(0, "Card"));
        assertEquals("Card", ((TitleBarWithBack) activity.findViewById(R.id.title_bar)).getFileName());

        send(activity, "Card");

        MediaFile file = sent(activity);
        assertEquals("Card", file.getMediaName());
        assertEquals("clipimage", file.getFolderName());
        assertEquals(10000, file.getPlayDuration());
        assertEquals(1, file.getFrameCount());
        Bitmap frame = BitmapFactory.decodeFile(clip(1).getPath());
        // The clipped frame's width must match the fan's jpg_size, so the picture was rescaled for
        // this fan.
        assertEquals(device.deviceParameter.getJpg_size(), frame.getWidth());
    }

    @Test
    public void aPictureIsStillSentAfterTheScreenIsRecreated() throws Exception {
        ActivityController<EditMediaActivity> controller = open(MediaTests.picture(0, "Card")).setup();
        shown(controller.get());

        // recreate destroys and rebuilds the activity; shown is called again because the new
        // fragment lays out anew.
        controller.recreate();
        EditMediaActivity activity = shown(controller.get());
        send(activity, "Card");

        assertEquals("Card", sent(activity).getMediaName());
    }

    @Test
    public void aFlipBeforeAQuarterTurnIsShownAndSentAsTheSameTurnAndFlipAfterIt() throws Exception {
        // A picture that no flip or turn maps onto itself.
        File folder = new File(App.getInstance().getMediasFolder(), "localresource/local_3");
        File bin = MediaTests.ffmpeg("-f", "lavfi", "-i", "testsrc=s=96x64", "-frames:v", "1", "-f", "image2",
                "-c:v", "mjpeg", new File(folder, "1.bin").getPath());
        LocalResource card = new LocalResource("local_3", "Chart", bin.getPath(), 0, 0, folder.getPath(), 0, 1, 0);
        // One image matrix of nine values per run.
        float[][] shown = new float[2][9];
        byte[][] frames = new byte[2][];
        // Row 0 flips then turns right; row 1 turns right then flips the other axis; each row runs
        // on a fresh screen.
        int[][] steps = {{R.id.symmetry_x, R.id.rotate_right}, {R.id.rotate_right, R.id.symmetry_y}};
        for (int i = 0; i < 2; i++) {
            EditMediaActivity activity = edit(card);
            for (int step : steps[i])
                click(activity.findViewById(step));
            ((ImageView) activity.findViewById(R.id.image_view)).getImageMatrix().getValues(shown[i]);
            // Distinct names keep the second send from being refused as repeated; clip(1) is read
            // right after each send because the next run overwrites it.
            send(activity, "Chart" + i);
            sent(activity);
            frames[i] = Files.readAllBytes(clip(1).toPath());
        }

        // Both orders must give the same on-screen matrix (within 0.01) and the same bytes sent to
        // the fan.
        assertArrayEquals(shown[0], shown[1], 0.01f);
        assertArrayEquals(frames[0], frames[1]);
    }

    @Test
    public void aCancelAnsweredInTimeLeavesTheNextFfmpegRunAlone() throws Exception {
        // -re makes ffmpeg read at real speed, so this 30 s source keeps the run alive while the
        // cancels happen.
        String[] slow = {"ffmpeg", "-y", "-re", "-f", "lavfi", "-i", "color=s=16x16:r=5:d=30",
                new File(temp.getRoot(), "slow.mp4").getPath()};
        // Counts onEnd calls over both runs; read by waitFor on the test thread.
        AtomicInteger ended = new AtomicInteger();
        FFmpegCmd.OnHandleListener listener = new FFmpegCmd.OnHandleListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onEnd(int resultCode) {
                ended.incrementAndGet();
            }
        };
        FFmpegCmd.execute(slow, listener);
        // The cancel with an empty callback must answer false, and the first run must then end.
        assertFalse(FFmpegCmd.dismess(() -> { }));
        waitFor(() -> ended.get() == 1, 10);

        FFmpegCmd.execute(slow, listener);
        // Past the first cancel's 5 s fallback: the second run is still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(FFmpegCmd.dismess(() -> { }));
        // Exactly two ends in total: the second run ends once, by its own cancel.
        waitFor(() -> ended.get() == 2, 10);
    }

    @Test
    public void aVideoIsCutIntoFramesAndSoundForTheFan() throws Exception {
        File video = MediaTests.clip(temp.newFile("sea.mp4"), 2);
        // The clip's path is given both as location and as the other path field, with duration 2
        // s.
        LocalResource item = new LocalResource("yun_7", "Sea", video.getPath(), 1, 2, video.getPath(), 0, 0, 0);
        EditMediaActivity activity = edit(item);

        send(activity, "Sea");

        MediaFile file = sent(activity);
        // 2 s of a 10 fps clip.
        assertEquals(2000, file.getPlayDuration());
        assertEquals(20, file.getFrameCount());
        // Frames and audio are written after the screen finishes, so this polls up to 30 s for the
        // last frame and the audio flag.
        waitFor(() -> BitmapFactory.decodeFile(clip(20).getPath()) != null && App.isAudioExtractFinish, 30);
        assertNotNull(BitmapFactory.decodeFile(clip(20).getPath()));
        assertFalse(clip(21).exists());
        // A WAV header alone is 44 bytes, so anything longer holds samples.
        assertTrue(new File(App.getInstance().getAudioFolder(), "audio.wav").length() > 44);
    }

    /**
     * 20 frames at 20 fps last 1 s; resampled to 15 fps that gives 15 frames and 1000 ms, with no
     * frame 16.
     */
    @Test
    public void aFrameSequenceIsResampledTo15PerSecond() throws Exception {
        EditMediaActivity activity = edit(MediaTests.sequence(1, "Ball", 20));

        send(activity, "Ball");

        MediaFile file = sent(activity);
        assertEquals(1000, file.getPlayDuration());
        assertEquals(15, file.getFrameCount());
        waitFor(() -> clip(15).exists(), 10);
        assertFalse(clip(16).exists());
    }

    @Test
    public void textDrawnInThePainterShowsOverThePicture() throws Exception {
        EditMediaActivity activity = edit(MediaTests.picture(0, "Card"));
        View circles = activity.findViewById(R.id.circle_view);
        // Snapshot of the overlay before any text is added, to compare against afterwards.
        Bitmap before = draw(circles);

        click(activity.findViewById(R.id.drawtext));
        // The painter is started for a result; the test builds it from that intent, strokes it,
        // confirms, and hands its result back by hand.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        PaintsActivity painter = Robolectric.buildActivity(PaintsActivity.class, started).setup().get();
        MediaTests.stroke(painter.findViewById(R.id.view_paint));
        click(painter.findViewById(R.id.title_action));
        shadowOf(activity).receiveResult(started, shadowOf(painter).getResultCode(), shadowOf(painter).getResultIntent());

        // The static paths list must hold one entry after the painter's result.
        assertEquals(1, EditMediaActivity.paths.size());
        assertFalse(before.sameAs(draw(circles)));
    }

    /**
     * The view must be laid out: createBitmap throws on a width or height of zero.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void sendRefusesAnEmptyTakenOrTooLongName() throws Exception {
        // "Taken" is the file name the fan reported in setUp.
        EditMediaActivity activity = edit(MediaTests.picture(0, "Card"));

        send(activity, "");
        assertEquals(App.getInstance().getString(R.string.device_playlist_toast_name_null), ShadowToast.getTextOfLatestToast());
        send(activity, "Taken");
        assertEquals(App.getInstance().getString(R.string.device_playlist_toast_name_repeat, "Taken"), ShadowToast.getTextOfLatestToast());
        // 41 bytes in UTF-8 (14 three-byte characters) against a limit of 40.
        send(activity, "一二三四五六七八九十一二三四");
        assertEquals(App.getInstance().getString(R.string.device_playlist_toast_name_too_long), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Thirteen three-byte characters make 39 bytes, within the limit of 40, so this send goes
        // through.
        send(activity, "一二三四五六七八九十一二三");
        sent(activity);
    }

    @Test
    public void sendRefusesAMediaPathWithSpaces() throws Exception {
        // The space is in the file's own path, not in the name typed.
        File video = MediaTests.clip(new File(temp.getRoot(), "my sea.mp4"), 1);
        EditMediaActivity activity = edit(new LocalResource("yun_8", "Sea", video.getPath(), 1, 1, video.getPath(), 0, 0, 0));

        send(activity, "Sea");

        assertEquals(App.getInstance().getString(R.string.edit_media_name_err), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aVideoSpanMustBeFrom1To600Seconds() throws Exception {
        // A 0.5 s clip is below the 1 s minimum, whatever span the bar holds.
        File shortClip = MediaTests.clip(temp.newFile("short.mp4"), 0.5);
        EditMediaActivity activity = edit(new LocalResource("yun_9", "Short", shortClip.getPath(), 1, 0, shortClip.getPath(), 0, 0, 0));
        send(activity, "Short");
        assertEquals(App.getInstance().getString(R.string.edit_video_media_indication_video_min_length), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A longer video starts as its first 600 s; a span over 600 s is refused.
        File longClip = MediaTests.ffmpeg("-f", "lavfi", "-i", "color=s=16x16:r=1:d=601", new File(temp.getRoot(), "long.mp4").getPath());
        activity = edit(new LocalResource("yun_10", "Long", longClip.getPath(), 1, 601, longClip.getPath(), 0, 0, 0));
        ((RangeBar) activity.findViewById(R.id.duration_editor)).setRangePinsByValue(0, 601);
        send(activity, "Long");
        assertEquals(App.getInstance().getString(R.string.edit_video_media_indication_video_max_length), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
