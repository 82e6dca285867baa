/*
 * Maintains a control connection to one display device and moves media, firmware and
 * screen-projection data to it. connect() opens a TCP command channel bound to Wi-Fi and runs a
 * blocking three-stage handshake: connect reply, firmware version, then parameters. It then starts
 * a background reader that splits the byte stream into frames and passes each one to analysis(),
 * and starts timers that send and check heartbeats. Replies handled in analysis() drive transfers:
 * once connectDataTcp() has opened the separate data socket, a reply code of 0 starts one of the
 * streaming methods, and a code of 255 marks the send as finished. Results go out as EventBus
 * messages keyed by the device MAC, and kill() tears the session down once.
 */
package com.dorvevex.f20ad.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.model.MediaFile;
import com.dorvevex.f20ad.model.PackageLocal;
import com.dorvevex.f20ad.model.PackageLocalDao;
import com.dorvevex.f20ad.protocol.BinConfigure;
import com.dorvevex.f20ad.protocol.DevVersionInfo;
import com.dorvevex.f20ad.protocol.DeviceFile;
import com.dorvevex.f20ad.protocol.DeviceParameter;
import com.dorvevex.f20ad.protocol.ProtocolCommand;
import com.dorvevex.f20ad.protocol.Receive;
import com.dorvevex.f20ad.protocol.Send;
import com.dorvevex.f20ad.protocol.Transcoding;
import com.dorvevex.f20ad.utilities.ByteUtils;
import com.dorvevex.f20ad.utilities.FTLV;
import com.dorvevex.f20ad.utilities.UIUtil;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.greenrobot.eventbus.EventBus;

public class Device {
    private final static String TAG = "wyt Device";
    /**
     * Commands and bulk data use two TCP ports on the same device address; connect() opens the
     * first and connectDataTcp() opens the second.
     */
    private final int COMMAND_PORT = 50110;
    private final int DATA_PORT = 50115;
    /**
     * Set by connect() and passed into each FTLV container that sendVideo and sendImage build.
     */
    private int deviceType;
    private InetAddress ip;
    private String mac;
    /**
     * Set true after the handshake, overwritten by the result of every heartbeat write, and
     * cleared by kill().
     */
    private boolean connectStatus;
    /**
     * Package-private and replaced by connectDataTcp. The streaming methods check it for null
     * before starting. It is closed and set to null by the 255 reply, the failure timers,
     * projectionStop and kill.
     */
    SocketChannel dataChannel;
    private SocketChannel commandChannel;
    /**
     * Last value decoded from a heartbeat reply.
     */
    public int status;
    /**
     * Replaced as a whole once the last page of a playlist reply has arrived.
     */
    public List<DeviceFile> files = new ArrayList<>();
    /**
     * Liveness flag. Every read in listenCommand and every heartbeat reply sets it, and
     * checkHeartbeat clears it each 10 s tick, so a device that stays silent for one full tick
     * gets killed.
     */
    private boolean heartFlag;
    /**
     * These three flags are set one after another by the handshake read loops in connect(); the
     * background sender in connect() repeats each request until its flag turns true.
     */
    private boolean pingStatus;
    private boolean versionStatus;
    private boolean infoStatus;
    /**
     * Set true whenever connect() returns, on success or failure, so the background handshake
     * sender stops.
     */
    private boolean connectBack;
    /**
     * Media currently being sent. analysis() reads its file type when a send reply arrives, so
     * sendFile() must set it before the device answers.
     */
    MediaFile sendFile;
    /**
     * True while a transfer is streaming. Heartbeat sending and checking both pause while it is
     * set, and any non-zero send or OTA reply clears it.
     */
    private boolean isSendFile = false;
    /**
     * Last result code from a file or bin send reply; cancelSend puts it back to -1.
     */
    private int sendCode = -1;      //发送状态
    /**
     * 0 无
     * 1 准备发送
     * 2 发送准备中
     * 3 发送中
     * 4 已发送完毕
     * 5 设备已返回
     * 6 发送失败
     * 7 已取消
     **/
    int sendState = 0;
    /**
     * True only after the device has answered a projection request with code 0; cleared when a
     * projection write fails or the channel is gone.
     */
    private boolean projectionState = false;

    /**
     * Connect timeout in milliseconds, used for both the command socket and the data socket.
     */
    private final int TIMEOUT_TCP_CONNECT = 20000;
    /**
     * Failure watchdog armed by the video send paths; the 255 reply and the next sendFile() cancel
     * it through closeSendOverTimer.
     */
    private Timer sendOverTimer;
    private Transcoding transcoding;
    /**
     * Bin conversion settings from the device's GETBINPARAM reply. BinTool in toPov and
     * sendImageBin reads them, and a play-control reply requests them while they are still unset.
     */
    private BinConfigure configure;


    public int getDeviceType() {
        return deviceType;
    }

    public int getSendCode() {
        return sendCode;
    }

    public int getSendState() {
        return sendState;
    }

    public boolean getProjectionState() {
        return projectionState;
    }


    /**
     * Collects the payloads of a multi-page playlist reply until the last page arrives.
     */
    byte[] fileListBytes = new byte[0];
    /**
     * Counts sendFile() calls since the last readyToSend().
     */
    private int resendTimes = 0;

    /**
     * Progress counter read by the UI through getOffset(). Streaming sets it to 1 and adds one per
     * frame written, so a finished 30-frame send leaves it at 31.
     */
    int offset = 0;
    /**
     * Set by cancelSend. Streaming and conversion loops check it before each frame.
     */
    boolean isSendCancel = false;
    private Context context = App.getInstance().getApplicationContext();

    /**
     * Does nothing; the connection state is set up by connect().
     */
    public Device() {
    }


    /**
     * Copied from the media's play duration in sendFile(); sendImage multiplies it by 1000 for the
     * FTLV frame duration.
     */
    int imageDisplayTime = 0;
    /**
     * connectDataTcp clears it and keeps resending its request until analysis() sets it true on
     * the device's reply (file, bin, OTA or projection). Once set, the retry loop ends.
     */
    boolean isDataTcpConnected = false;
    /**
     * Values read from the cached brightness files and written into the FTLV header by sendVideo
     * and sendImage.
     */
    int maxBrightness = 0;
    int maxBrightness1 = 0;

