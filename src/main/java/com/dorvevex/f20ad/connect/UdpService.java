package com.dorvevex.f20ad.connect;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.protocol.ProtocolCommand;
import com.dorvevex.f20ad.protocol.Receive;
import com.dorvevex.f20ad.protocol.Send;
import com.dorvevex.f20ad.protocol.UdpDevice;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Finds the devices: broadcasts 0x00 on the discovery port every few seconds, connects each device
 * that answers (0x01) over TCP, or first asks for its password (0x02) when it has one. A device
 * whose link was killed is connected again when it answers again.
 */
public class UdpService extends Service {
    /**
     * UDP port the devices answer discovery and login on.
     */
    public static final int UDP_PORT = 50100;
    /**
     * Setting with the address discovery goes to.
     */
    public static final String KEY_BROADCAST_ADDRESS = "udp_broadcast_address";
    private static final String DEFAULT_BROADCAST_ADDRESS = "255.255.255.255";
    private static final int BROADCAST_PERIOD = 3;

    /**
     * Devices by MAC ("AA-BB-CC-DD-EE-FF"). A killed device stays here until it is connected again.
     */
    public static HashMap<String, Device> devices = new HashMap<>();
    /**
     * Devices waiting for their login password, by MAC.
     */
    public static Map<String, UdpDevice> loginDevices = new ConcurrentHashMap<>();
    private static final Set<String> connecting = Collections.synchronizedSet(new HashSet<>());
    private static DatagramSocket socket;
    /**
     * Check code of the broadcast; the login password is masked with it.
     */
    private static int checkCode;
    private CompositeDisposable mDisposables;

    @Override
    public void onCreate() {
        super.onCreate();
        mDisposables = new CompositeDisposable();
        checkCode = new Random().nextInt();
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
        } catch (IOException e) {
            Timber.e("onCreate: %s", e.getMessage());
            return;
        }
        listen(socket);
        mDisposables.add(Observable.interval(0, BROADCAST_PERIOD, TimeUnit.SECONDS, Schedulers.io())
                .subscribe(aLong -> broadcast(), throwable -> Timber.e("broadcast: %s", throwable.getMessage())));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDisposables.dispose();
        if (socket != null)
            socket.close();
    }

    /**
     * Sends the login password to a device waiting in loginDevices; the reply connects it.
     *
     * @param address the device's IP, as UdpDevice.getAddress() gives it
     */
    public static void loginCheck(String address, String password) {
        Observable.fromCallable(() -> {
            send(Send.UdpCheck(password, checkCode), InetAddress.getByName(address));
            return true;
        }).subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                }, throwable -> Timber.e("loginCheck: %s", throwable.getMessage()));
    }

    private void broadcast() {
        String address = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(KEY_BROADCAST_ADDRESS, DEFAULT_BROADCAST_ADDRESS);
        try {
            send(Send.UdpBroadcast(checkCode), InetAddress.getByName(address));
        } catch (IOException e) {
            // No network yet: the next round tries again.
            Timber.e("broadcast: %s", e.getMessage());
        }
    }

    private static void send(byte[] command, InetAddress address) throws IOException {
        socket.send(new DatagramPacket(command, command.length, address, UDP_PORT));
    }

    /**
     * Reads discovery (0x01) and login (0x02) replies until the socket is closed.
     */
    private void listen(DatagramSocket socket) {
        mDisposables.add(Observable.fromCallable(() -> {
            byte[] buffer = new byte[1024];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    Timber.d("listen: %s", e.getMessage());
                    continue;
                }
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                if (data.length < 6 || data[0] != ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER)
                    continue;
                if (data[1] == ProtocolCommand.DMZ_F20AD_UDP_CONNECT) {
                    onDeviceFound(Receive.UdpConnect(data));
                } else if (data[1] == ProtocolCommand.DMZ_F20AD_UDP_PASSWORDCHECK) {
                    onLoginReply(packet.getAddress().getHostAddress(), Receive.UdpCheck(data));
                }
            }
            return true;
        }).subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                }, throwable -> Timber.e("listen: %s", throwable.getMessage())));
    }

    private void onDeviceFound(UdpDevice udpDevice) {
        if (udpDevice == null)
            return;
        String mac = udpDevice.getMac();
        Device device = devices.get(mac);
        if (device != null && !device.getKilled())
            return;
        if (udpDevice.getIsPassword() != 0) {
            if (!loginDevices.containsKey(mac)) {
                loginDevices.put(mac, udpDevice);
                postMessage("checkudppassword", mac, udpDevice);
            }
            return;
        }
        connect(udpDevice);
    }

    private void onLoginReply(String address, boolean success) {
        for (UdpDevice udpDevice : loginDevices.values()) {
            if (!udpDevice.getAddress().equals(address))
                continue;
            if (success) {
                connect(udpDevice);
            } else {
                postMessage("toasthint", udpDevice.getMac(), getString(R.string.logincheck_failure));
            }
        }
    }

    /**
     * Connects off the main thread, once at a time per device. A killed Device is connected again
     * as the same object, so screens holding it keep working.
     */
    private static void connect(UdpDevice udpDevice) {
        String mac = udpDevice.getMac();
        if (!connecting.add(mac))
            return;
        Observable.fromCallable(() -> {
            Device device = devices.get(mac);
            if (device == null)
                device = new Device();
            if (device.connect(udpDevice.getType(), InetAddress.getByAddress(udpDevice.getIp()), mac)) {
                synchronized (devices) {
                    devices.put(mac, device);
                }
                loginDevices.remove(mac);
                postMessage("deviceconnected", mac, udpDevice);
            }
            return true;
        }).subscribeOn(Schedulers.io())
                .doFinally(() -> connecting.remove(mac))
                .subscribe(aBoolean -> {
                }, throwable -> Timber.e("connect: %s", throwable.getMessage()));
    }

    private static <T> void postMessage(String event, String key, T data) {
        MessageWrap<T> messageWrap = new MessageWrap<>();
        messageWrap.setEvent(event);
        messageWrap.setKey(key);
        messageWrap.setData(data);
        EventBus.getDefault().post(messageWrap);
    }
}
