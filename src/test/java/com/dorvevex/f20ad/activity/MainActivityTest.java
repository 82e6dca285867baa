package com.dorvevex.f20ad.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.StandIns;
import com.dorvevex.f20ad.connect.RecordService;
import com.dorvevex.f20ad.connect.UdpService;
import com.dorvevex.f20ad.fragment.DesignFragment;
import com.dorvevex.f20ad.fragment.DeviceManagerFragment;
import com.dorvevex.f20ad.fragment.MediasFragment;
import com.dorvevex.f20ad.fragment.ProjectonFragment;
import com.dorvevex.f20ad.fragment.ShareFragment;
import com.dorvevex.f20ad.model.PackageLocal;
import com.dorvevex.f20ad.model.PackageLocalDao;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.device.FanDevice;
import standin.server.VendorServer;

/**
 * MainActivity as the launcher starts it, against the vendor-server and fan-device stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final StandIns standIns = new StandIns();
    private VendorServer server;
    /**
     * Every controller start() built, kept so tearDown can destroy each one even when a test
     * fails.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = standIns.server(folder.getRoot());
        // Lets RecordService be bound, which the activity does on start-up.
        standIns.bindable(RecordService.class);
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : started)
            controller.pause().stop().destroy();
        standIns.stop();
    }

    @Test
    public void eachTabShowsItsFragment() throws Exception {
        MainActivity activity = start();
        // Parallel arrays: tab i must show fragments[i], found by the tag String.valueOf(tab id).
        int[] tabs = {R.id.projection, R.id.design, R.id.medias, R.id.devices, R.id.camera};
        Class<?>[] fragments = {ProjectonFragment.class, DesignFragment.class, MediasFragment.class,
                DeviceManagerFragment.class, ShareFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // A condition that never holds with a zero limit only lets the click's queued work run
            // before the fragment is looked up.
            standIns.runUntil(() -> false, 0);
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(tabs[i]));
            assertEquals(fragments[i], fragment.getClass());
            assertTrue(fragment.isVisible());
            // Tabs opened earlier must stay in the manager, hidden rather than removed.
            for (int j = 0; j < i; j++)
                assertTrue(activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(tabs[j])).isHidden());
        }
    }

    @Test
    public void theDevicesTabCountsAConnectedDevice() throws Exception {
        // Devices left connected by other test classes in this sandbox.
        UdpService.devices.clear();
        standIns.fans("127.0.6.1", new FanDevice("Fan", "AA-00-00-06-00-02", "127.0.6.2"));
        MainActivity activity = start();
        TextView devices = activity.findViewById(R.id.devices);
        // Before any device connects, the label shows no count.
        assertEquals(activity.getString(R.string.all_devices), devices.getText().toString());

        // Waits up to 15 for the label to read the count of 1 once the device connects.
        assertTrue(standIns.runUntil(() -> devices.getText().toString().equals(activity.getString(R.string.all_devices_with_count, 1)), 15));
    }

    @Test
    public void helpOpensPdfActivityOverTheDocumentUpdateHelpDownloaded() throws Exception {
        // The stub PDF is offered under help/ with version 3 in its name.
        File pdf = copy(new File("stubs/java/standin/server/files/help/com.dorvevex.f20ad-1.pdf"), "help/com.dorvevex.f20ad-3.pdf");
        MainActivity activity = start();
        // The download is finished once the stored document_version reaches 3.
        assertTrue(standIns.runUntil(() -> App.getInstance().getSharedPreferences("com.dorvevex.f20ad", 0).getInt("document_version", 0) == 3, 10));
        // PdfActivity shows this file; Robolectric has no PdfRenderer to draw it.
        File help = new File(App.getInstance().getPackageDir(), "help.pdf");
        // The stored help.pdf must match the offered file byte for byte.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(help.toPath()));

        activity.findViewById(R.id.help).performClick();
        assertEquals(PdfActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateFirmwareReplacesAnOlderPackage() throws Exception {
        PackageLocalDao dao = App.getInstance().getDaoSession().getPackageLocalDao();
        // Row id 1 is stored first, so the offered 1-5.pov must replace it rather than add a new
        // row.
        PackageLocal old = new PackageLocal(1, "1.pov", "", 1, 4, "old", "");
        old.setId(1L);
        dao.insert(old);
        File offered = write("firmware/1-5.pov", new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        start();

        // load can return null while the update runs, so it is checked before getVersion.
        assertTrue(standIns.runUntil(() -> dao.load(1L) != null && dao.load(1L).getVersion() == 5, 10));
        File stored = new File(App.getInstance().getPackageDir(), "1.pov");
        // The row's path is moved to the copy in the package folder.
        assertEquals(stored.getAbsolutePath(), dao.load(1L).getPath());
        assertArrayEquals(Files.readAllBytes(offered.toPath()), Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void updateApplicationOffersOnlyANewerVersion() throws Exception {
        // First start is offered 2037 and must show no dialog; the second, offered 2038, must.
        write("app/com.dorvevex.f20ad-2037.apk", new byte[]{1});
        start();
        assertTrue(standIns.runUntil(() -> server.getAnswered().contains("/api/app/obtainapplication"), 10));
        // Waits another half second after the answer, so a dialog shown late would still be
        // caught.
        standIns.runUntil(() -> false, 0.5);
        assertNull(ShadowDialog.getLatestDialog());

        write("app/com.dorvevex.f20ad-2038.apk", new byte[]{2});
        MainActivity activity = start();
        assertTrue(standIns.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(R.string.app_update_title), dialog.getTitleView().getText().toString());

        // Update: the download goes to the installer through the FileProvider.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // peek leaves the intent in place for getNextStartedActivity on the next line.
        assertTrue(standIns.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.dorvevex.f20ad.fileprovider/external_files/package/app.apk", install.getData().toString());
        // The installed file holds {2}, the 2038 download, not the earlier 2037 one.
        assertArrayEquals(new byte[]{2}, Files.readAllBytes(new File(App.getInstance().getPackageDir(), "app.apk").toPath()));
    }

    /**
     * setup() runs create, start and resume, as launching the activity would.
     */
    private MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        started.add(controller);
        return controller.setup().get();
    }

    /**
     * Creates missing parent folders, so names such as "firmware/1-5.pov" work.
     */
    private File write(String name, byte[] bytes) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Copies a file into the server folder under the given relative name.
     */
    private File copy(File from, String name) throws Exception {
        return write(name, Files.readAllBytes(from.toPath()));
    }
}
