// Stand-in for one LED fan device (the real devices cannot be had here); see the class comment.
package standin.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for one LED fan device, for runs and tests on this machine (the real devices are
 * hardware). It serves the command link (TCP 50110) and the data link (TCP 50115) on its own
 * address, answers every command the app sends, keeps what the app sets and reports it back in
 * the parameters (0x12) and the file list (0x31), and stores the files sent to it. It decides
 * nothing for the app. Discovery and login (UDP) are answered by FanDeviceStandIn.
 */
public class FanDevice {
    public static final int COMMAND_PORT = 50110;
    public static final int DATA_PORT = 50115;

    /**
     * Geometry reported in 0x39 and 0x3B: 4 bars of 120 LEDs (the app reads LEDs per bar as a
     * signed byte), 896 rows a turn, 8 PWM bits.
     */
    private static final int BARS = 4;
    private static final int LEDS_PER_BAR = 120;
    private static final int ROWS = 896;
    private static final int PWM_BITS = 8;

    private final String ip;
    private final String mac;
    private final byte[] macBytes;

    private String name;
    private String password = "";
    private int passwordOn;
    private int deviceType = 1;
    private int contentType = 0;
    private int voiceDisable = 0;
    private int group;
    private int host;

    private int brightness = 5;
    private int angle = 360;
    private int power = 1;
    private int displayMode;
    private int workAuto;
    private int timeShutdown;
    private int timeBoot;
    private int shutdownHour;
    private int shutdownMinute;
    private int bootHour;
    private int bootMinute;
    private int gesture;
    private int otherControl;
    private int bleSwitch;
    private int volume;
    private int routerOn;
    private String routerSsid = "";
    private String routerPassword = "";
    private int coordX;
    private int coordY;
    private int coordLevel;
    private int[] clock;
    private int matchCode = -1;
    private int resetCode;

    private final List<StoredFile> files = new ArrayList<>();
    /**
     * 1-based position of the item playing, 0 when the list is empty.
     */
    private int playing;
    /**
     * 0 plays the list in order, 1 repeats the playing item.
     */
    private int playMode;
    private byte[] firmware;
    private int projectionFrames;
    private byte[] projectionImage;

    private boolean silent;
    private final List<java.io.Closeable> sockets = new ArrayList<>();
    private int commandLinks;
    private int listQueries;

    /**
     * The transfer the data link is used for: 0x30, 0x38, 0x15 or 0x37, 0 for none.
     */
    private int transfer;
    private byte[] transferFrame;
    private Link transferLink;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private byte[] transferRequest;
    private byte[] ftlvHeader;
    private boolean noAudio;

    /**
     * @param mac as the app shows it, "AA-BB-CC-DD-EE-FF"
     * @param ip  a loopback address such as 127.0.0.2, or this machine's address
     */
    public FanDevice(String name, String mac, String ip) {
        this.name = name;
        this.mac = mac;
        this.ip = ip;
        macBytes = new byte[6];
        String[] parts = mac.split("[-:]");
        for (int i = 0; i < 6; i++)
            macBytes[i] = (byte) Integer.parseInt(parts[i], 16);
    }

    public FanDevice group(int group) {
        this.group = group;
        return this;
    }

    public FanDevice host(boolean host) {
        this.host = host ? 1 : 0;
        return this;
    }

    /**
     * A login password (8 bytes) the app must send over UDP before it connects.
     */
    public FanDevice password(String password) {
        this.password = password;
        this.passwordOn = 1;
        return this;
    }

    /**
     * 0 (default): FTLV files; 1: bin (POV) files; 3: FTLV with transcoded JPEGs.
     */
    public FanDevice contentType(int contentType) {
        this.contentType = contentType;
        return this;
    }

