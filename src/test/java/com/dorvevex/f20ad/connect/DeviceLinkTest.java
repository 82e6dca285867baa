/*
 * Runs UdpService, created through Robolectric, against a FanDeviceStandIn that answers for
 * FanDevice objects on loopback addresses. The tests check discovery, login, heartbeat loss, the
 * file list, clip sending and projection, plus two parsing checks on Receive and FTLV that need no
 * network. Each network test calls start, which launches the FanDeviceStandIn on a discovery
 * address and writes that address under UdpService.KEY_BROADCAST_ADDRESS before the service is
 * created. The service's MessageWrap events arrive through EventBus into a queue that await
 * filters by event name and device key. The test and the service share the static
 * UdpService.devices and loginDevices maps and the App flags.
 */
package com.dorvevex.f20ad.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.model.MediaFile;
import com.dorvevex.f20ad.protocol.DeviceFile;
import com.dorvevex.f20ad.protocol.Receive;
import com.dorvevex.f20ad.protocol.UdpDevice;
import com.dorvevex.f20ad.protocol.Week;
import com.dorvevex.f20ad.utilities.FTLV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.device.FanDevice;
import standin.device.FanDeviceStandIn;

/**
 * UdpService and Device against the fan-device stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    // Loopback addresses of this run's own, so that runs side by side do not meet.
    private static final String NET = "127." + (1 + new Random().nextInt(250)) + "." + (1 + new Random().nextInt(250)) + ".";
    /**
     * EventBus threads fill this queue and await drains it; await blocks with a timeout instead of
     * spinning. await drops events that do not match, so an event consumed while waiting for
     * another one cannot be awaited later.
     */
    private final BlockingQueue<MessageWrap<?>> events = new LinkedBlockingQueue<>();
    /**
     * Set only by start, so it stays null in the parsing tests; tearDown checks for that before
     * stopping.
     */
    private FanDeviceStandIn standIn;
    private ServiceController<UdpService> service;

    /**
     * Registration comes before any service exists, so no event from the service created later in
     * the test is missed.
     */
    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // EventBus.getDefault is shared by the whole process; without unregistering, this finished
        // instance would keep receiving events into its queue.
        EventBus.getDefault().unregister(this);
        // The service is destroyed before the FanDeviceStandIn stops, so the service is gone
        // before its device stops answering.
        if (service != null)
            service.destroy();
        if (standIn != null)
            standIn.stop();
    }

    @Subscribe
    public void onEvent(MessageWrap<?> message) {
        // With @Subscribe's default thread mode this runs on the posting thread, which is why the
        // queue must be thread-safe.
        events.add(message);
    }

    @Test
    public void discoveryConnectsTheDeviceUnderItsMac() throws Exception {
        // Discovery goes to NET+"11" while the fan answers from its own address NET+"12".
        FanDevice fan = start(NET + "11", new FanDevice("Fan One", "AA-00-00-05-00-12", NET + "12").group(3));

        await("deviceconnected", fan.getMac(), 10);

        // UdpService.devices is keyed by the MAC string the FanDevice was built with.
        Device device = UdpService.devices.get(fan.getMac());
        assertEquals("Fan One", device.deviceParameter.getDevice_name());
        assertEquals(3, device.deviceParameter.getGroup_num());
        // A second later the clock goes over: the device reads the year from 2000 and months 1-12.
        waitUntil(() -> fan.getClock() != null, 5);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR), fan.getClock()[0]);
        // Calendar.MONTH counts from 0, so the device's 1-12 month is MONTH + 1; for example,
        // March is 2 in Calendar and 3 on the device.
        assertEquals(now.get(Calendar.MONTH) + 1, fan.getClock()[1]);
    }

    @Test
    public void aPasswordDeviceIsConnectedOnlyAfterTheRightLogin() throws Exception {
        FanDevice fan = start(NET + "21", new FanDevice("Locked", "AA-00-00-05-00-22", NET + "22").password("12345678"));
        // The "checkudppassword" event carries the UdpDevice as its data; loginCheck takes that
        // device's address as a string.
        UdpDevice udpDevice = (UdpDevice) await("checkudppassword", fan.getMac(), 10).getData();

        // A wrong password only yields a "toasthint" event for this MAC and leaves the device out
        // of devices.
        UdpService.loginCheck(udpDevice.getAddress().toString(), "87654321");
        await("toasthint", fan.getMac(), 10);
        assertFalse(UdpService.devices.containsKey(fan.getMac()));

        UdpService.loginCheck(udpDevice.getAddress().toString(), "12345678");
        await("deviceconnected", fan.getMac(), 10);
        // A successful login also removes the device from loginDevices, so it is never listed in
        // both maps.
        assertFalse(UdpService.loginDevices.containsKey(fan.getMac()));
    }

    @Test
    public void aDeviceThatStopsAnsweringIsKilled() throws Exception {
        FanDevice fan = start(NET + "31", new FanDevice("Mute", "AA-00-00-05-00-32", NET + "32"));
        await("deviceconnected", fan.getMac(), 10);

        fan.setSilent(true);

        // The heartbeat window is 10 s; the first check after the last answer only clears the flag.
        await("devicedisconnect", fan.getMac(), 30);
        // A killed device stays in the map with its flag set; get returning it is part of the
        // check.
        assertTrue(UdpService.devices.get(fan.getMac()).getKilled());
    }

    @Test
    public void theFileListArrivesInDeviceFiles() throws Exception {
        FanDevice fan = new FanDevice("Listed", "AA-00-00-05-00-42", NET + "42");
        // Six files take two 0x31 packets; the second has a timing slot Monday and Wednesday 08:30-17:45.
        for (int i = 1; i <= 6; i++) {
            // Each file gets a 40-byte timing block; only file 2 gets a filled first slot, and the
            // others stay all zero.
            byte[] timing = new byte[40];
            if (i == 2)
                System.arraycopy(new byte[]{1 | 1 << 1 | 1 << 3, 8, 30, 17, 45}, 0, timing, 0, 5);
            // Per the later assertion, the 50000 given here arrives in the parsed DeviceFile as
            // getTime() 50.
            fan.addFile("File " + i, 2, 10, 50000, timing);
        }
        // The files are added before start, so the FanDevice already has them when the app first
        // asks.
        start(NET + "41", fan);
        await("deviceconnected", fan.getMac(), 10);

        Device device = UdpService.devices.get(fan.getMac());
        // The list fills after the connection, so the test polls for all six entries instead of
        // reading it at once.
        waitUntil(() -> device.files.size() == 6, 10);
        List<DeviceFile> files = device.files;
        assertEquals(6, files.size());
        assertEquals("File 6", files.get(5).getName());
        assertEquals(50, files.get(1).getTime());
        // In the timing byte 1 | 1<<1 | 1<<3 = 11, bit 0 shows as status 1, and bits 1 and 3 show
        // as MONDAY and WEDNESDAY.
        assertEquals(1, files.get(1).getPlayTiming()[0].getStatus());
        assertEquals(Arrays.asList(Week.MONDAY, Week.WEDNESDAY), files.get(1).getPlayTiming()[0].getWeeks());
        assertEquals(17, files.get(1).getPlayTiming()[0].getEndHour());
        // File 3's all-zero timing block parses with status 0.
        assertEquals(0, files.get(2).getPlayTiming()[0].getStatus());
    }

    @Test
    public void aSentClipEndsOnTheDevicesPlaylist() throws Exception {
        FanDevice fan = start(NET + "51", new FanDevice("Player", "AA-00-00-05-00-52", NET + "52"));
        await("deviceconnected", fan.getMac(), 10);
        Device device = UdpService.devices.get(fan.getMac());
        // Two frames: one longer than a 4096-byte send window, one shorter.
        File folder = new File(App.getInstance().getMediasFolder(), "clipimage/" + fan.getMac());
        byte[] frame1 = frame(5000, 1);
        byte[] frame2 = frame(301, 2);
        write(new File(folder, "1.bin"), frame1);
        write(new File(folder, "2.bin"), frame2);
        App.isAudioExtractFinish = true;

        device.readyToSend();
        // The MediaFile's last argument, 2, matches the two .bin frames; the device reports 2
        // frames for the stored file.
        device.sendFile(new MediaFile(2, "clipimage", "Clip", 2000, 2));

        // Send state 5 is the value this test waits for before reading the stored file.
        waitUntil(() -> device.getSendState() == 5, 15);
        FanDevice.StoredFile stored = fan.getFiles().get(0);
        assertEquals("Clip", stored.getName());
        assertEquals(2, stored.getFrames());
        byte[] data = stored.getData();
        assertEquals("FTLV", new String(data, 0, 4, "US-ASCII"));
        // The first frame starts at offset 512, after the "FTLV" header area.
        assertArrayEquals(frame1, Arrays.copyOfRange(data, 512, 512 + frame1.length));
        // The second frame starts after the first, padded to a multiple of 4.
        assertArrayEquals(frame2, Arrays.copyOfRange(data, 512 + 5000, 512 + 5000 + frame2.length));
        // Frame 1 is 5000 bytes, already a multiple of 4, so frame 2 starts at 5512; its 301 bytes
        // are padded to 304, which puts 0xA5 at 512 + 5000 + 304 = 5816.
        assertEquals((byte) 0xA5, data[512 + 5000 + 304]);
    }

    @Test
    public void projectionStopsWhenItsDataLinkBreaks() throws Exception {
        FanDevice fan = start(NET + "71", new FanDevice("Cast", "AA-00-00-05-00-72", NET + "72"));
        await("deviceconnected", fan.getMac(), 10);
        Device device = UdpService.devices.get(fan.getMac());
        device.projectionStart();
        // Projection must be running before the link is broken; otherwise the later checks would
        // pass trivially.
        waitUntil(device::getProjectionState, 10);

        ((SocketChannel) ReflectionHelpers.getField(device, "dataChannel")).close();
        // projectionData runs on its own thread, so a call that hangs shows up as a live thread
        // after join(5000) and does not block the test.
        Thread frame = new Thread(() -> device.projectionData(new byte[5000]));
        frame.start();
        frame.join(5000);

        assertFalse(frame.isAlive());
        assertFalse(device.getProjectionState());
    }

    @Test
    public void aTranscodingReplyTooShortForItsFixedFieldsIsRefused() {
        // Counts, direction, times, bars, quality and the 256 adjust bytes take 264 bytes.
        byte[] frame = new byte[6 + 263];
        frame[0] = 0x68;
        // Only these two leading bytes are set; the rest of the reply is zeros.
        frame[1] = 0x3B;

        // A refused reply comes back with an LED count of 0.
        assertEquals(0, Receive.AnalyticTranscoding(frame).getLedNum());
    }

    @Test
    public void aTranscodedFilesHeaderCarriesADeviceTypeAbove127InOneByte() {
        // The first argument, 200, is the value expected in the header's fourth byte.
        FTLV ftlv = new FTLV(200, 1, 20);
        ftlv.fileType = 3;

        byte[] header = ftlv.getHeaderData();

        assertEquals(46, header.length);
        // (byte) 200 is -56, the same bit pattern 0xC8, so the value above 127 still fills a
        // single byte; the header stays 46 bytes.
        assertArrayEquals(new byte[]{'F', 'T', 'L', (byte) 200}, Arrays.copyOf(header, 4));
    }

    private FanDevice start(String discoveryAddress, FanDevice fan) throws IOException {
        standIn = new FanDeviceStandIn(discoveryAddress);
        standIn.add(fan);
        standIn.start();
        // commit() writes synchronously, so the address is stored before the service is created on
        // the next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(UdpService.KEY_BROADCAST_ADDRESS, discoveryAddress).commit();
        // create() runs only onCreate; the controller is kept so tearDown can destroy the service.
        service = Robolectric.buildService(UdpService.class).create();
        return fan;
    }

    private MessageWrap<?> await(String event, String key, int seconds) throws InterruptedException {
        // The deadline is fixed once; each poll waits only for the time left, so a stream of
        // non-matching events cannot stretch the wait past the given seconds.
        long end = System.currentTimeMillis() + seconds * 1000L;
        MessageWrap<?> message;
        while ((message = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (event.equals(message.getEvent()) && key.equals(message.getKey()))
                return message;
        }
        // poll returns null only when the time runs out; the assertion then fails with the event
        // and key, and the return below is never reached.
        assertNotNull("no " + event + " for " + key, message);
        return null;
    }

    private static void waitUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked every 100 ms; the final assertion checks it once more, so a
        // condition that turns true at the deadline still passes.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    private static byte[] frame(int length, int seed) {
        byte[] bytes = new byte[length];
        // Bytes follow i*31 + seed cut to a byte, e.g. seed 1 gives 1, 32, 63, so the two frames
        // differ and a mix-up between them would be caught.
        for (int i = 0; i < length; i++)
            bytes[i] = (byte) (i * 31 + seed);
        return bytes;
    }

    private static void write(File file, byte[] bytes) throws IOException {
        // mkdirs creates clipimage/<mac> on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
