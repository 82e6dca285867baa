/*
 * Builds the headers and index table of a container file that holds audio and video blocks. After
 * construction, each block is registered with appendFrame in file order. appendFrame returns that
 * block's 20-byte header and advances a running offset that starts after a reserved 512-byte
 * header area. Once all blocks are added, getHeaderData and getIdxsData encode the file header and
 * index from the accumulated offset, audio byte count, video time and entries; called earlier,
 * they reflect only the blocks seen so far. Integers are written little-endian.
 */
package com.dorvevex.f20ad.utilities;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class FTLV {
    /**
     * Bytes reserved at the start of the file. Block offsets begin here, while the header itself
     * encodes to only 46 bytes.
     */
    private static int FILEHEADERLENGTH = 512;
    private static int VERSION = 1;
    private static byte[] IDXHEADER = new byte[]{(byte) 0xA5,0,0,0,0,0,0,0};

    private int deviceType;
    /**
     * One entry per appended block, audio and video alike, in append order.
     */
    List<IdxItem> idxs = new ArrayList<>();
    public int fps = 20;
    FTLVHeader header;
    int frameCount;
    int frameTime;
    int audioLength = 0;
    int offset;
    /**
     * Must be set before getHeaderData is called to change the file flag.
     */
    public int fileType = 0;//类型3时文件标识写入设备类型

    public FTLV(int deviceType, int frameCount, int fps) {
        this.deviceType = deviceType;
        this.fps = fps;
        this.frameCount = frameCount;
        // Frame duration in microseconds: fps 20 gives 50000. An fps of zero throws
        // ArithmeticException.
        this.frameTime = 1*1000*1000/this.fps;
        this.header = new FTLVHeader();
        this.header.version = (byte) VERSION;
        this.header.headerLength = FILEHEADERLENGTH;
        this.header.formCount =this.frameCount;
        this.header.formDuration = this.frameTime;
        this.offset = FILEHEADERLENGTH;
    }
    /**
     * Takes the frame duration directly in microseconds. fps stays at 20 and is not used to derive
     * it.
     */
    public FTLV(int deviceType, int frameCount, int frameTime, boolean isframeTime) {
        this.deviceType = deviceType;
        this.fps = 20;
        this.frameCount = frameCount;
        this.frameTime = frameTime;
        this.header = new FTLVHeader();
        this.header.version = (byte) VERSION;
        this.header.headerLength = FILEHEADERLENGTH;
        this.header.formCount =this.frameCount;
        this.header.formDuration = this.frameTime;
        this.offset = FILEHEADERLENGTH;
    }

    public void setMaxBrightness(int   maxBrightness){
        this.header.maxBrightness = maxBrightness;
    }
    public void setMaxBrightness1(int   maxBrightness){
        this.header.maxBrightness1 = maxBrightness;
    }
    public byte[] appendFrame(AVFlag flag,int totalTime, int length, int padding) {
        AVBlockItemHeader header = new AVBlockItemHeader();
        header.flag = flag.getFlag();
        header.length = length;
        header.duration = totalTime;
        // Only video durations add to totalTime. Audio instead counts its bytes including padding,
        // which getHeaderData subtracts to get the video byte count.
        if (flag==AVFlag.Video){
            this.header.totalTime += totalTime;
        }
        else
            audioLength += (length+padding);
        IdxItem idxItem = new IdxItem();
        // Records where this block's data starts. offset then advances by length plus padding
        // only; the 20 header bytes returned here are not added.
        idxItem.offset = this.offset;
        idxItem.length = length;
        idxs.add(idxItem);
        this.offset += (length + padding);
        return header.encode();
    }


    public int getAVLength() {
        return this.offset-FILEHEADERLENGTH;
    }
    public int getFileLength() {
        // The index is an 8-byte preface plus 8 bytes per entry. After two 1000-byte blocks with
        // 24 padding each, offset is 2560 and the file length is 2584.
        return this.offset + (idxs.size() * 8 + 8);
    }

    public int getFileHeaderLength() {
        return FILEHEADERLENGTH;
    }

    public byte[] getHeaderData() {
        int idxLength = idxs.size() * 8 + 8;
        // Everything after the reserved header that is not audio counts as video data.
        int dataLength = this.offset-FILEHEADERLENGTH - audioLength;
        int fileLength = this.offset + idxLength;
        if(fileType==3)
            header.fileFlag = new char[]{'F', 'T', 'L', (char)this.deviceType};
        header.fileLength = fileLength;
        header.dataLength = dataLength;
        header.audioLength = audioLength;
        header.idxLength = idxLength;
        return header.encode();
    }

    public byte[] getIdxsData() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(idxs.size() * 8 + 8).order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(IDXHEADER);
        for (IdxItem idxItem : idxs) {
            byteBuffer.put(idxItem.encode());
        }
        return byteBuffer.array();
    }

    public enum AVFlag {
        Audio((byte) 0x11), Video((byte) 0x22);
        private byte flag;

        AVFlag(byte flag) {
            this.flag = flag;
        }

        public byte getFlag() {
            return flag;
        }
    }

    public class FTLVHeader {
        /**
         * The side comments give encoded byte widths, not Java field sizes.
         */
        char[] fileFlag = new char[]{'F', 'T', 'L', 'V'};//4
        byte version;   //1
        byte[] retain = new byte[3];    //3
        int fileLength;//4
        int headerLength;//4
        int dataLength;
        int audioLength;
        int idxLength;
        int maxBrightness; //1
        int maxBrightness1; //1
        byte[] retain1 = new byte[6]; //6
        int formDuration;//4    //us
        int formCount;
        int totalTime;


        public byte[] encode() {
            // 4+1+3+20+1+1+6+4+4+2 gives the 46 bytes written below.
            ByteBuffer byteBuffer = ByteBuffer.allocate(46).order(ByteOrder.LITTLE_ENDIAN);
            // One byte per flag char, as the device type in the last one may be 128 or more.
            for (char c : fileFlag) byteBuffer.put((byte) c);
            byteBuffer.put(version);
            byteBuffer.put(retain);
            byteBuffer.putInt(fileLength);
            byteBuffer.putInt(headerLength);
            byteBuffer.putInt(dataLength);
            byteBuffer.putInt(audioLength);
            byteBuffer.putInt(idxLength);
            // Only the low 8 bits are kept, so 300 encodes as 44.
            byteBuffer.put((byte) maxBrightness);
            byteBuffer.put((byte) maxBrightness1);
            byteBuffer.put(retain1);
            byteBuffer.putInt(formDuration);
            byteBuffer.putInt(formCount);
            // Microseconds are rounded up to whole seconds, so 2,050,000 becomes 3, then stored in
            // two bytes.
            int totalTime = (int) Math.ceil((double)this.totalTime/1000000);//向上取整
            byteBuffer.putShort((short) totalTime);
            return byteBuffer.array();
        }
    }

    public class AVBlockItemHeader {
        byte flag;
        byte[] retain = new byte[3];
        int length;
        int duration;  //us
        byte[] retain1 = new byte[8]; //8


        public byte[] encode() {
            // 1+3+4+4+8 gives 20 bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocate(4 * 5).order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(flag);
            byteBuffer.put(retain);
            byteBuffer.putInt(length);
            byteBuffer.putInt(duration);
            byteBuffer.put(retain1);
            return byteBuffer.array();
        }
    }

    public class IdxItem {
        int offset;
        int length;

        public byte[] encode() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(offset);
            byteBuffer.putInt(length);
            return byteBuffer.array();
        }
    }
}
