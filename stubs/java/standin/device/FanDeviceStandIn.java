// Stand-in for a network of LED fan devices (the real devices cannot be had here); see the class comment.
package standin.device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a network of LED fan devices, for runs and tests on this machine: answers the app's
 * UDP discovery (0x00 → one 0x01 per device, each with the device's own IP) and login (0x02) on
 * UDP_PORT, and starts each FanDevice's TCP links.
 *
 * <pre>
 * FanDeviceStandIn standIn = new FanDeviceStandIn("127.0.0.1");
 * FanDevice fan = standIn.add(new FanDevice("Fan 1", "AA-BB-CC-DD-EE-01", "127.0.0.2").group(1).host(true));
 * standIn.start();
 * ...
 * standIn.stop();
 * </pre>
 * The app sends discovery to its udp_broadcast_address setting: set it to the discovery address
 * given here.
 */
public class FanDeviceStandIn {
    /**
     * The app's discovery port (UdpService.UDP_PORT).
     */
    public static final int UDP_PORT = 50100;

    private final String discoveryAddress;
    private final List<FanDevice> devices = new ArrayList<>();
    private final List<DatagramSocket> sockets = new ArrayList<>();
    /**
     * Check code of each app's last broadcast: it masks that app's login password.
     */
    private final Map<SocketAddress, Integer> checkCodes = new HashMap<>();

    /**
     * @param discoveryAddress where discovery arrives: 127.0.0.1 (or another loopback address) in
     *                         tests, 0.0.0.0 for broadcasts on a real network
     */
    public FanDeviceStandIn(String discoveryAddress) {
        this.discoveryAddress = discoveryAddress;
    }

    public FanDevice add(FanDevice device) {
        devices.add(device);
        return device;
    }

    public List<FanDevice> getDevices() {
        return devices;
    }

    /**
     * Binds UDP on the discovery address and on each device's address (for its login), and the
     * devices' TCP ports.
     */
    public void start() throws IOException {
        List<String> addresses = new ArrayList<>();
        addresses.add(discoveryAddress);
        for (FanDevice device : devices) {
            if (!addresses.contains(device.getIp()))
                addresses.add(device.getIp());
            device.start();
        }
        for (String address : addresses) {
            DatagramSocket socket = new DatagramSocket(null);
            // Broadcasts need the wildcard address, which shares the port with the devices' own.
            socket.setReuseAddress(InetAddress.getByName(discoveryAddress).isAnyLocalAddress());
            socket.bind(new InetSocketAddress(InetAddress.getByName(address), UDP_PORT));
            synchronized (sockets) {
                sockets.add(socket);
            }
            boolean all = address.equals(discoveryAddress);
            Thread thread = new Thread(() -> serve(socket, address, all), "fan stand-in udp " + address);
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void stop() {
        synchronized (sockets) {
            for (DatagramSocket socket : sockets)
                socket.close();
            sockets.clear();
        }
        for (FanDevice device : devices)
            device.stop();
    }

    /**
     * Discovery on the discovery address is answered for every device, elsewhere for the devices
     * on that address; login only by the devices on the address it was sent to.
     */
    private void serve(DatagramSocket socket, String address, boolean all) {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                byte[] frame = Arrays.copyOf(packet.getData(), packet.getLength());
                if (frame.length < 6 || frame[0] != 0x68
                        || Frames.crc(frame, frame.length - 2) != ((frame[frame.length - 2] & 0xFF) | (frame[frame.length - 1] & 0xFF) << 8))
                    continue;
                for (FanDevice device : devices) {
                    if (device.isSilent() || !(all && frame[1] == 0x00 || device.getIp().equals(address)))
                        continue;
                    byte[] reply;
                    if (frame[1] == 0x00 && frame.length >= 10) {
                        synchronized (checkCodes) {
                            checkCodes.put(packet.getSocketAddress(),
                                    ByteBuffer.wrap(frame, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
                        }
                        reply = device.discoveryReply();
                    } else if (frame[1] == 0x02) {
                        Integer checkCode;
                        synchronized (checkCodes) {
                            checkCode = checkCodes.get(packet.getSocketAddress());
                        }
                        reply = device.loginReply(frame, checkCode == null ? 0 : checkCode);
                    } else {
                        continue;
                    }
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!socket.isClosed())
                    System.err.println("fan stand-in: " + e.getMessage());
            }
        }
    }

    /**
     * Command line: [--discovery ADDRESS] --device name=Fan 1,mac=AA-BB-CC-DD-EE-01,ip=127.0.0.2
     * [,group=1][,host=1][,password=12345678][,content=0] ... Runs until stopped.
     */
    public static void main(String[] args) throws Exception {
        FanDeviceStandIn standIn = new FanDeviceStandIn(
                args.length > 1 && args[0].equals("--discovery") ? args[1] : "127.0.0.1");
        for (int i = 0; i < args.length; i++) {
            if (!args[i].equals("--device") || i + 1 >= args.length)
                continue;
            Map<String, String> values = new HashMap<>();
            for (String pair : args[++i].split(",")) {
                String[] keyValue = pair.split("=", 2);
                values.put(keyValue[0].trim(), keyValue.length > 1 ? keyValue[1].trim() : "");
            }
            FanDevice device = new FanDevice(values.get("name"), values.get("mac"), values.get("ip"));
            if (values.containsKey("group"))
                device.group(Integer.parseInt(values.get("group")));
            if (values.containsKey("host"))
                device.host(values.get("host").equals("1"));
            if (values.containsKey("password"))
                device.password(values.get("password"));
            if (values.containsKey("content"))
                device.contentType(Integer.parseInt(values.get("content")));
            standIn.add(device);
        }
        if (standIn.getDevices().isEmpty()) {
            System.err.println("usage: FanDeviceStandIn [--discovery ADDRESS] --device name=N,mac=AA-BB-CC-DD-EE-FF,ip=127.0.0.2"
                    + "[,group=G][,host=1][,password=P][,content=C] ...");
            System.exit(2);
        }
        standIn.start();
        for (FanDevice device : standIn.getDevices())
            System.out.printf("fan %s (%s) on %s, discovery on %s:%d%n", device.getName(), device.getMac(),
                    device.getIp(), standIn.discoveryAddress, UDP_PORT);
        Thread.currentThread().join();
    }
}
