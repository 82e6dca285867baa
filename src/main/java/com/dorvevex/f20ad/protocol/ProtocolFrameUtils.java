/*
 * Builds and parses the framed byte messages of a device link, and decodes fixed-layout payloads
 * into model objects. Each frame is a 0x68 header byte, a function code, a little-endian 16-bit
 * content length, the content, and a little-endian CRC16 computed over all the bytes before it.
 * createFrame assembles outgoing frames, and parseFrame scans a receive buffer for a header and
 * yields a Frame once the whole frame and a matching CRC are present. parseDeviceInfo,
 * parsePlaylistLegacy and parsePlaylist read byte arrays field by field in little-endian order.
 * The class keeps no mutable state; its constants name function codes, one-byte request and
 * response values, and a few prebuilt packets.
 */
package com.dorvevex.f20ad.protocol;

import com.dorvevex.f20ad.model.DeviceInfo;
import com.dorvevex.f20ad.model.PlaylistItem;
import com.dorvevex.f20ad.utilities.ByteUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class ProtocolFrameUtils {

    /**
     * Width of one record read by parsePlaylist: 21 + 1 + 2 + 2 + 1 + 1 + 9 + 23 = 60 bytes.
     */
    private static final int PLAYLIST_ITEM_SIZE = 60;
    /**
     * First byte of every frame built by createFrame; parseFrame discards bytes until it reads
     * this value.
     */
    private static final byte FRAME_HEADER = 0x68;
    // UDP 广播
    public static final byte FUNCTION_CODE_UDP_BROADCAST = 0x00;
    // 通讯初始化握手，请求数据: 01:File Channel; 00:Command Channel
    public static final byte FUNCTION_CODE_INIT_CONNECT = 0x10;
    // 版本号查询
    public static final byte FUNCTION_CODE_QUERY_FIRMWARE_VERSION = 0x11;
    // 设备信息查询
    public static final byte FUNCTION_CODE_QUERY_DEVICE_INFO = 0x12;
    // 亮度控制
    public static final byte FUNCTION_CODE_BRIGHT_CONTROL = 0x13;
    // 心跳保持
    public static final byte FUNCTION_CODE_HEARTBEAT = 0x14;
    // 软件更新
    public static final byte FUNCTION_CODE_FIRMWARE_UPDATE = 0x15;
    // 修改 Wi-Fi 配置
    public static final byte FUNCTION_CODE_EDIT_WIFI_CONFIG = 0x16;
    // 关闭/开启屏幕
    public static final byte FUNCTION_CODE_POWER_CONTROL = 0x17;
    // 角度设置
    public static final byte FUNCTION_CODE_SET_ANGLE = 0x18;
    // 保存状态
    public static final byte FUNCTION_CODE_SAVE_STATE = 0x19;
    // 文件发送
    public static final byte FUNCTION_CODE_FILE_SEND = 0x30;
    // 播放列表查询
    public static final byte FUNCTION_CODE_PLAYLIST_QUERY = 0x31;
    // 播放列表删除
    public static final byte FUNCTION_CODE_PLAYLIST_ITEM_DELETE = 0x32;
    // 播放列表移动
    public static final byte FUNCTION_CODE_PLAYLIST_ITEM_MOVE = 0x33;
    // 更新播放条目
    public static final byte FUNCTION_CODE_PLAYLIST_ITEM_UPDATE = 0x34;
    // 播放列表控制
    public static final byte FUNCTION_CODE_PLAYLIST_CONTROL = 0x35;

    /**
     * 通讯初始化请求数据字段
     */
    public static final byte REQ_DATA_CHANEL_FILE = 0x01;
    public static final byte REQ_DATA_CHANEL_COMMAND = 0x00;
    /**
     * 播放列表条目请求数据字段
     */
    public static final byte REQ_DATA_ITEM_PLAY_REPEATEDLY = 0x02;
    public static final byte REQ_DATA_ITEM_PLAY_NOW = 0x01;
    public static final byte REQ_DATA_ITEM_DELETE_ONE = 0x00;
    public static final byte REQ_DATA_ITEM_DELETE_ALL = 0x01;
    /**
     * 设备亮度控制请求数据字段
     */
    public static final byte REQ_DATA_BRIGHT_LOW = 0x02;
    public static final byte REQ_DATA_BRIGHT_MEDIUM = 0x01;
    public static final byte REQ_DATA_BRIGHT_HIGH = 0x00;
    /**
     * 设备开关机状态控制请求数据字段
     */
    public static final byte REQ_DATA_POWER_ON = 0x01;
    public static final byte REQ_DATA_POWER_OFF = 0x00;
    /**
     * 设备局域网-热点网络请求数据字段
     */
    public static final byte REQ_DATA_NETWORK_TYPE_AP = 0x00;
    public static final byte REQ_DATA_NETWORK_TYPE_STA = 0x01;
    /**
     * 设备定时开关机状态控制请求数据字段
     */
    public static final byte REQ_DATA_TIMER_SWITCH_OFF = 0x00;
    public static final byte REQ_DATA_TIMER_SWITCH_ON = 0x01;
    /**
     * 设备主从播放设置请求数据字段
     */
    public static final byte REQ_DATA_SYNC_OFF = 0x00;
    public static final byte REQ_DATA_SYNC_SUB = 0x01;
    public static final byte REQ_DATA_SYNC_MAIN = 0x02;
    /**
     * 上图状态查询当前显示请求数据字段
     */
    public static final byte REQ_DATA_QUERY_CURRENT_PLAYING = 0x00;
    /**
     * 通讯初始化响应数据字段
     */
    public static final byte RES_DATA_SOCKET_UNCONNECTED = 0x00;
    public static final byte RES_DATA_SOCKET_CONNECTED = 0x01;
    /**
     * 文件传送响应数据字段
     */
    public static final byte RES_DATA_FILE_SEND_ACCEPT = 0x00;
    public static final byte RES_DATA_FILE_SEND_NO_SPACE = 0x01;
    public static final byte RES_DATA_FILE_SEND_ID_CONFLICT = 0x02;
    public static final byte RES_DATA_FILE_SEND_SD_ERROR = 0x03;
    public static final byte RES_DATA_FILE_SEND_IO_ERROR = 0x04;
    public static final byte RES_DATA_FILE_SEND_FINISHED = 0x05;
    public static final byte RES_DATA_FILE_SEND_OUT_OF_LIMIT = 0x06;
    /**
     * 设备心跳保持响应数据字段
     */
    public static final byte RES_DATA_HEARTBEAT_OK = 0x00;
    public static final byte RES_DATA_HEARTBEAT_RAM_ERROR = 0x01;
    public static final byte RES_DATA_HEARTBEAT_SD_ERROR = 0x02;
    public static final byte RES_DATA_HEARTBEAT_ROUTER_CONN_ERROR = 0x04;
    /**
     * 设备软件升级响应数据字段
     */
    public static final byte RES_DATA_OTA_VERIFY_ERROR = 0x03;
    public static final byte RES_DATA_OTA_ACCEPT = 0x00;
    public static final byte RES_DATA_OTA_REFUSED = 0x01;
    public static final byte RES_DATA_OTA_VERIFY_OK = 0x02;

    /**
     * 播放列表查询响应数据字段
     */
    public static final byte RES_DATA_PLAYLIST_CURRENT_SHOWING = 0x00;
    public static final byte RES_DATA_PLAYLIST_CURRENT_SHOWING_REPEATEDLY = 0x01;

    /**
     * Wi-Fi 配置响应数据字段
     */
    public static final byte RES_DATA_WIFI_CONFIG_OK = 0x00;

    /**
     * Only checkUdpPackage reads this; it is the frame header followed by
     * FUNCTION_CODE_UDP_BROADCAST and one more fixed byte.
     */
    private static final byte[] PACKAGE_UDP_BROADCAST = {(byte) 0x68, (byte) 0x00, (byte) 0x55};

    // 命令通道初始化数据包
    public static final byte[] PACKAGE_INIT_COMMAND_CONNECT = {(byte) 0x68, (byte) 0x10, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x10, (byte) 0xC9};
    // 文件通道初始化数据包
    public static final byte[] PACKAGE_INIT_FILE_CONNECT = {(byte) 0x68, (byte) 0x10, (byte) 0x01, (byte) 0x00, (byte) 0x01, (byte) 0xD1, (byte) 0x09};
    // 发送心跳包
    public static final byte[] PACKAGE_HEARTBEAT = {(byte) 0x68, (byte) 0x14, (byte) 0x00, (byte) 0x00, (byte) 0x5C, (byte) 0x40};

    /**
     * Matches on the first three bytes only, so any trailing bytes in the datagram are ignored.
     */
    public static boolean checkUdpPackage(byte[] data) {
        if (data.length < 3) {
            return false;
        }
        byte[] head = Arrays.copyOf(data, 3);
        return Arrays.equals(head, PACKAGE_UDP_BROADCAST);
    }

    // 建立组包
    // 帧格式为：
    // 帧头｜功能码｜内容长度 | 内容 | crc16校验码
    // 1个字节 1个字节 2个字节 N个字节 2个字节
    public static ByteBuffer createFrame(byte functionCode, byte[] content) {

        // A null content is treated as empty, which gives a 6-byte frame with a zero length field.
        int contentSize = (content == null) ? 0 : content.length;

        // For example, 3 content bytes give 1 + 1 + 2 + 3 + 2 = 9 bytes in the frame.
        int frameLength = 1 + 1 + 2 + contentSize + 2;
        // Little-endian order applies to both the length field and the CRC; parseFrame reads the
        // length back as unsigned, in the range 0 to 65535.
        ByteBuffer frameBuffer = ByteBuffer.allocate(frameLength).order(ByteOrder.LITTLE_ENDIAN)
                .put(FRAME_HEADER)
                .put(functionCode)
                .putShort((short) contentSize);
        if (content != null) {
            frameBuffer.put(content);
        }
        // The CRC covers the header, function code, length and content but not itself; the backing
        // array's first 4 + contentSize bytes are already written at this point.
        int length = 1 + 1 + 2 + contentSize;
        int crc = CRC16.get(frameBuffer.array(), 0, length);
        // Written low byte first, which is the order parseFrame compares against.
        frameBuffer.putShort((short) crc);
        Timber.d("create frame: [%s]", ByteUtils.bytesToHex(frameBuffer.array(), ' '));
        ((Buffer) frameBuffer).flip();
        // The preceding flip sets the limit to the frame length and the position to zero, so the
        // returned buffer is ready to be read from its start.
        return frameBuffer;
    }


    /**
     * 解析数据
     *
     * @param buffer 接收到的数据, 数据不完整或校验失败时返回 null
     */
    public static Frame parseFrame(ByteBuffer buffer) {

        ((Buffer) buffer).mark();//标志, 帧头位置
        // The buffer must be in read mode with at least one byte remaining, otherwise get throws
        // BufferUnderflowException.
        byte b = buffer.get();
        // 寻找起始帧头
        while (b != FRAME_HEADER) {//如果不是帧头，则不断读取
            // If the buffer runs out while searching, null is returned without a reset, so the
            // skipped non-header bytes stay consumed.
            if (!buffer.hasRemaining()) {
                return null;
            }
            ((Buffer) buffer).mark();
            b = buffer.get();
        }

        // From here on, every incomplete case resets to the mark, which sits on the header byte,
        // so a later call with more data starts again at the header.
        if (!buffer.hasRemaining()) {//如果帧头后，没有内容了
            ((Buffer) buffer).reset();
            return null;
        }
        byte fcode = buffer.get();  // 功能码
        if (buffer.remaining() < 2) { //长度字段也没收完
            ((Buffer) buffer).reset();
            return null;
        }

        // Masking with 0xFFFF reads the length as unsigned, so a stored 0x8000 gives 32768 rather
        // than a negative count.
        int length = buffer.getShort() & 0xFFFF;
        // 数据长度
        if (buffer.remaining() < length + 2) {//数据还没有接收完，需要接收数据 + 2字节CRC校验码
            ((Buffer) buffer).reset();
            // The check needs the content plus the 2 CRC bytes; for example, a length of 3 needs 5
            // bytes remaining after the length field.
            return null;
        }

        // data, and then crc16
        byte[] content = new byte[length];
        buffer.get(content);

        ((Buffer) buffer).reset();
        // After the reset, the header, function code, length and content are read again as the CRC
        // input, which is 4 + length bytes (7 for a length of 3).
        byte[] frame = new byte[1 + 1 + 2 + length];
        buffer.get(frame);

        byte[] crc = new byte[2];
        // Afterwards the position sits just past the CRC, so the whole frame is consumed whether
        // or not the check below passes.
        buffer.get(crc);

        // 2字节，小端，CRC16校验码
        ByteBuffer crcBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) CRC16.get(frame));
        // The recomputed CRC is laid out little-endian in two bytes and compared byte by byte with
        // the received pair.
        byte[] crcBufferArray = crcBuffer.array();

        if (Arrays.equals(crcBufferArray, crc)) { // 校验成功
            return new Frame(fcode, content);
        } else {
            // Unlike the incomplete cases, this null leaves the frame's bytes consumed, so a
            // following call starts at the next frame.
            Timber.e("Frame CRC16 check error!");
            return null;
        }
    }


    /**
     * The base section is 4+4+1+1+6+1+1+11+9+25+25 = 88 bytes, and shorter input throws
     * BufferUnderflowException; the optional extended section adds 25 bytes, for 113 in all.
     */
    public static DeviceInfo parseDeviceInfo(byte[] data) {
        // 初始化一个存取数据的字节数组
        byte[] temp;
        // 小端序
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        DeviceInfo target = new DeviceInfo();
        // 存储总容量
        target.setStorageCapacity(buffer.getInt());
        // 剩余总容量
        target.setStorageAvailable(buffer.getInt());
        // 状态
        target.setState(buffer.get());
        // 开关机状态
        target.setPowerState(buffer.get());
        // mac
        temp = new byte[6];
        buffer.get(temp);
        target.setMacAddress(temp);
        // 亮度
        target.setBright(buffer.get());
        // 网络模式
        target.setNetworkType(buffer.get());
        // 设备别名
        temp = new byte[11];
        buffer.get(temp);
        // trim removes leading and trailing characters up to U+0020, which includes NUL padding,
        // so a zero-padded field yields only its text.
        target.setAlias(new String(temp, Charset.forName("UTF-8")).trim());
        // ap网络密码
        temp = new byte[9];
        buffer.get(temp);
        target.setPasswordAp(new String(temp, Charset.forName("US-ASCII")).trim());
        // Station Wi-Fi SSID
        temp = new byte[25];
        buffer.get(temp);
        target.setSsidSta(new String(temp, Charset.forName("UTF-8")).trim());
        // Station Wi-Fi Password
        temp = new byte[25];
        buffer.get(temp);
        target.setPasswordSta(new String(temp, Charset.forName("US-ASCII")).trim());

        // With exactly 88 bytes the extended fields keep their defaults; any extra bytes must
        // cover all 25 extended bytes or a read below underflows.
        if (!buffer.hasRemaining()) return target;

        //角度
        target.setAngle(buffer.getShort());
        //显示屏rgb
        temp = new byte[3];
        buffer.get(temp);
        target.setRgbScale(temp);
        //跳过 1 字节
        buffer.get();
        //特殊ID
        target.setSpecialId(buffer.getShort());
        //功能标志
        temp = new byte[2];
        buffer.get(temp);
        target.setFunctionFlag(temp);
        //生产日期
        temp = new byte[3];
        buffer.get(temp);
        target.setManufactureDate(temp);
        //跳过 2 字节
        buffer.get();
        // Together with the previous get, this skips two unused bytes so the sync flag is read at
        // its fixed offset.
        buffer.get();
        //主从状态
        target.setSyncFlag(buffer.get());
        //主从id
        target.setSyncId(buffer.getInt());
        //定时开关机
        target.setTimerSwitch(buffer.get());
        temp = new byte[4];
        buffer.get(temp);
        // The last 4 bytes are kept raw, without interpretation.
        target.setTimer(temp);
        return target;
    }

    // 播放列表解析方式 1
    public static List<PlaylistItem> parsePlaylistLegacy(byte[] data) {
        // 初始化一个存取数据的字节数组
        byte[] temp;
        //每个条目36字节
        int listCount = data.length / 36;
        // Records are 21+1+2+1+1+1+9 = 36 bytes; integer division drops a partial tail, so 80
        // bytes give 2 items and the last 8 bytes are never read.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        List<PlaylistItem> list = new ArrayList<>();
        for (int i = 0; i < listCount; i++) {
            // 生成数据类型
            PlaylistItem item = new PlaylistItem();
            // 文件名
            temp = new byte[21];
            buffer.get(temp);
            item.setFileName(new String(temp, Charset.forName("UTF-8")).trim());
            // 文件类型
            item.setFileType(buffer.get());
            // 每帧持续时间
            item.setFrameDuration(buffer.getShort());
            // 播放次数
            item.setRepeatCount(buffer.get());
            // 播放状态
            item.setPlayingState(buffer.get());
            // 跳过 1 字节
            buffer.get();
            // 文件id
            temp = new byte[9];
            buffer.get(temp);
            // The id is decoded as US-ASCII and trimmed like the file name.
            item.setId(new String(temp, Charset.forName("US-ASCII")).trim());
            list.add(item);
        }
        return list;
    }

    // 播放列表解析方式 2
    public static List<PlaylistItem> parsePlaylist(byte[] data) {
        // 初始化一个存取数据的字节数组
        byte[] temp;
        //每个条目60字节
        int listCount = data.length / PLAYLIST_ITEM_SIZE;
        // Integer division drops a partial tail, so 130 bytes give 2 records and 10 bytes are left
        // unread.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        List<PlaylistItem> list = new ArrayList<>();
        //解析文件列表数据
        for (int i = 0; i < listCount; i++) {
            // 生成数据类型
            PlaylistItem item = new PlaylistItem();
            //文件名
            temp = new byte[21];
            buffer.get(temp);
            item.setFileName(new String(temp, Charset.forName("UTF-8")).trim());
            // 文件类型
            item.setFileType(buffer.get());
            // 帧数量
            item.setFrameCount(buffer.getShort());
            // 每帧持续时间
            item.setFrameDuration(buffer.getShort());
            // 播放次数
            item.setRepeatCount(buffer.get());
            // 播放状态
            item.setPlayingState(buffer.get());
            // 文件id
            temp = new byte[9];
            buffer.get(temp);
            item.setId(new String(temp, Charset.forName("US-ASCII")).trim());
            // 跳过 23 字节
            buffer.get(new byte[23]);
            // add to list
            list.add(item);
        }
        // Items are returned in the order their records appear in the array.
        return list;
    }

    /**
     * Holds only the content between the length field and the CRC; the function code is widened
     * from a byte, so a code above 0x7F such as 0x80 arrives as -128, while every code defined
     * above stays positive.
     */
    public static class Frame {
        public int functionCode;
        public byte[] data;

        Frame(int fcode, byte[] data) {
            this.functionCode = fcode;
            this.data = data;
        }
    }
}