    /**
     * 连接设备
     */
    public boolean connect(int type, InetAddress ip, String mac) {
        // Clear every handshake flag so that a reconnect repeats all three stages.
        pingStatus = false;
        versionStatus = false;
        infoStatus = false;
        connectBack = false;
        this.deviceType = type;
        // kill() sets the container to null, so it is created again before any job is added.
        if (myDisposables == null)
            myDisposables = new CompositeDisposable();
        this.ip = ip;
        this.mac = mac;
        deviceParameter = new DeviceParameter();
        // Without a plain Wi-Fi network the connect fails at once; binding the socket sends its
        // traffic over that network rather than the system default.
        Network network = findRegularWifiNetwork();
        if (network == null)
            return false;
        try {
            // Blocking channel with a 3 KB send buffer and a 20 s connect timeout; the handshake
            // below depends on blocking reads.
            commandChannel = SocketChannel.open();
            network.bindSocket(commandChannel.socket());
            commandChannel.socket().setSendBufferSize(3 * 1024);
            commandChannel.configureBlocking(true);
            commandChannel.socket().connect(new InetSocketAddress(ip.getHostAddress(), COMMAND_PORT), TIMEOUT_TCP_CONNECT);
        } catch (Exception e) {
            // An EPERM socket error is followed by a request to show a toast about turning off
            // VPN. In every failure case the half-open channel is closed and connect() returns
            // false.
            Log.e(TAG, "connect: " + e.getMessage());
            if (e instanceof SocketException && e.getMessage().contains("EPERM")) {
                myDisposables.add(io.reactivex.Observable.empty()
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(e1 -> UIUtil.showToast("Please turn off VPN for device connection.")));
            }
            try {
                if (commandChannel != null)
                    commandChannel.close();
            } catch (Exception e2) {
                Log.e(TAG, "connect: " + e2.getMessage());
            }
            connectBack = true;
            return false;
        }
        // The requests are written from an io thread while this thread blocks on reads. Each stage
        // repeats every 200 ms until its flag is set. The ping stage ignores failed writes, but
        // the version and parameter stages stop at the first failed write, and every stage stops
        // once connectBack is true.
        myDisposables.add(io.reactivex.Observable.fromCallable(() -> {
            // 连接ok
            while (!pingStatus) {
                if (connectBack) return false;
                sendCommand(Send.DeviceConnectCommand(2));
                Thread.sleep(200);
            }
            while (!versionStatus) {
                if (connectBack) return false;
                if (!sendCommand(Send.GetDeviceVersion()))
                    return false;
                Thread.sleep(200);
            }
            while (!infoStatus) {
                if (connectBack) return false;
                if (!sendCommand(Send.ParameterQuery()))
                    return false;
                Thread.sleep(200);
            }
            return true;
        }).subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                }, throwable -> {
                    Log.e(TAG, "connect: " + throwable.getMessage());
                    try {
                        if (commandChannel != null)
                            commandChannel.close();
                    } catch (Exception e2) {
                        Log.e(TAG, "connect: " + e2.getMessage());
                    }
                }));

        // A read that returns null means receiveCommand hit an error and closed the channel, which
        // aborts the connect. A connect reply is recognised by the header byte followed by the
        // connect command byte; empty reads just loop, with a 1 s pause between reads.
        while (!pingStatus) {
            byte[] resp = receiveCommand();
            if (resp == null) {
                connectBack = true;
                return false;
            }
            if (resp.length > 1 && resp[0] == ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER && resp[1] == ProtocolCommand.DMZ_F20AD_COMMANDCONNECT) {
                pingStatus = true;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        while (!versionStatus) {
            byte[] commandBytes = receiveCommand();
            if (commandBytes == null) {
                connectBack = true;
                return false;
            }
            // Replies shorter than 7 bytes are skipped. Only the type byte of the first frame in
            // each read is checked, so any other frames that arrive in the same read are dropped.
            if (commandBytes.length < 7) continue;
            if (commandBytes[1] == ProtocolCommand.DMZ_F20AD_GETFIRMWAREVERSION) {
                version = Receive.GetDeviceVersion(commandBytes);
                versionStatus = true;
            }
        }
        while (!infoStatus) {
            byte[] commandBytes = receiveCommand();
            if (commandBytes == null) {
                connectBack = true;
                return false;
            }
            if (commandBytes.length < 7) continue;
            if (commandBytes[1] == ProtocolCommand.DMZ_F20AD_PARAMETERQUERY) {
                deviceParameter = Receive.ParameterQuery(commandBytes);
                infoStatus = true;
            }
        }
        // Cleared before the reader starts, so that a later kill() for this session runs in full.
        killed = false;
        // The handshake loops must finish before the listener starts, because both read the same
        // channel and would otherwise compete for bytes.
        listenCommand();
        if (!sendCommand(Send.GetFileList())) {
            connectBack = true;
            return false;
        }

        // Heartbeats start only after the listener is running, because the checker relies on the
        // listener to set heartFlag.
        connectStatus = true;
        heartFlag = true;
        sendHeartbeat();
        checkHeartbeat();

        // Transcoding settings are requested only for content type 3; the reply fills the
        // transcoding field.
        if (deviceParameter.getContent_type() == 3) {
            //获取视频转码设置信息
            sendCommand(Send.TranscodingParamterQuery());
        }

        // Runs on an io thread and is not added to myDisposables, so kill() does not stop it. It
        // syncs the clock after 1 s, asks for the file list again after 0.5 s more, then waits 10
        // s before checking for firmware.
        io.reactivex.Observable.fromCallable(() -> {
            Thread.sleep(1000);
            synSystemTime();
            Thread.sleep(500);
            sendCommand(Send.GetFileList());
            Thread.sleep(10000);
            return new Object();
        }).subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                    Log.d(TAG, "connect: 固件检测");
                    checkFirmwareUpdate();
                }, throwable -> {
                    Log.e(TAG, "connect: " + throwable.getMessage());
                });
        // A protocol version above 3 posts a version-not-match event that carries the device name,
        // but the connection is kept.
        if (version.getProtocolVersion() > 3) {
            postMessage("version-not-match", 0, mac, deviceParameter.getDevice_name());
        }
        connectBack = true;
        return true;
    }

    /**
     * Replaced by the handshake and by every parameter reply.
     */
    public DeviceParameter deviceParameter = new DeviceParameter();
    public DevVersionInfo version = new DevVersionInfo();

    /**
     * The year goes as an offset from 2000 and the month as 1-12. The weekday is remapped to
     * Monday=1 to Sunday=7: Sunday becomes 1 → 0 → 7.
     */
    private void synSystemTime() {
        // Fields come from the default-zone Calendar, and the hour uses the 0 to 23 range.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;        //系统从零开始计数 0-11
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeek == 0)
            dayOfWeek = 7;

        int hour = calendar.get(Calendar.HOUR_OF_DAY);   //获取小时
        int minute = calendar.get(Calendar.MINUTE);     //分钟
        int second = calendar.get(Calendar.SECOND);     //秒

        // Sent on the io thread that connect() started, one second after the handshake.
        sendCommand(Send.ClockSet(1, year, month, day, hour, minute, second, dayOfWeek));
    }

    /**
     * 心跳检测
     */
    private void checkHeartbeat() {

        // Each 10 s tick clears heartFlag if it is set and calls kill() if it is already clear. A
        // device whose last bytes arrived just after a tick therefore has up to about 20 s before
        // it is dropped. Ticks during a transfer are skipped completely.
        myDisposables.add(io.reactivex.Observable.interval(10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (!isSendFile) {
                            if (heartFlag) {
                                heartFlag = false;
                            } else {
                                Log.e(TAG, deviceParameter.getDevice_name() +
                                        "checkHeartbeat: 心跳包超时");
                                kill();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "checkHeartbeat: " + throwable.getMessage());
                    }
                }));
    }

    /**
     * 发送心跳
     */
    private void sendHeartbeat() {
        // Writes a heartbeat every 2 s unless a transfer is streaming, which gives about five
        // writes per check window; connectStatus takes the result of each write.
        myDisposables.add(io.reactivex.Observable.interval(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (!isSendFile) {
                            connectStatus = sendCommand(Send.HeartPkg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "sendHeartbeat: " + throwable.getMessage());
                    }
                }));
    }

    /**
     * 持续监听设备下发的指令
     */
    private void listenCommand() {
        // Frames start with the header byte, then a type byte, then a 2-byte length L; the whole
        // frame is L+6 bytes. For example, with L=10 and 20 bytes buffered, one 16-byte frame goes
        // to analysis() and the remaining 4 bytes are carried into the next read.
        myDisposables.add(io.reactivex.Observable.fromCallable(() -> {
                    byte[] commandBytes;
                    int index;
                    ByteBuffer buffer = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
                    byte[] lastCommand = new byte[0];
                    while (true) {
                        // Blocks until data arrives. A -1 at end of stream makes the array
                        // allocation throw, which sends control to the error handler and kill().
                        int num = commandChannel.read(buffer);
                        commandBytes = new byte[num];
                        if (num > 0) {
                            buffer.flip(); // make buffer ready for read
                            buffer.get(commandBytes); // read data
                            buffer.compact(); // make buffer ready for writing
                        }
                        // Any read at all counts as the device being alive, including partial
                        // frames.
                        heartFlag = true;
                        byte[] command = ByteUtils.concat(lastCommand, commandBytes);
                        index = 0;
                        while (command.length > 0) {
                            if (index + 4 > command.length) {
                                lastCommand = new byte[command.length - index];
                                System.arraycopy(command, index, lastCommand, 0, lastCommand.length);
                                break;
                            }
                            // If the header byte does not match, everything buffered is dropped,
                            // and parsing starts again from the next read.
                            if ((command[index] & 0xFF) != ProtocolCommand.DMZ_F20AD_PROTOCOLHEADER) {
                                lastCommand = new byte[0];
                                break;
                            }
                            int type = (command[index + 1] & 0xFF);
                            int length = ByteUtils.bytesToShort(
                                    new byte[]{
                                            command[index + 2],
                                            command[index + 3],
                                    }) & 0xFFFF;
                            if (index + length + 6 > command.length) {
                                lastCommand = new byte[command.length - index];
                                System.arraycopy(command, index, lastCommand, 0, lastCommand.length);
                                break;
                            }
                            byte[] cmd = new byte[length + 6];
                            System.arraycopy(command, index, cmd, 0, cmd.length);
                            analysis(type, cmd);
                            index += length + 6;
                        }
                        // Clears the carry once every buffered byte has been used in whole frames.
                        if (index == command.length) {
                            lastCommand = new byte[0];
                        }
                        // Short pause between blocking reads.
                        Thread.sleep(10);
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(object -> {
                }, throwable -> {
                    // Any exception in the reader, including a closed channel, ends the session.
                    Log.e(TAG, "listenCommand: " + throwable.getStackTrace()[0].getLineNumber()
                            + ":" + throwable.toString());
                    kill();
                }));
    }

    /**
     * Runs on the reader thread. Every frame except heartbeats is logged in hex before the switch
     * on its type byte.
     */
    private void analysis(int type, byte[] command) {
        if (type != ProtocolCommand.DMZ_F20AD_HEARTBEAT)
            Log.d(TAG, deviceParameter.getDevice_name() + "analysis: " + ByteUtils.bytesToHex(command));

        switch (type) {
            // Posts a success or failure toast text for the UDP check setting.
            case ProtocolCommand.DMZ_F20AD_UDP_PASSWORDCHANGE: { //设置UDP动态IP校验回应
                boolean rst = Receive.UdpCheckChange(command);
                String str = rst ? context.getString(R.string.logincheck_setting_success) : context.getString(R.string.logincheck_setting_failure);
                postMessage("toasthint",type,mac,str);
                break;
            }
            // Replaces the stored parameters and forwards the raw frame to listeners.
            case ProtocolCommand.DMZ_F20AD_PARAMETERQUERY:  //查询参数回应
                deviceParameter = Receive.ParameterQuery(command);
                postMessage("deviceinfoupdate", type, mac, command);
                break;
            case ProtocolCommand.DMZ_F20AD_BRIGHTNESS:  //亮度设置回应
                deviceParameter.setBrightness(Receive.LightSetting(command));
                postMessage("lightsetting", type, mac, command);
                break;
            case ProtocolCommand.DMZ_F20AD_HEARTBEAT:  //心跳包回应
                status = Receive.HeartPkg(command);
                heartFlag = true;
                break;
            // The first OTA reply other than 4 after connectDataTcp ends its retry loop. Code 0
            // then streams the firmware directly on this reader thread, so no other frames are
            // parsed until the write finishes. Any non-zero code allows heartbeats again, and code
            // 2 posts a toast that includes the device name.
            case ProtocolCommand.DMZ_F20AD_FIRMWAREPACKAGESEND: { //OTA回应
                int otaCode = Receive.FirmwareUpdate(command);
                if (otaCode != 4 && !isDataTcpConnected) {
                    isDataTcpConnected = true;
                    if (otaCode == 0) {
                        isSendFile = true;
                        sendFirmwarePackage();
                    }
                }
                if (otaCode != 0)
                    isSendFile = false;
                if (otaCode == 2) {
                    postMessage("toasthint", type, mac, context.getResources().getString(R.string.all_firmware_update, deviceParameter.getDevice_name() + ""));
                }
                break;
            }
            // After a name change the parameters are queried again; that reply then updates
            // deviceParameter and posts deviceinfoupdate.
            case ProtocolCommand.DMZ_F20AD_DEVICENAMESETTING:  //重新查询参数
                sendCommand(Send.ParameterQuery());
                break;
            case ProtocolCommand.DMZ_F20AD_DEVICESWITCH:  //设备开关设置回应
                deviceParameter.setDevice_switch(Receive.SwitchSetting(command));
                postMessage("switchsetting", type, mac, command);
                break;
            case ProtocolCommand.DMZ_F20AD_ANGLECONTROL:  //角度设置回应
                deviceParameter.setAngle(Receive.ControlAngle(command));
                postMessage("anglesetting", type, mac, command);
                break;
            case ProtocolCommand.DMZ_F20AD_RESET: { //复位回应
                int resetCode = Receive.Reset(command);
                if (resetCode == 0)
                    postMessage("devicereset", type, mac, command);
                break;
            }
            case ProtocolCommand.DMZ_F20AD_SWITCHPARAMETER: { //开关参数设置回应
                int code = Receive.SwitchParameterSetting(command);
                String toastResult2 = context.getString(code == 0 ? R.string.setting_success
                        :R.string.setting_failure);
                postMessage("toasthint",type,mac,toastResult2);
                break;
            }
            case ProtocolCommand.DMZ_F20AD_MATCHINGCODE:  //获取匹配码回应
                postMessage("matchcode", type, mac, Receive.MatchingCode(command));
                break;
            case ProtocolCommand.DMZ_F20AD_BLEVOLUME: { //设置BLE模块音量
                int CommandResult = Receive.BleVolumeSetting(command);
                if (CommandResult == 0){
                    postMessage("blevolume",type,mac,CommandResult);
                }
                break;
            }
            case ProtocolCommand.DMZ_F20AD_GESTURE_CONTROL: { //设置手势感应
                int code = Receive.GestureControlSetting(command);
                String toastResult3 = context.getString(code == 0 ? R.string.setting_success
                        :R.string.setting_failure);
                postMessage("toasthint",type,mac,toastResult3);
                break;
            }
            // The first reply other than 6 ends connectDataTcp's retry loop. Code 0 starts
            // sendImage for file type 0 or sendVideo for file type 2; any other file type starts
            // nothing. Code 255 is the device confirming receipt: state 5, a fresh heartFlag so
            // the checker does not kill at once, the failure timer cancelled, the file list
            // refreshed and the data link closed.
            case ProtocolCommand.DMZ_F20AD_FILESEND:  //发送文件回应
                sendCode = Receive.FileSending(command);
                if (sendCode != 6 && !isDataTcpConnected) {
                    isDataTcpConnected = true;
                    if (sendCode == 0) {
                        isSendFile = true;
                        if (sendFile.getFileType() == 0) {
                            sendImage();
                        } else if (sendFile.getFileType() == 2)
                            sendVideo();
                    }
                }
                if (sendCode == 255) {
                    sendState = 5;
                    heartFlag = true;
                    closeSendOverTimer();
                    commandSend(Send.GetFileList());
                    try {
                        // The failure timer may have closed and dropped the link already.
                        if (dataChannel != null) dataChannel.close();
                        dataChannel = null;
                    } catch (IOException e) {
                        Log.e(TAG, "analysis: " + e.getMessage());
                    }
                }
                // Any non-zero code lets heartbeats run again.
                if (sendCode != 0)
                    isSendFile = false;
                break;
            // Playlist replies can come in several pages; fileListAnalysis joins them before the
            // event is posted for each page.
            case ProtocolCommand.DMZ_F20AD_PLAYLISTQUERY:  //播放列表
                fileListAnalysis(command);
                postMessage("updateplaylist", type, mac, command);
                break;
            // The list is refreshed after any delete reply; the deviceclear event is posted only
            // when the code is 0.
            case ProtocolCommand.DMZ_F20AD_DELETEFILE:  //清除播放列表回应
                sendCommand(Send.GetFileList());
                if (Receive.DeleteFile(command) == 0)
                    postMessage("deviceclear", type, mac, command);
                break;
            case ProtocolCommand.DMZ_F20AD_CHANGEFILE:  //重新获取文件列表
                sendCommand(Send.GetFileList());
                break;
            // For content type 1, the first play-control reply also requests bin parameters, so
            // that configure is set before toPov or sendImageBin use it.
            case ProtocolCommand.DMZ_F20AD_PLAYCONTROL: { //控制播放回应
                HashMap<String, Integer> map = Receive.ControlPlay(command);
                if(deviceParameter != null && deviceParameter.getContent_type() == 1 && configure == null){
                        commandSend(Send.GetBinParam());
                }
                postMessage("playcontrol", type, mac, map);
                break;
            }
            // Code 0 marks projection active and ends the connectDataTcp loop; any other code
            // leaves that loop resending the projection request.
            case ProtocolCommand.DMZ_F20AD_PROJECTION: { //投屏
                int projCode = Receive.Projection(command);
                projectionState = projCode == 0;
                isDataTcpConnected = projCode == 0;
                break;
            }
            // Same flow as the file send reply, but code 0 starts the raw bin senders instead of
            // the FTLV ones.
            case ProtocolCommand.DMZ_F20AD_BINSEND:  //bin文件发送回应
                sendCode = Receive.BinSending(command);
                if (sendCode != 6 && !isDataTcpConnected) {
                    isDataTcpConnected = true;
                    if (sendCode == 0) {
                        isSendFile = true;
                        if (sendFile.getFileType() == 0) {
                            sendImageBin();
                        } else if (sendFile.getFileType() == 2)
                            sendVideoBin();
                    }
                }
                if (sendCode == 255) {
                    sendState = 5;
                    heartFlag = true;
                    closeSendOverTimer();
                    commandSend(Send.GetFileList());
                    try {
                        // The failure timer may have closed and dropped the link already.
                        if (dataChannel != null) dataChannel.close();
                        dataChannel = null;
                    } catch (IOException e) {
                        Log.e(TAG, "analysis: " + e.getMessage());
                    }
                }
                if (sendCode != 0)
                    isSendFile = false;
                break;
            case ProtocolCommand.DMZ_F20AD_GETBINPARAM: //获取转码文件参数
                configure = Receive.GetBinParam(command);
                break;
            case ProtocolCommand.DMZ_F20AD_TRANSCODING:  //视频转码设置信息
                transcoding = Receive.AnalyticTranscoding(command);
                break;
            // A group reply posts both a result toast and a deviceconnected event.
            case ProtocolCommand.DMZ_F20AD_GROUP: { //组设置回应
                int result = Receive.GroupSetting(command);
                String toastResult = context.getString(result == 0 ? R.string.setting_success
                        :R.string.setting_failure);
                postMessage("toasthint",type,mac,toastResult);
                postMessage("deviceconnected", type, mac, command);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 文件 播放列表
     */
    private void fileListAnalysis(byte[] command) {
        // Page count is at byte 4 and the zero-based page index at byte 5; the payload is
        // everything after the first 6 bytes except the last 2.
        if (command.length < 8) {
            return;
        }
        byte[] packageBytes = new byte[command.length - 8];
        System.arraycopy(command, 6, packageBytes, 0, command.length - 8);
            /*
            这一包是第一包
             */
        if (command[5] == 0) {
            fileListBytes = packageBytes;
        } else {    //否则合并数据
            byte[] temp = new byte[fileListBytes.length + packageBytes.length];
            System.arraycopy(fileListBytes, 0, temp, 0, fileListBytes.length);
            System.arraycopy(packageBytes, 0, temp, fileListBytes.length, packageBytes.length);
            fileListBytes = temp;
        }
            /*
            如果是最后一包，那么index+1 == count
             */
        if (command[4] == command[5] + 1) {
            // A one-page reply (count 1, index 0) is parsed at once. After parsing, a
            // ControlPlay(0, 0) command is sent.
            files = Receive.GetFileList(fileListBytes);
            Log.d(TAG, "fileListAnalysis: files " + files.size());
            commandSend(Send.ControlPlay(0, 0));
        }
    }

    /**
     * 同步阻塞接收指令
     */
    private byte[] receiveCommand() {
        // Performs one blocking read of up to 1024 bytes. It returns an empty array for 0 or -1,
        // and null after an exception, in which case it also closes the channel.
        int num;
        byte[] commandBytes = new byte[0];
        try {
            ByteBuffer buffer;
            buffer = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
            num = commandChannel.read(buffer);
            if (num > 0) {
                buffer.flip(); // make buffer ready for read
                commandBytes = new byte[num];
                buffer.get(commandBytes); // read data
                buffer.compact(); // make buffer ready for writing
            }
        } catch (Exception e) {
            Log.e(TAG, "connect: " + e.getMessage());
            try {
                if (commandChannel != null)
                    commandChannel.close();
            } catch (Exception e2) {
                Log.e(TAG, "connect: " + e2.getMessage());
            }
            commandBytes = null;
        }
        return commandBytes;
    }

    /**
     * Holds the jobs for one connection (handshake sender, reader, heartbeats, data connect).
     * kill() disposes them and sets it to null, and connect() creates it again. Jobs started by
     * commandSend and the streaming methods are not added to it.
     */
    private CompositeDisposable myDisposables = new CompositeDisposable();

    /**
     * Writes on an io thread and returns at once; the result of the write is thrown away. Used
     * from the reader thread so that analysis() never blocks on a write.
     */
    public void commandSend(byte[] command) {
        Log.d(TAG, "send: " + ByteUtils.bytesToHex(command));
        io.reactivex.Observable.fromCallable(() -> {
            sendCommand(command);
            return new Object();
        }).subscribeOn(Schedulers.io())
                .subscribe(object -> {
                }, throwable -> {
                    Log.e(TAG, "commandSend: " + throwable.getMessage());
                });
    }

    /**
     * 向设备发送数据
     */
    private boolean sendCommand(byte[] command) {
        if (command != null) {
            try {
                commandChannel.write(ByteBuffer.wrap(command));
            } catch (Exception e) {
                Log.e(TAG, "sendCommand: " + e.getMessage());
                if (e.getMessage() == null) return false;
                try {
                    if (commandChannel != null)
                        commandChannel.close();
                } catch (Exception e2) {
                    Log.e(TAG, "connect: " + e2.getMessage());
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 检查固件更新
     */
    public void checkFirmwareUpdate() {
        // Looks up the local package for platform 1 that matches the type the device reported. A
        // newer version, on a device reporting a non-zero version, opens the data link and
        // announces the size minus 8, for example 100,008 bytes are announced as 100,000. The OTA
        // reply in analysis() then starts sendFirmwarePackage.
        PackageLocal localPkg = App.getInstance().getDaoSession()
                .getPackageLocalDao().queryBuilder()
                .where(
                        PackageLocalDao.Properties.PlatformId.eq(1),
                        PackageLocalDao.Properties.Type.eq(version.getDeviceType())
                )
                .build().unique();
        Log.d(TAG, "checkFirmwareUpdate: device:" + version.getVersion() + " local:" + localPkg.getVersion());
        if (localPkg.getVersion() > version.getVersion() && version.getVersion() != 0) {
            try {
                File file = new File(localPkg.getPath());
                if (file.exists()) {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // A buffer size of 1024 gives a 1 MB socket send buffer.
                    connectDataTcp(Send.FirmwareUpdate((int)file.length() - 8), 1024);
                }
            } catch (Exception e) {
                Log.e(TAG, "handleFrame: " + e.getMessage());
            }
        }
    }

    /**
     * 发送固件
     */
    public void sendFirmwarePackage() {
        // Reads the whole package into memory and writes everything after its first 8 bytes, which
        // matches the length announced in checkFirmwareUpdate; write is repeated until the buffer
        // is empty.
        PackageLocal localPkg = App.getInstance().getDaoSession()
                .getPackageLocalDao().queryBuilder()
                .where(
                        PackageLocalDao.Properties.PlatformId.eq(1),
                        PackageLocalDao.Properties.Type.eq(version.getDeviceType())
                )
                .build().unique();
        if (localPkg != null) {
            try {
                File file = new File(localPkg.getPath());
                if (file.exists()) {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    int length = (int) file.length();
                    byte[] bytes = new byte[length];
                    fileInputStream.read(bytes, 0, length);
                    fileInputStream.close();
                    ByteBuffer buffer = ByteBuffer.wrap(bytes, 8, length - 8);
                    while (buffer.hasRemaining()) {
                        dataChannel.write(buffer);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleFrame: " + e.getMessage());
            }
        }
    }

    public int getResendTimes(){return resendTimes;}
    public int getOffset(){return offset;}
    public boolean getIsSendCancel(){return isSendCancel;}
    /**
     * Only prepares the request: it counts the attempt, resets progress, sets state 2 and cancels
     * any earlier failure timer. The frames are streamed later, once the device answers the
     * request with code 0 in analysis().
     */
    public void sendFile(MediaFile file) {
        resendTimes++;
        sendFile = file;
        offset = 0;

        isSendCancel = false;
        sendState = 2;
        imageDisplayTime = file.getPlayDuration();
        closeSendOverTimer();
        // The transfer id is the CRC32 of the current millisecond time, printed in upper-case hex
        // without leading zeros.
        CRC32 crc32 = new CRC32();
        byte[] now = ByteUtils.longToBytes(System.currentTimeMillis());
        crc32.update(now);
        String id = Long.toHexString(crc32.getValue()).toUpperCase();
        Log.d(TAG, "sendFile: id:" + id);
        byte[] command;
        // Content type 1 uses the raw bin protocol. A video is first converted to .pov frames in
        // the background, and the rate argument is duration divided by frames, for example 2000 ms
        // over 40 frames gives 50. Other content types send an FTLV request instead.
        if (deviceParameter.getContent_type() == 1) {
            if (sendFile.getFileType() == 2)
                toPov();
            //使用POV格式
            boolean compressPic = false;
            int fps = file.getPlayDuration() / file.getFrameCount();
            command = Send.BinSending(sendFile.getMediaName(),fps,file.getFrameCount(),compressPic);
        } else {
            //使用FTLV格式
            command = Send.FileSending(sendFile.getMediaName(), 1, id, sendFile.getFileType(), 512);
        }
        // A buffer size of 1024 gives a 1 MB socket send buffer.
        connectDataTcp(command, 1024);
    }

    /**
     * Streaming loops stop when this is set. connect() clears it before it starts the reader.
     */
    boolean killed = false;

    /**
     * Closes any earlier data link, then loops on an io thread: it reconnects if needed, bound to
     * Wi-Fi with a buffer of bufferSize KB, and resends the request every second until analysis()
     * sets isDataTcpConnected. A failed connect calls kill(), which also disposes this job.
     */
    private void connectDataTcp(byte[] command, int bufferSize) {
        isDataTcpConnected = false;
        if (dataChannel != null) {
            try {
                dataChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            dataChannel = null;
        }
        myDisposables.add(io.reactivex.Observable.fromCallable(() -> {
            Network network = findRegularWifiNetwork();
            // Without a plain Wi-Fi network the job ends quietly and no request is sent.
            if (network == null)
                return false;
            while (!isDataTcpConnected) {
                if (dataChannel == null || !dataChannel.isConnected()) {
                    try {
                        dataChannel = SocketChannel.open();
                        network.bindSocket(dataChannel.socket());
                        dataChannel.socket().setSendBufferSize(bufferSize * 1024);
                        dataChannel.configureBlocking(true);
                        dataChannel.socket().connect(new InetSocketAddress(ip.getHostAddress(), DATA_PORT), TIMEOUT_TCP_CONNECT);
                    } catch (Exception e1) {
                        Log.d(TAG, "connectDataTcp: " + e1.getMessage());
                        kill();
                    }
                    Thread.sleep(500);
                }
                commandSend(command);
                Thread.sleep(1000);
            }
            return new Object();
        })
                .subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> {

                }, throwable -> {
                    Log.e(TAG, "connectDataTcp: " + throwable.getMessage());
                    kill();
                }));
    }

    /**
     * Safe to call with no timer; the field is always left null.
     */
    private void closeSendOverTimer() {
        if (sendOverTimer != null) {
            try {
                sendOverTimer.cancel();
            } catch (Exception e) {
                Log.d(TAG, "closeSendOverTimer: " + e.getMessage());
            }
        }
        sendOverTimer = null;
    }

    /**
     * 裸bmp像素进行转bin
     */
    private void toPov(){
        // Converts the numbered frame images in the media folder for this MAC into N.pov files on
        // a computation thread, and deletes each image after its file is written. An existing .pov
        // is skipped, so a second run picks up where the first stopped. sendVideoBin runs at the
        // same time and polls for each N.pov.
        io.reactivex.Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            BinTool binTool = new BinTool();
            binTool.setConfigure(configure);
            binTool.takeMold(deviceParameter.getJpg_size(),deviceParameter.getJpg_size());
            String filePath = String.format("%s/%s/%s",
                    App.getInstance().getMediasFolder(),
                    sendFile.getFolderName(), mac);
            int frameCount = sendFile.getFrameCount();
            int index = 1;
            while (offset <= frameCount) {
                if (isSendCancel) {
                    break;
                }
                String imgPath = String.format("%s/%s",
                        filePath,
                        App.getInstance().getApplicationContext().getString(R.string.all_medias_file_name_format,index));
                File imgfile = new File(imgPath);
                String povPath = String.format("%s/%s",filePath,index + ".pov");
                File povfile = new File(povPath);
                if(povfile.exists()) {
                    index ++;
                    continue;
                }
                // A missing or undecodable image makes the loop try the same index again, because
                // index is not advanced.
                if(!imgfile.exists()) continue;
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                if(bitmap == null) continue;
                byte[] binBytes = binTool.toBin(bitmap);
                try {
                    povfile.createNewFile();
                    RandomAccessFile raf = new RandomAccessFile(povfile,"rw");
                    raf.write(binBytes);
                    raf.close();
                    imgfile.delete();
                }catch (Exception ex){
                    continue;
                }
                index ++;
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
               Log.e(TAG, "onError: " +e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 发bin文件
     */
    private void sendVideo() {
        // Without a data link the send stays in state 2.
        if (dataChannel == null) return;
        io.reactivex.Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            sendState = 3;
            String filePath = String.format("%s/%s/%s",
                    App.getInstance().getMediasFolder(),
                    sendFile.getFolderName(),mac);
            String audioPath = String.format("%s/%s",
                    App.getInstance().getAudioFolder(),
                    "audio.wav");
            int frameCount = sendFile.getFrameCount();
            // With 300 frames over 10000 ms, fps is 30, and each video frame gets a time value of
            // 1000000/30 = 33333.
            int fps = frameCount * 1000 / sendFile.getPlayDuration();
            FTLV ftlv = new FTLV(deviceType,frameCount,fps);
            ftlv.fileType = deviceParameter.getContent_type();
            offset = 1;
            int index = 1;
            // The loop moves on only when the numbered frame file exists; a missing file is polled
            // every 1 ms, and an empty or unreadable one every 10 ms.
            while (offset <= frameCount) {
                if (isSendCancel || killed) {
                    break;
                }
                String imgPath = String.format("%s/%s",
                        filePath,
                        App.getInstance().getApplicationContext().getString(R.string.all_medias_file_name_format,index));
                File file = new File(imgPath);
                if(file.exists()){
                    /*
                    视频帧
                     */
                    byte[] binBytes = fileToBytes(file);
                    if(binBytes == null || binBytes.length == 0) {
                        Thread.sleep(10);
                        continue;
                    }
                    // Pads each frame with zeros to a multiple of 4: 10 bytes become 12 with 2 pad
                    // bytes, while 12 bytes give paddingLen 4, which means no padding. The FTLV
                    // index records both the real length and the pad count.
                    int paddingLen = 4 - binBytes.length % 4;
                    int alignedBinLen = (binBytes.length / 4 + 1) * 4;
                    if(paddingLen == 4) alignedBinLen = binBytes.length;
                    ftlv.appendFrame(FTLV.AVFlag.Video,1000000 / ftlv.fps,binBytes.length,alignedBinLen - binBytes.length);
                    ByteBuffer dataBuffer = ByteBuffer.allocate(alignedBinLen);
                    dataBuffer.put(binBytes);
                    ByteBuffer buffer = ByteBuffer.wrap(dataBuffer.array());
                    buffer.position(0);
                    // Writes the frame in windows of at most 4096 bytes with a 1 ms pause, so a
                    // 10,000-byte frame goes out as 4096, 4096 and 1808 bytes.
                    buffer.limit(Math.min(4096, buffer.capacity()));
                    while (buffer.hasRemaining()) {
                        dataChannel.write(buffer);
                        buffer.limit(Math.min(buffer.limit() + 4096, buffer.capacity()));
                        Thread.sleep(1);
                    }
                    buffer.clear();
                    index ++;
                    offset ++;
                }
                Thread.sleep(1);
            }

            /*
            读取预计算的最大亮度值
             */
            int max[] = readCachedMaxBrightness(filePath);
            maxBrightness = max[0];
            maxBrightness1 = max[1];
            Log.d(TAG, "sendVideo: bri:"+maxBrightness + " bri1:" + maxBrightness1);
            ftlv.setMaxBrightness(maxBrightness);
            ftlv.setMaxBrightness1(maxBrightness1);
            /*
            音频部分
             */
            if(!isSendCancel && !killed){
                while (!App.isAudioExtractFinish) {
                    Thread.sleep(100);
                }
                File file = new File(audioPath);
                if(file.exists()){
                    byte[] binBytes = fileToBytes(file);
                    int paddingLen = 4 - binBytes.length % 4;
                    int alignedBinLen = (binBytes.length / 4 + 1) * 4;
                    if(paddingLen == 4) alignedBinLen = binBytes.length;
                    int timeStamp = (int)((frameCount)*1000000/ftlv.fps);
                    ftlv.appendFrame(FTLV.AVFlag.Audio,timeStamp,binBytes.length,alignedBinLen - binBytes.length);
                    ByteBuffer dataBuffer = ByteBuffer.allocate(alignedBinLen);
                    dataBuffer.put(binBytes);
                    ByteBuffer buffer = ByteBuffer.wrap(dataBuffer.array());
                    dataChannel.write(buffer);
                }
                /*
                索引表、头部
                 */
                byte[] idxTable = ftlv.getIdxsData();
                ByteBuffer buf = ByteBuffer.wrap(idxTable);
                dataChannel.write(buf);
                Thread.sleep(1000);
                byte[] load = Send.GetFileHeader(ftlv.getHeaderData());
                Log.d(TAG, "send ftlv head: " + ByteUtils.bytesToHex(load));
                // State 4 waits for the device's 255 reply. If the reply has not come within 20 s,
                // the send is marked failed (6) and the data link closed. Both are set before the
                // header goes, since the reply may come at once.
                sendState = 4;
                sendOverTimer = new Timer();
                sendOverTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendState = sendState == 4 ? 6 : sendState;
                        if (dataChannel != null) {
                            try {
                                dataChannel.close();
                                Log.d(TAG, "sendVideo: dataChannel set null");
                                dataChannel = null;
                            } catch (IOException e) {
                                Log.e(TAG, "run: " + e.getMessage());
                            }
                        }
                    }
                }, 20000);
                commandSend(load);
            }else {
                // On cancel or kill no header is sent; the state becomes 7 for cancel or 6 for
                // kill, and the data link is closed.
                if(isSendCancel) sendState = 7;
                else if(killed) sendState = 6;
                Log.d(TAG, "sendVideo: 断开");
                if (dataChannel != null) {
                    try {
                        dataChannel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                dataChannel = null;
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "sendvideo onError: "+e.getMessage());
                            // An error before completion marks the send failed but keeps states 5
                            // to 7, then ends the whole session.
                            sendState = sendState < 5 ? 6 : sendState;
                        kill();
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: 发送结束");
                    }
                });
    }

    /**
     * 发bin文件
     */
    private void sendVideoBin() {
        // Streams the .pov frames raw, with no FTLV index table or header, so only the device's
        // 255 reply or the 20 s timer ends the send.
        if (dataChannel == null) return;
        io.reactivex.Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            sendState = 3;
            String filePath = String.format("%s/%s/%s",
                    App.getInstance().getMediasFolder(),
                    sendFile.getFolderName(),mac);
            String audioPath = String.format("%s/%s",
                    App.getInstance().getAudioFolder(),
                    "audio.wav");
            int frameCount = sendFile.getFrameCount();
            int playDuaration = sendFile.getPlayDuration();
            int fps = frameCount * 1000 / playDuaration;
            offset = 1;
            int index = 1;
            // Each N.pov is polled every 1 ms until toPov has written it, then sent in 4096-byte
            // windows.
            while (offset <= frameCount) {
                if (isSendCancel || killed) {
                    break;
                }
                String imgPath = String.format("%s/%s",
                        filePath,index + ".pov");
                File file = new File(imgPath);
                if(file.exists()){
                    /*
                    视频帧
                     */
                    RandomAccessFile raf = new RandomAccessFile(file,"r");
                    byte[] binBytes = new byte[(int)raf.length()];
                    raf.read(binBytes);
                    ByteBuffer buf = ByteBuffer.wrap(binBytes);
                    buf.position(0);
                    buf.limit(Math.min(4096, buf.capacity()));
                    while (buf.hasRemaining()){
                        dataChannel.write(buf);
                        buf.limit(Math.min(buf.limit() + 4096, buf.capacity()));
                        Thread.sleep(1);
                    }
                    buf.clear();
                    raf.close();
                    index ++;
                    offset ++;
                }
                Thread.sleep(1);
            }
            /*
            音频部分
             */
            if(!isSendCancel && !killed){
                /*
                 * 未禁用声音且不止一帧时发送音频
                 */
                if(deviceParameter.getVoice_disable() == 0 && frameCount > 1){
                    while (!App.isAudioExtractFinish) {
                        Thread.sleep(100);
                    }
                    File file = new File(audioPath);
                    if (file.exists()) {
                        byte[] binBytes = fileToBytes(file);
                        // The audio is sized to 44100 bytes per second of play time, so 10000 ms
                        // gives 441,000 bytes; a shorter WAV is zero-padded and a longer one is
                        // cut. The long literal keeps the product from overflowing an int for long
                        // durations.
                        int size = (int) (44100L * playDuaration / 1000);
                        ByteBuffer dataBuffer = ByteBuffer.allocate(size);
                        if (binBytes.length <= size) dataBuffer.put(binBytes, 0, binBytes.length);
                        else dataBuffer.put(binBytes, 0, size);
                        ByteBuffer buffer = ByteBuffer.wrap(dataBuffer.array());
                        dataChannel.write(buffer);
                    } else {    //本地文件不存在则发送命令
                        // Without a local audio file the device is told about the audio with a
                        // command instead.
                        commandSend(Send.NoticeAudio());
                    }
                }
                // The device may answer 255 as soon as the data is in: state 4 and its timer first.
                sendState = 4;
                sendOverTimer = new Timer();
                sendOverTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendState = sendState == 4 ? 6 : sendState;
                        if (dataChannel != null) {
                            try {
                                dataChannel.close();
                                Log.d(TAG, "sendVideo: dataChannel set null");
                                dataChannel = null;
                            } catch (IOException e) {
                                Log.e(TAG, "run: " + e.getMessage());
                            }
                        }
                    }
                }, 20000);
                // Waits 1 s before completing; the 255 reply may already have changed the state by
                // then.
                Thread.sleep(1000);
            }else {
                if(isSendCancel) sendState = 7;
                else if(killed) sendState = 6;
                Log.d(TAG, "sendVideo: 断开");
                if (dataChannel != null) {
                    try {
                        dataChannel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                dataChannel = null;
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "sendvideo onError: "+e.getMessage());
                        sendState = sendState < 5 ? 6 : sendState;
                        kill();
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: 发送结束");
                    }
                });
    }

    /**
     * Sends one frame, 1.bin, as FTLV with the display time as its duration, in 1024-byte windows,
     * then the index table; after a 1 s pause the header goes over the command channel.
     */
    private void sendImage() {
        if (dataChannel == null) return;
        io.reactivex.Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            sendState = 3;
            String filePath = String.format("%s/%s/%s",
                    App.getInstance().getMediasFolder(),
                    sendFile.getFolderName(),mac);
            int frameCount = sendFile.getFrameCount();
            FTLV ftlv = new FTLV(deviceType,frameCount,imageDisplayTime * 1000,true);
            ftlv.fileType = deviceParameter.getContent_type();
            offset = 1;
            /*
            读取最大亮度值
             */
            int max[] = readCachedMaxBrightness(filePath);
            maxBrightness = max[0];
            maxBrightness1 = max[1];
            String binPath = String.format("%s/%s",filePath,"1.bin");
            File file = new File(binPath);
            if(file.exists()){
                byte[] binBytes = fileToBytes(file);
                int paddingLen = 4 - binBytes.length % 4;
                int alignedBinLen = (binBytes.length / 4 + 1) * 4;
                if(paddingLen == 4) alignedBinLen = binBytes.length;
                ftlv.appendFrame(FTLV.AVFlag.Video,imageDisplayTime * 1000,binBytes.length,alignedBinLen - binBytes.length);
                ByteBuffer dataBuffer = ByteBuffer.allocate(alignedBinLen);
                dataBuffer.put(binBytes);
                ByteBuffer buffer = dataBuffer;
                buffer.position(0);
                buffer.limit(Math.min(1024, buffer.capacity()));
                while (buffer.hasRemaining()) {
                    dataChannel.write(buffer);
                    buffer.limit(Math.min(buffer.limit() + 1024, buffer.capacity()));
                }
                offset ++;
            }
            /*
            索引表
             */
            byte[] idxTable = ftlv.getIdxsData();
            ByteBuffer buf = ByteBuffer.wrap(idxTable);
            dataChannel.write(buf);
            Thread.sleep(1000);
            // Brightness is set after the index table has been built but before the header is
            // created, so only the header carries it.
            ftlv.setMaxBrightness(maxBrightness);
            ftlv.setMaxBrightness1(maxBrightness1);
            /*
             * 头部
             */
            byte[] load = Send.GetFileHeader(ftlv.getHeaderData());
            sendState = 4;
            commandSend(load);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                        kill();
                    }

                    @Override
                    public void onComplete() {
                        if (!isSendCancel && !killed) {
                            // The 20 s failure check runs through a main-thread Handler rather
                            // than sendOverTimer, so the 255 reply does not cancel it. If the
                            // reply has already arrived, the state is 5 and the channel is null,
                            // so nothing changes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendState = sendState == 4 ? 6 : sendState;
                                    if (dataChannel != null) {
                                        try {
                                            dataChannel.close();
                                            dataChannel = null;
                                        } catch (IOException e) {
                                            Log.e(TAG, "run: " + e.getMessage());
                                        }
                                        UIUtil.showToastForLong(R.string.send_file_failer);
                                    }
                                }
                            }, 20000);
                        }
                    }
                });
    }

    /**
     * 发送图片bin数据
     */
    private void sendImageBin() {
        // Decodes 1.bin as a bitmap and converts it with BinTool, using the device configure and a
        // square frame of jpg_size. The result is streamed raw in 1024-byte windows with no FTLV
        // wrapper.
        if (dataChannel == null) return;
        io.reactivex.Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            sendState = 3;
            BinTool binTool = new BinTool();
            binTool.setConfigure(configure);
            binTool.takeMold(deviceParameter.getJpg_size(),deviceParameter.getJpg_size());
            String filePath = String.format("%s/%s/%s",
                    App.getInstance().getMediasFolder(),
                    sendFile.getFolderName(),mac);
            int frameCount = sendFile.getFrameCount();
            offset = 1;
            String binPath = String.format("%s/%s",filePath,"1.bin");
            File file = new File(binPath);
            if(file.exists()){
                Bitmap bitmap = BitmapFactory.decodeFile(binPath);
                byte[] binBytes = binTool.toBin(bitmap);
                ByteBuffer buffer = ByteBuffer.wrap(binBytes);
                buffer.position(0);
                buffer.limit(Math.min(1024, buffer.capacity()));
                while (buffer.hasRemaining()) {
                    dataChannel.write(buffer);
                    buffer.limit(Math.min(buffer.limit() + 1024, buffer.capacity()));
                }
                offset ++;
            }
            // State 4 is set only after the data has been written; completion then depends on the
            // device's 255 reply or the delayed check below.
            sendState = 4;
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                        kill();
                    }

                    @Override
                    public void onComplete() {
                        if (!isSendCancel && !killed) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendState = sendState == 4 ? 6 : sendState;
                                    if (dataChannel != null) {
                                        try {
                                            dataChannel.close();
                                            dataChannel = null;
                                        } catch (IOException e) {
                                            Log.e(TAG, "run: " + e.getMessage());
                                        }
                                        UIUtil.showToastForLong(R.string.send_file_failer);
                                    }
                                }
                            }, 20000);
                        }
                    }
                });
    }

    /**
     * Sizes the buffer from available(), which for a local file is its remaining length, and reads
     * it in a single call; an open or read error returns null.
     */
    private byte[] fileToBytes(File file) {
        try {
            FileInputStream inputStream = new FileInputStream(file);
            Log.d(TAG, "wytimg size: " + inputStream.available());
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return buffer;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "fileToBytes: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "fileToBytes: " + e.getMessage());
        }
        return null;
    }

    /**
     * 直接读取预计算的最大亮度值
     */
    private int[] readCachedMaxBrightness(String filePath) {
        // Reads two cached values from the files brightness and brightness1 in the media folder,
        // and returns them in that order.
        int max[] = new int[2];
        int maxBrightness = 0,maxBrightness1 = 0;
        File maxBrightnessFile = new File(filePath, "brightness");
        File maxBrightnessFile1 = new File(filePath, "brightness1");

        maxBrightness = readBrightnessFile(maxBrightnessFile);
        maxBrightness1 = readBrightnessFile(maxBrightnessFile1);

        max[0] = maxBrightness;
        max[1] = maxBrightness1;
        return max;
    }

    /**
     * Parses trimmed decimal text, so "180\n" gives 180; a missing, empty or unparsable file gives
     * 0.
     */
    private int readBrightnessFile(File file) {
        if(!file.exists()) {
            return 0;
        }
        int res = 0;
        try{
            byte[] bytes = fileToBytes(file);
            if(bytes == null || bytes.length == 0){
                return 0;
            }
            String str = new String(bytes);
            str = str.trim();
            res = Integer.parseInt(str);
            Log.d("Brightness", "使用预计算亮度值: " + file.getName() + "=" + res);
        } catch (Exception e) {
            Log.e(TAG, "readCachedMaxBrightness: " + e.getMessage());
        }
        return res;
    }

    /**
     * Returns the first network, in the order the system lists them, that has Wi-Fi transport and
     * lacks the Wi-Fi P2P capability, or null if none qualifies.
     */
    private Network findRegularWifiNetwork() {
        Context appContext = App.getInstance().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                    !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_WIFI_P2P)) {
                return network;
            }
        }
        return null;  // 未找到普通WiFi网络
    }
    
    public boolean getKilled(){
        return killed;
    }

    /**
     * Reached from the heartbeat checker, the reader and the data jobs. The lock and the killed
     * check make the teardown run only once per session. After it, connect() has to run again to
     * open the channels and recreate the job container.
     */
    private synchronized void kill() {
        if(killed) return;
        Log.d(TAG, "kill: ");
        killed = true;
        connectStatus = false;
        if (myDisposables != null) {
            myDisposables.dispose();
            myDisposables = null;
        }
        isSendFile = false;
        try {
            if (commandChannel != null)
                commandChannel.close();
        } catch (Exception e2) {
            Log.e(TAG, "connect: " + e2.getMessage());
        }
        if (dataChannel != null) {
            try {
                dataChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        commandChannel = null;
        dataChannel = null;
        // Listeners get a devicedisconnect event with code 0 and no data.
        postMessage("devicedisconnect", 0, mac, null);
    }

    /**
     * Called before a new send so that attempts are counted from zero and the UI sees state 1.
     */
    public void readyToSend() {
        resendTimes = 0;
        sendState = 1;
    }

    /**
     * Streaming loops see the flag before the next frame and then set state 7 and close the data
     * link. heartFlag is set so that the checker does not kill the session as soon as heartbeats
     * resume.
     */
    public void cancelSend() {
        heartFlag = true;
        isSendFile = false;
        isSendCancel = true;

        offset = 0;
        sendCode = -1;
    }

    /**
     * Clears the current media and returns the state to 0 after a send has finished or been
     * abandoned.
     */
    public void resetSend() {
        isSendCancel = false;

        offset = 0;
        sendFile = null;
        sendState = 0;
    }

    /**
     * Listeners get the event name, a code (usually the frame type), the device MAC as key and the
     * payload. The message is posted from whatever thread calls this method.
     */
    private <T> void postMessage(String event, int code, String key, T data) {
        MessageWrap<T> messageWrap = new MessageWrap<>();
        messageWrap.setEvent(event);
        messageWrap.setCode(code);
        messageWrap.setKey(key);
        messageWrap.setData(data);
        EventBus.getDefault().post(messageWrap);
    }
    /**
     * Writes into an FTLV folder under the app's external files directory, only while external
     * storage is mounted; the folder and file are created when missing.
     */
    private void saveToSdCard(byte[] data,String fileName,boolean isAdd) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = App.getInstance().getExternalFilesDir(null).getPath() + "/FTLV";
            File destDir = new File(path);
            if (!destDir.exists()) destDir.mkdir();
            path = destDir.getPath() + "/" + fileName;
            RandomAccessFile file = null;
            File destFile = new File(path);
            if (!destFile.exists()) {
                try {
                    destFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                file  = new RandomAccessFile(destFile,"rw");
                // Appends at the end of the file when isAdd is set; otherwise writes from offset
                // 0.
                if(isAdd)  file.seek(destFile.length());
                else file.seek(0);
                file.write(data);
                file.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disposes any remaining jobs if the object is collected without kill() having run.
     */
    @Override
    protected void finalize() {
        if (myDisposables != null)
            myDisposables.dispose();
    }

    public String getMac() {
        return mac;
    }

    /**
     * Projection counts as active only after the device answers with code 0; the data link uses a
     * 100 KB send buffer.
     */
    public void projectionStart() {
        projectionState = false;
        connectDataTcp(Send.Projection(1), 100);
    }

    /**
     * Sends the stop command asynchronously and closes the data link right away.
     */
    public void projectionStop() {
        projectionState = false;
        commandSend(Send.Projection(0));
        if (dataChannel != null) {
            try {
                dataChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        dataChannel = null;
    }

    /**
     * Frames each chunk as the projection header, three size bytes and the data, then writes it in
     * 1024-byte windows. A null channel or a failed write stops the loop and marks projection
     * inactive.
     */
    public void projectionData(byte[] data) {
        int size = data.length;
        byte[] sizeBytes = ByteUtils.intToLittle(size, 3);
        ByteBuffer buffer = ByteBuffer.allocate(size + 4);
        buffer.put(ProtocolCommand.DMZ_F20AD_PROHEADER);
        buffer.put(sizeBytes);
        buffer.put(data);

        buffer.position(0);
        buffer.limit(Math.min(1024, buffer.capacity()));
        while (buffer.hasRemaining()) {
            try {
                if (dataChannel == null) {
                    projectionState = false;
                    return;
                }
                dataChannel.write(buffer);
                buffer.limit(Math.min(buffer.limit() + 1024, buffer.capacity()));
            } catch (IOException e) {
                e.printStackTrace();
                projectionState = false;
                return;
            }
        }
    }

    public Transcoding getTranscoding() {
        return transcoding;
    }

}
