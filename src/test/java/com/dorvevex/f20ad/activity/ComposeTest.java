/*
 * Drives the design tab, the compose screen (MaterialEditActivity) and the painter
 * (PaintsActivity) under Robolectric. Intents and results pass between activities by hand: each
 * started intent is read off the starting activity's shadow and used to build the next activity,
 * and that activity's result is handed back with receiveResult. compose() opens the compose screen
 * on the Custom text template with one painted stroke, pick() chooses a library item through
 * CloudActivity, and save() names the work; saved() then waits for its LocalResource row. Library
 * content comes from MediaTests helpers, or from frames made with ffmpeg plus rows inserted into
 * the same DAO. Saved frames are checked as numbered n.bin files under the row's location.
 */
package com.dorvevex.f20ad.activity;

import static com.dorvevex.f20ad.MediaTests.click;
import static com.dorvevex.f20ad.MediaTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appyvet.materialrangebar.RangeBar;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.MediaTests;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.StandIns;
import com.dorvevex.f20ad.connect.RecordService;
import com.dorvevex.f20ad.model.LocalResource;
import com.dorvevex.f20ad.model.LocalResourceDao;
import com.dorvevex.f20ad.model.Template;
import com.dorvevex.f20ad.view.NumberPickerDialog;
import com.dorvevex.f20ad.view.PaintView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The design tab, the compose screen over the "Custom text" template, and the painter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private LocalResourceDao rows;

    /**
     * Runs before each test; rows is the App singleton's LocalResource DAO, the same store that
     * saved() finds the compose screen's saves in.
     */
    @Before
    public void setUp() {
        MediaTests.loadGraphics();
        rows = App.getInstance().getDaoSession().getLocalResourceDao();
    }

    /** The compose screen as the design tab opens it for "Custom text", with a stroke painted. */
    private MaterialEditActivity compose() throws Exception {
        // This template names PaintsActivity, and the compose screen starts an activity for a
        // result during setup, which the next lines take up as the painter.
        Template text = new Template("local_0", "自定义文字", "Custom text", "ic_drawtext", "", 0, 0, 1, "PaintsActivity", 0, "", 0);
        MaterialEditActivity compose = Robolectric.buildActivity(MaterialEditActivity.class,
                new Intent(App.getInstance(), MaterialEditActivity.class).putExtra(MaterialEditActivity.EXTRA_TEMPLATE, text)).setup().get();
        // getNextStartedActivityForResult removes the intent from the shadow's queue, so each call
        // sees the next start.
        Intent started = shadowOf(compose).getNextStartedActivityForResult().intent;
        PaintsActivity painter = Robolectric.buildActivity(PaintsActivity.class, started).setup().get();
        // One stroke is needed: a painter with nothing drawn confirms with RESULT_CANCELED, as the
        // painter test shows.
        MediaTests.stroke(painter.findViewById(R.id.view_paint));
        click(painter.findViewById(R.id.title_action));
        // Delivers the painter's result intent to the compose screen as though the painter had
        // finished.
        shadowOf(compose).receiveResult(started, Activity.RESULT_OK, shadowOf(painter).getResultIntent());
        return compose;
    }

    /** Chooses the library's item at index through the picker. */
    private static void pick(MaterialEditActivity compose, int index) throws Exception {
        // Opens the source dialog and chooses its cloud option, which starts CloudActivity for a
        // result.
        click(compose.findViewById(R.id.material_selector));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.click_cloud));
        Intent started = shadowOf(compose).getNextStartedActivityForResult().intent;
        CloudActivity picker = Robolectric.buildActivity(CloudActivity.class, started).setup().get();
        RecyclerView list = picker.findViewById(R.id.media_list);
        // getChildAt counts only attached rows, so the wait needs index + 1 of them; for example,
        // index 1 needs 2 rows.
        waitFor(() -> list.getChildCount() > index, 5);
        list.getChildAt(index).performClick();
        shadowOf(compose).receiveResult(started, Activity.RESULT_OK, MediaTests.parceled(shadowOf(picker).getResultIntent()));
    }

    /**
     * Opens the name dialog from the title action, types the name and confirms. The dialog is
     * returned so a caller can check whether it stayed open after a rejected name.
     */
    private static MaterialDialog save(MaterialEditActivity compose, String name) {
        click(compose.findViewById(R.id.title_action));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    /**
     * Waits for exactly one row with the name before unique(), so a duplicate name makes the wait
     * fail instead of unique() throwing.
     */
    private LocalResource saved(String name) throws Exception {
        waitFor(() -> rows.queryBuilder().where(LocalResourceDao.Properties.Name.eq(name)).count() == 1, 10);
        return rows.queryBuilder().where(LocalResourceDao.Properties.Name.eq(name)).unique();
    }

    /**
     * Frames are numbered from 1: frame 20 of an item is 20.bin in its location folder.
     */
    private static File frame(LocalResource item, int n) {
        return new File(item.getLocation_url(), n + ".bin");
    }

    @Test
    public void theDesignTabListsTheBuiltInTemplatesAndOpensTheirEditor() throws Exception {
        StandIns standIns = new StandIns();
        standIns.server(temp.getRoot());
        standIns.bindable(RecordService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.design));
        RecyclerView grid = main.findViewById(R.id.template_view);
        // Seven built-in templates, two rows of them on this small screen.
        waitFor(() -> grid.getAdapter().getItemCount() == 7 && grid.getChildCount() == 6, 10);

        // Child 1 is the second template in the grid, which must be Text Ball.
        View ball = grid.getChildAt(1);
        assertEquals("Text Ball", ((TextView) ball.findViewById(R.id.text_name)).getText().toString());
        // Waits for the preview image to load before tapping the card.
        waitFor(() -> ((ImageView) ball.findViewById(R.id.image_preview)).getDrawable() != null, 10);
        ball.performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        MaterialEditActivity compose = Robolectric.buildActivity(MaterialEditActivity.class, MediaTests.parceled(editor)).setup().get();

        // For this template, the compose screen starts WebViewActivity for a result and carries
        // the template, with its html/textball directory, in the extra.
        Intent web = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("html/textball", ((Template) web.getParcelableExtra(MaterialEditActivity.EXTRA_TEMPLATE)).getDirectory());
        standIns.stop();
    }

    @Test
    public void thePainterWritesAlongStrokesUndoesClearsAndSavesThePicture() throws Exception {
        PaintsActivity empty = Robolectric.setupActivity(PaintsActivity.class);
        click(empty.findViewById(R.id.title_action));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

        PaintsActivity painter = Robolectric.setupActivity(PaintsActivity.class);
        PaintView canvas = painter.findViewById(R.id.view_paint);
        // Two strokes fill the undo list with 2 entries; one undo leaves 1 and enables redo, and
        // clearing empties the list.
        MediaTests.stroke(canvas);
        MediaTests.stroke(canvas);
        assertTrue(canvas.isCanUndo());
        assertFalse(canvas.isCanRedo());
        click(painter.findViewById(R.id.click_backout));
        assertEquals(1, canvas.getUndoList().size());
        assertTrue(canvas.isCanRedo());
        click(painter.findViewById(R.id.click_clear));
        assertEquals(0, canvas.getUndoList().size());

        MediaTests.stroke(canvas);
        click(painter.findViewById(R.id.title_action));

        // The single stroke is saved as one frame, tempimage/1.bin in the medias folder.
        assertTrue(painter.isFinishing());
        assertEquals(1, shadowOf(painter).getResultIntent().getIntExtra("frames", 0));
        Bitmap picture = BitmapFactory.decodeFile(new File(App.getInstance().getMediasFolder(), "tempimage/1.bin").getPath());
        // The saved picture is compared with a blank bitmap of the canvas size, so an empty save
        // would fail here.
        assertFalse(picture.sameAs(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aTextSizePickedBeforeTheDialogIsMadeAgainIsTheOneTaken() throws Exception {
        PaintsActivity painter = Robolectric.setupActivity(PaintsActivity.class);
        click(painter.findViewById(R.id.click_size));
        NumberPickerDialog first = (NumberPickerDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = first.findViewById(R.id.numberPicker);
        // Moving two steps from the default makes the restored value differ from the value a new
        // dialog opens with.
        int picked = picker.getValue() + 2;
        picker.setValue(picked);
        // The state is taken before dismiss, as an activity would save it before being rebuilt.
        Bundle state = first.onSaveInstanceState();
        first.dismiss();

        // Made again from its saved state, as after a rotation, then confirmed as it stands.
        click(painter.findViewById(R.id.click_size));
        NumberPickerDialog again = (NumberPickerDialog) ShadowDialog.getLatestDialog();
        // Restoring into the new dialog replaces the value it opened with, so confirming must take
        // the picked value.
        again.onRestoreInstanceState(state);
        click(again.getButton(DialogInterface.BUTTON_POSITIVE));

        // The expected label is paints_click_size followed by the displayed value at index picked,
        // in parentheses.
        assertEquals(String.format("%s(%s)", painter.getString(R.string.paints_click_size), picker.getDisplayedValues()[picked]),
                ((TextView) painter.findViewById(R.id.click_size)).getText().toString());
    }

    @Test
    public void aSecondSequencePickedWhileTheFirstPlaysTakesItsPlace() throws Exception {
        for (String colour : new String[]{"red", "blue"}) {
            File folder = new File(App.getInstance().getMediasFolder(), "localresource/local_" + colour);
            // Each sequence lasts 2 s at 20 fps, so ffmpeg writes 40 JPEG frames, numbered from 1
            // by the %d pattern.
            MediaTests.ffmpeg("-f", "lavfi", "-i", "color=c=" + colour + ":s=64x64:r=20:d=2", "-f", "image2", "-c:v", "mjpeg",
                    new File(folder, "%d.bin").getPath());
            rows.insert(new LocalResource("local_" + colour, colour, folder + "/1.bin", 2, 2, folder.getPath(), 20, 40, 0));
        }
        MaterialEditActivity compose = compose();
        ImageView player = compose.findViewById(R.id.view_image_play);
        // The first item must play red and the second blue.
        pick(compose, 0);
        waitFor(() -> middle(player) == Color.RED, 5);

        pick(compose, 1);
        waitFor(() -> middle(player) == Color.BLUE, 5);
        // Ten rounds of 60 ms is 600 ms, 12 frame times at 20 fps, during which no red frame from
        // the first sequence may appear.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Color.BLUE, middle(player));
        }
    }

    /** The colour in the middle of the frame shown, to the nearest of red and blue. */
    private static int middle(ImageView view) {
        // The player's drawable must be a BitmapDrawable; any other drawable fails the cast.
        Bitmap frame = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int pixel = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        // Comparing the red and blue channels lets JPEG-shifted colours still map to a pure
        // colour; a tie counts as blue.
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }

    @Test
    public void aLibraryPictureUnderThePaintedTextIsSavedUnderAName() throws Exception {
        MediaTests.picture(5, "Card");
        MaterialEditActivity compose = compose();
        pick(compose, 0);

        // The name takes 1 to 20 bytes: seven three-byte characters are too long.
        MaterialDialog dialog = save(compose, "一二三四五六七");
        // The first name is 7 × 3 = 21 bytes, so it is refused with a toast and the dialog stays
        // open.
        assertEquals(App.getInstance().getString(R.string.device_playlist_toast_name_too_long), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // This name is 6 × 3 + 2 = 20 bytes, exactly the limit, so it is accepted.
        save(compose, "一二三四五六ab");

        LocalResource item = saved("一二三四五六ab");
        assertEquals("local_0", item.getFileId());
        // The item is stored under localresource/local_0 in the medias folder as type 0 with a
        // single frame.
        assertEquals(new File(App.getInstance().getMediasFolder(), "localresource/local_0").getPath(), item.getLocation_url());
        assertEquals(0, item.getType());
        assertEquals(1, item.getFrames());
        assertNotNull(BitmapFactory.decodeFile(frame(item, 1).getPath()));
    }

    @Test
    public void aTrimmedLibraryVideoIsSavedFrameByFrame() throws Exception {
        MediaTests.cloudVideo(7, "Sea", 2);
        MaterialEditActivity compose = compose();
        pick(compose, 0);
        ((RangeBar) compose.findViewById(R.id.duration_editor)).setRangePinsByValue(0, 1);

        save(compose, "Wave");

        LocalResource item = saved("Wave");
        // A one-second range is saved as 20 frames, so 20.bin exists and 21.bin does not.
        assertEquals(2, item.getType());
        assertEquals(1, item.getDuration());
        assertEquals(20, item.getFrames());
        // The frame files are read only after the success toast, not as soon as the row exists.
        waitFor(() -> App.getInstance().getString(R.string.all_success_save).equals(ShadowToast.getTextOfLatestToast()), 30);
        assertNotNull(BitmapFactory.decodeFile(frame(item, 20).getPath()));
        assertFalse(frame(item, 21).exists());
    }

    @Test
    public void aTrimmedSequenceIsSavedFromItsNewStart() throws Exception {
        // One red second, then one blue second.
        File folder = new File(App.getInstance().getMediasFolder(), "localresource/local_5");
        // The filter graph joins 20 red frames and 20 blue frames into one 40-frame sequence.
        MediaTests.ffmpeg("-f", "lavfi", "-i", "color=c=red:s=64x64:r=20:d=1[a];color=c=blue:s=64x64:r=20:d=1[b];[a][b]concat[out0]",
                "-f", "image2", "-c:v", "mjpeg", new File(folder, "%d.bin").getPath());
        rows.insert(new LocalResource("local_5", "Flag", folder + "/1.bin", 2, 2, folder.getPath(), 20, 40, 0));
        MaterialEditActivity compose = compose();
        pick(compose, 0);
        ((RangeBar) compose.findViewById(R.id.duration_editor)).setRangePinsByValue(1, 2);

        save(compose, "Blue");

        LocalResource item = saved("Blue");
        // Keeping the range from 1 to 2 leaves the blue second: 20 frames, renumbered so that the
        // first of them is 1.bin.
        assertEquals(20, item.getFrames());
        Bitmap first = BitmapFactory.decodeFile(frame(item, 1).getPath());
        int middle = first.getPixel(first.getWidth() / 2, first.getHeight() / 2);
        // Loose limits allow for JPEG colour error while still ruling out red.
        assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 50);
    }
}