    public FanDevice deviceType(int deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    /**
     * Puts a file on the playlist as if it had been sent, with the given timing slots (8 x 5
     * bytes, see StoredFile.getTiming), or null for none.
     */
    public synchronized StoredFile addFile(String name, int type, int frames, int frameDuration, byte[] timing) {
        StoredFile file = new StoredFile(name, type, "", frames, frameDuration, new byte[0]);
        if (timing != null)
            file.timing = timing;
        files.add(file);
        if (playing == 0)
            playing = 1;
        return file;
    }

    /**
     * Stops or resumes answering anything, as a device that hangs.
     */
    public synchronized void setSilent(boolean silent) {
        this.silent = silent;
    }

    synchronized boolean isSilent() {
        return silent;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized int getGroup() {
        return group;
    }

    public synchronized boolean isHost() {
        return host == 1;
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized boolean isPasswordOn() {
        return passwordOn == 1 && !password.isEmpty();
    }

    public synchronized int getBrightness() {
        return brightness;
    }

    public synchronized int getAngle() {
        return angle;
    }

    public synchronized boolean isPowerOn() {
        return power == 1;
    }

    public synchronized int getDisplayMode() {
        return displayMode;
    }

    /**
     * {work_auto, shutdown on, boot on, shutdown hour, minute, boot hour, minute}
     */
    public synchronized int[] getTimers() {
        return new int[]{workAuto, timeShutdown, timeBoot, shutdownHour, shutdownMinute, bootHour, bootMinute};
    }

    public synchronized int getGesture() {
        return gesture;
    }

    public synchronized int getOtherControl() {
        return otherControl;
    }

    public synchronized boolean isBleOn() {
        return bleSwitch == 1;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean isRouterOn() {
        return routerOn == 1;
    }

    public synchronized String getRouterSsid() {
        return routerSsid;
    }

    public synchronized String getRouterPassword() {
        return routerPassword;
    }

    /**
     * {x, y, level} of the last 0x50.
     */
    public synchronized int[] getCoordinates() {
        return new int[]{coordX, coordY, coordLevel};
    }

    /**
     * {year, month, day, weekday, hour, minute, second} as the app set it (0x21), or null.
     */
    public synchronized int[] getClock() {
        return clock;
    }

    /**
     * Last 0x22 (0 pairing, 1 cancelled), -1 before any.
     */
    public synchronized int getMatchCode() {
        return matchCode;
    }

    /**
     * Last 0x19 byte ('U' or 'X'), 0 before any.
     */
    public synchronized int getResetCode() {
        return resetCode;
    }

    /**
     * The playlist in play order.
     */
    public synchronized List<StoredFile> getFiles() {
        return new ArrayList<>(files);
    }

    public synchronized int getPlaying() {
        return playing;
    }

    public synchronized int getPlayMode() {
        return playMode;
    }

    /**
     * How many times the file list (0x31) was asked for.
     */
    public synchronized int getListQueries() {
        return listQueries;
    }

    /**
     * The firmware package received after 0x15, or null.
     */
    public synchronized byte[] getFirmware() {
        return firmware;
    }

    public synchronized int getProjectionFrames() {
        return projectionFrames;
    }

    public synchronized byte[] getProjectionImage() {
        return projectionImage;
    }

    synchronized boolean isConnected() {
        return commandLinks > 0;
    }

    /**
     * 0x01 payload: status, password flag, name[25], mac[6], type, protocol version, ip[4].
     */
    synchronized byte[] discoveryReply() throws IOException {
        ByteBuffer payload = ByteBuffer.allocate(39);
        payload.put((byte) (commandLinks > 0 ? 1 : 0)).put((byte) (isPasswordOn() ? 1 : 0));
        payload.put(Frames.text(name, 25)).put(macBytes).put((byte) deviceType).put((byte) 3);
        payload.put(InetAddress.getByName(ip).getAddress());
        return Frames.build(0x01, payload.array());
    }

    /**
     * 0x02 reply: 0 when the password, unmasked with the broadcast's check code, is right.
     */
    synchronized byte[] loginReply(byte[] frame, int checkCode) {
        byte[] key = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(checkCode).array();
        byte[] sent = new byte[8];
        for (int i = 0; i < 8 && 4 + i < frame.length - 2; i++)
            sent[i] = (byte) (frame[4 + i] ^ key[i % 4]);
        byte[] expected = Arrays.copyOf(password.getBytes(StandardCharsets.UTF_8), 8);
        return Frames.build(0x02, new byte[]{(byte) (Arrays.equals(sent, expected) ? 0 : 1)});
    }

    void start() throws IOException {
        InetAddress address = InetAddress.getByName(ip);
        for (int port : new int[]{COMMAND_PORT, DATA_PORT}) {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(address, port));
            synchronized (this) {
                sockets.add(server);
            }
            Thread thread = new Thread(() -> accept(server, port == COMMAND_PORT), "fan " + ip + ":" + port);
            thread.setDaemon(true);
            thread.start();
        }
    }

    void stop() {
        List<java.io.Closeable> all;
        synchronized (this) {
            all = new ArrayList<>(sockets);
            sockets.clear();
        }
        for (java.io.Closeable socket : all) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void accept(ServerSocket server, boolean command) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                synchronized (this) {
                    sockets.add(socket);
                }
                Link link = new Link(socket);
                Thread thread = new Thread(() -> {
                    if (command)
                        serveCommands(link);
                    else
                        serveData(link);
                }, "fan " + ip + (command ? " command" : " data"));
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * One frame in, at most one frame out, each reply in a single write.
     */
    private void serveCommands(Link link) {
        synchronized (this) {
            commandLinks++;
        }
        Frames.Reader reader = new Frames.Reader();
        byte[] buffer = new byte[4096];
        try {
            InputStream in = link.socket.getInputStream();
            int count;
            while ((count = in.read(buffer)) > 0) {
                reader.add(buffer, count);
                byte[] frame;
                while ((frame = reader.next()) != null) {
                    List<byte[]> replies = new ArrayList<>();
                    synchronized (this) {
                        if (silent)
                            continue;
                        int code = frame[1] & 0xFF;
                        if (code == 0x31) {
                            listQueries++;
                            replies = fileList();
                        } else
                            replies.add(command(code, Arrays.copyOfRange(frame, 4, frame.length - 2), frame, link));
                    }
                    for (byte[] reply : replies) {
                        if (reply != null)
                            link.send(reply);
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            synchronized (this) {
                commandLinks--;
            }
            link.close();
        }
    }

    private void serveData(Link link) {
        byte[] buffer = new byte[65536];
        try {
            InputStream in = link.socket.getInputStream();
            int count;
            while ((count = in.read(buffer)) > 0) {
                byte[] reply;
                Link to;
                synchronized (this) {
                    if (transfer == 0)
                        continue;
                    received.write(buffer, 0, count);
                    to = transferLink;
                    reply = transfer == 0x37 ? projection() : complete();
                }
                if (reply != null)
                    to.send(reply);
            }
        } catch (IOException ignored) {
        } finally {
            link.close();
        }
    }

    private byte[] command(int code, byte[] p, byte[] frame, Link link) {
        switch (code) {
            case 0x10:
                return reply(code, 0);
            case 0x11:
                return Frames.build(code, new byte[]{1, 0, (byte) deviceType, 3});
            case 0x12:
                return Frames.build(code, parameters());
            case 0x14:
                return reply(code, 0);
            case 0x05:
                passwordOn = p[0];
                password = Frames.text(p, 1, 9);
                return reply(code, 0);
            case 0x06:
                otherControl = p[0];
                return reply(code, 0);
            case 0x07:
                routerOn = p[0];
                routerSsid = Frames.text(p, 1, 33);
                routerPassword = Frames.text(p, 34, 65);
                return reply(code, 0);
            case 0x13:
                brightness = p[0];
                return reply(code, brightness);
            case 0x16:
                name = Frames.text(p, 0, 25);
                return reply(code, 0);
            case 0x17:
                power = p[0];
                return reply(code, power);
            case 0x18:
                angle = (p[0] & 0xFF) | p[1] << 8;
                return Frames.build(code, new byte[]{p[0], p[1]});
            case 0x19:
                resetCode = p[0];
                return reply(code, 0);
            case 0x20:
                workAuto = p[0];
                timeShutdown = p[1];
                timeBoot = p[2];
                shutdownHour = p[3];
                shutdownMinute = p[4];
                bootHour = p[5];
                bootMinute = p[6];
                return reply(code, 0);
            case 0x21:
                clock = new int[]{2000 + p[1], p[2], p[3], p[4], p[5], p[6], p[7]};
                return reply(code, 0);
            case 0x22:
                matchCode = p[0];
                return reply(code, p[0] == 0 ? 2 : 0);
            case 0x23:
                if (p[0] == 0 || p[0] == 1)
                    bleSwitch = p[0];
                else if (p[0] == 3)
                    volume = p[1] & 0x1F;
                return reply(code, 0);
            case 0x24:
                displayMode = p[0];
                return reply(code, 0);
            case 0x25:
                gesture = p[0];
                return reply(code, 0);
            case 0x50:
                coordX = (p[0] & 0xFF) | p[1] << 8;
                coordY = (p[2] & 0xFF) | p[3] << 8;
                coordLevel = p[4] & 0xFF;
                return reply(code, 0);
            case 0x51:
                group = p[0];
                host = p[1];
                return reply(code, 0);
            case 0x32:
                return reply(code, delete(p[0], p[1] & 0xFF));
            case 0x33:
                return reply(code, move(p[0] & 0xFF, p[1] & 0xFF));
            case 0x34:
                return reply(code, edit(p));
            case 0x35:
                if ((p[0] == 1 || p[0] == 2) && (p[1] & 0xFF) >= 1 && (p[1] & 0xFF) <= files.size()) {
                    playing = p[1] & 0xFF;
                    playMode = p[0] - 1;
                }
                return Frames.build(code, new byte[]{(byte) playMode, (byte) playing});
            case 0x39:
                return Frames.build(code, binParameters());
            case 0x3B:
                return Frames.build(code, transcoding());
            case 0x15:
            case 0x30:
            case 0x38:
                // The app repeats a request until it sees the answer: repeats are not answered.
                if (transfer == code && Arrays.equals(frame, transferFrame))
                    return null;
                transfer = code;
                transferFrame = frame;
                transferLink = link;
                transferRequest = code == 0x38 ? unmask(frame) : p;
                ftlvHeader = null;
                noAudio = false;
                received.reset();
                return reply(code, 0);
            case 0x36:
                if (transfer != 0x30)
                    return null;
                ftlvHeader = p;
                return complete();
            case 0x3A:
                noAudio = true;
                return transfer == 0x38 ? complete() : null;
            case 0x37:
                if (p[0] == 0) {
                    transfer = 0;
                    return null;
                }
                if (transfer == code)
                    return null;
                transfer = code;
                transferFrame = frame;
                transferLink = link;
                received.reset();
                return reply(code, 0);
            default:
                System.err.printf("fan stand-in: command 0x%02X not known%n", code);
                return null;
        }
    }

    /**
     * The file list as 0x31 packets [count, index, 180-byte records...], up to 5 records each;
     * an empty list is one packet [1, 0].
     */
    private List<byte[]> fileList() {
        List<byte[]> frames = new ArrayList<>();
        int packets = Math.max(1, (files.size() + 4) / 5);
        for (int i = 0; i < packets; i++) {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            payload.write(packets);
            payload.write(i);
            for (int j = i * 5; j < Math.min(files.size(), i * 5 + 5); j++) {
                byte[] record = files.get(j).record();
                payload.write(record, 0, record.length);
            }
            frames.add(Frames.build(0x31, payload.toByteArray()));
        }
        return frames;
    }

    private byte[] reply(int code, int value) {
        return Frames.build(code, new byte[]{(byte) value});
    }

    /**
     * The 324-byte 0x12 payload.
     */
    private byte[] parameters() {
        ByteBuffer b = ByteBuffer.allocate(324).order(ByteOrder.LITTLE_ENDIAN);
        int total = 64 << 20;
        int used = 0;
        for (StoredFile file : files)
            used += file.data.length;
        b.putInt(total).putInt(total - used);
        b.put(macBytes).put(Frames.text(name, 25)).put(Frames.text("F20 stand-in", 25));
        b.put((byte) power).put((byte) 24).put((byte) 1).put((byte) 1).put((byte) 20).put((byte) contentType);
        b.putShort((short) 672).putShort((short) 672).putShort((short) 672);
        // Function flags: bit 8 voice disabled, bit 9 gesture control supported.
        b.putShort((short) (voiceDisable << 8 | 1 << 9));
        b.put(new byte[10]);
        b.put(Frames.text(name, 25)).put(Frames.text("12345678", 25));
        b.put(Frames.text(routerSsid, 33)).put(Frames.text(routerPassword, 65)).put(Frames.text(password, 9));
        b.put((byte) routerOn).put((byte) 1).put((byte) passwordOn).put((byte) otherControl);
        b.put(new byte[15]);
        b.put((byte) timeShutdown).put((byte) timeBoot).put((byte) shutdownHour).put((byte) shutdownMinute);
        b.put((byte) bootHour).put((byte) bootMinute).put((byte) workAuto).put((byte) gesture);
        b.put((byte) (bleSwitch << 7 | volume));
        b.put(new byte[15]);
        b.putShort((short) angle).put((byte) brightness).put((byte) displayMode).put((byte) 0).put((byte) 0);
        b.put(new byte[18]);
        b.putShort((short) coordX).putShort((short) coordY).put((byte) coordLevel);
        b.put((byte) host).put((byte) group).put((byte) 0);
        return b.array();
    }

    /**
     * 0x39: led_num, subsection, lamps, rows, color, bit, orientation, per_bar, adjust[256],
     * brightness per LED in percent.
     */
    private byte[] binParameters() {
        int leds = BARS * LEDS_PER_BAR;
        ByteBuffer b = ByteBuffer.allocate(10 + 256 + leds).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) leds).put((byte) 1).put((byte) BARS).putShort((short) ROWS);
        b.put((byte) 3).put((byte) PWM_BITS).put((byte) 0).put((byte) LEDS_PER_BAR);
        for (int i = 0; i < 256; i++)
            b.put((byte) i);
        for (int i = 0; i < leds; i++)
            b.put((byte) 100);
        return b.array();
    }

    /**
     * 0x3B: ledNum, rows, direction, deliveryTimes, lightBarNum, quality, adjust[256], ratio per
     * LED in percent.
     */
    private byte[] transcoding() {
        int leds = BARS * LEDS_PER_BAR;
        ByteBuffer b = ByteBuffer.allocate(8 + 256 + leds).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) leds).putShort((short) ROWS);
        b.put((byte) 0).put((byte) 1).put((byte) BARS).put((byte) 50);
        for (int i = 0; i < 256; i++)
            b.put((byte) i);
        for (int i = 0; i < leds; i++)
            b.put((byte) 100);
        return b.array();
    }

    /**
     * Bytes of one bin frame: rows per bar x bits x 16-bit words per bit plane.
     */
    private static int binFrameSize() {
        int lines = 16 / BARS;
        return ROWS / BARS * PWM_BITS * ((LEDS_PER_BAR * 3 + lines - 1) / lines) * 2;
    }

    /**
     * The 0x38 payload is masked with the key byte that follows it.
     */
    private static byte[] unmask(byte[] frame) {
        byte[] p = Arrays.copyOfRange(frame, 4, frame.length - 2);
        for (int i = 0; i < 29; i++)
            p[i] ^= p[29];
        return p;
    }

    /**
     * Checks whether the data link has brought the whole transfer; if so stores it and returns
     * the final answer (255, or 2 for firmware).
     */
    private byte[] complete() {
        ByteBuffer request = ByteBuffer.wrap(transferRequest).order(ByteOrder.LITTLE_ENDIAN);
        if (transfer == 0x15) {
            int length = request.getInt(0);
            if (received.size() < length)
                return null;
            firmware = Arrays.copyOf(received.toByteArray(), length);
            transfer = 0;
            return reply(0x15, 2);
        }
        if (transfer == 0x30) {
            if (ftlvHeader == null)
                return null;
            ByteBuffer header = ByteBuffer.wrap(ftlvHeader).order(ByteOrder.LITTLE_ENDIAN);
            int fileLength = header.getInt(8);
            int headerLength = header.getInt(12);
            if (received.size() < fileLength - headerLength)
                return null;
            byte[] file = new byte[fileLength];
            System.arraycopy(ftlvHeader, 0, file, 0, ftlvHeader.length);
            System.arraycopy(received.toByteArray(), 0, file, headerLength, fileLength - headerLength);
            StoredFile stored = new StoredFile(Frames.text(transferRequest, 0, 101), transferRequest[101 + 1 + 9],
                    Frames.text(transferRequest, 102, 9), header.getInt(40), header.getInt(36), file);
            return store(stored, 0x30);
        }
        if (transfer == 0x38) {
            int frameDuration = request.getInt(20);
            int frames = request.getInt(24);
            long frameBytes = (long) frames * binFrameSize();
            // Audio follows when the device plays sound and the clip has more than one frame,
            // 44100 bytes a second, unless the app says there is none (0x3A).
            long audioBytes = voiceDisable == 0 && frames > 1 && !noAudio
                    ? 44100L * frames * (frameDuration / 1000) / 1000 : 0;
            if (received.size() < frameBytes + audioBytes)
                return null;
            byte[] data = Arrays.copyOf(received.toByteArray(), received.size());
            StoredFile stored = new StoredFile(Frames.text(transferRequest, 0, 20), frames > 1 ? 2 : 0,
                    "", frames, frameDuration, data);
            return store(stored, 0x38);
        }
        return null;
    }

    private byte[] store(StoredFile file, int code) {
        files.add(file);
        if (playing == 0)
            playing = 1;
        transfer = 0;
        return reply(code, 255);
    }

    /**
     * Projection packets on the data link: FA | length u24 LE | JPEG.
     */
    private byte[] projection() {
        byte[] bytes = received.toByteArray();
        int start = 0;
        while (bytes.length - start >= 4 && (bytes[start] & 0xFF) == 0xFA) {
            int length = (bytes[start + 1] & 0xFF) | (bytes[start + 2] & 0xFF) << 8 | (bytes[start + 3] & 0xFF) << 16;
            if (bytes.length - start < length + 4)
                break;
            projectionImage = Arrays.copyOfRange(bytes, start + 4, start + 4 + length);
            projectionFrames++;
            start += length + 4;
        }
        received.reset();
        received.write(bytes, start, bytes.length - start);
        return null;
    }

    private int delete(int all, int position) {
        if (all == 1) {
            files.clear();
        } else if (position >= 1 && position <= files.size()) {
            files.remove(position - 1);
        } else {
            return 1;
        }
        playing = Math.min(Math.max(playing, 1), files.size());
        return 0;
    }

    private int move(int from, int to) {
        if (from < 1 || from > files.size() || to < 1 || to > files.size())
            return 1;
        files.add(to - 1, files.remove(from - 1));
        return 0;
    }

    /**
     * 0x34: position, name[101], repeat count, show (0 show, 1 hide, 2 timing), 8 timing slots.
     */
    private int edit(byte[] p) {
        int position = p[0] & 0xFF;
        if (position < 1 || position > files.size())
            return 1;
        StoredFile file = files.get(position - 1);
        file.name = Frames.text(p, 1, 101);
        file.repeat = p[102] & 0xFF;
        file.show = p[103] & 0xFF;
        file.timing = Arrays.copyOfRange(p, 104, 144);
        return 0;
    }

    /**
     * One TCP connection; writes are whole frames.
     */
    private static final class Link {
        final Socket socket;

        Link(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(byte[] bytes) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (IOException ignored) {
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A file on the device's playlist.
     */
    public static final class StoredFile {
        private String name;
        private final int type;
        private final String id;
        private final int frames;
        private final int frameDuration;
        private final byte[] data;
        private int repeat = 1;
        private int show;
        private byte[] timing = new byte[40];

        StoredFile(String name, int type, String id, int frames, int frameDuration, byte[] data) {
            this.name = name;
            this.type = type;
            this.id = id;
            this.frames = frames;
            this.frameDuration = frameDuration;
            this.data = data;
        }

        public String getName() {
            return name;
        }

        /**
         * 0 image, 2 video.
         */
        public int getType() {
            return type;
        }

        public int getFrames() {
            return frames;
        }

        /**
         * Microseconds a frame.
         */
        public int getFrameDuration() {
            return frameDuration;
        }

        /**
         * The whole file as stored: for FTLV the header at 0, data from 512 and the index; for
         * bin the frames and audio as they came.
         */
        public byte[] getData() {
            return data;
        }

        public int getRepeat() {
            return repeat;
        }

        public int getShow() {
            return show;
        }

        /**
         * Sets the show state (0 show, 1 hide, 2 timing) as an edit (0x34) would.
         */
        public StoredFile show(int show) {
            this.show = show;
            return this;
        }

        /**
         * 8 slots of [flags (bit 0 on, bits 1-7 Monday-Sunday), start h, start m, end h, end m].
         */
        public byte[] getTiming() {
            return timing;
        }

        /**
         * The 180-byte 0x31 record; the time is the frame duration in ms.
         */
        byte[] record() {
            ByteBuffer b = ByteBuffer.allocate(180).order(ByteOrder.LITTLE_ENDIAN);
            b.put(Frames.text(name, 101)).put((byte) type).putShort((short) frames);
            b.putShort((short) (frameDuration / 1000)).put((byte) repeat).put((byte) show);
            b.put(Frames.text(id, 9)).put((byte) 0).put(timing);
            return b.array();
        }
    }
}
