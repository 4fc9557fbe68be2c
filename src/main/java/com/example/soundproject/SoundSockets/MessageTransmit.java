/*
 * Connects a TCP client to a fixed server, reads length-prefixed frames on a background thread,
 * and forwards them to the listening screen. Each frame starts with a 7-byte ASCII decimal length
 * that counts the whole frame, then a 4-byte command code, then a payload. KS01 frames pass a
 * two-character result to OnlineListenActivity.mHandler, and KS02 frames write their audio payload
 * to the externally assigned dos stream. Outgoing text goes through mSendHandler, which needs
 * run() to have opened mWriter first; stop() closes the socket and streams and quits this thread's
 * looper.
 */
package com.example.soundproject.SoundSockets;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.soundproject.OnlineListenActivity;
import com.example.soundproject.commons.LogTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class MessageTransmit implements Runnable {

    private static final String TAG = "MessageTransmit";
    private static final String SOCKET_IP = "203.0.113.10";
    /**
     * Server endpoint used by run(); the connect attempt gives up after 3000 ms.
     */
    private static final int SOCKET_PORT = 5153;

    public boolean StopFlag = false;
    public DataOutputStream dos;

    private Socket socket;
    private DataInputStream mReader = null;
    private DataOutputStream mWriter = null;
    /**
     * Bytes received but not yet consumed as complete frames; only the receive thread replaces it.
     */
    private volatile byte[] soundallbytes = new byte[0];
    /**
     * Makes the "04" notice go out once per instance, on the first KS02 frame.
     */
    private boolean AccessDataFlag = false;
    private RecvThread soundrecvthread = new RecvThread();
    /**
     * Full length of the frame at the head of soundallbytes; 0 means its header has not been
     * parsed yet.
     */
    private int TelLength;
    public volatile boolean recvthreadexit = false;
    private volatile Looper mLooper;

    /**
     * 连接服务器并启动接收线程
     */
    @Override
    public void run() {
        socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(SOCKET_IP, SOCKET_PORT), 3000);//创建连接，3秒之内未得到回复则直接抛出异常
            socket.setSendBufferSize(8*1024);
            socket.setReceiveBufferSize(8*1024);
            mReader = new DataInputStream(socket.getInputStream());
            mWriter = new DataOutputStream(socket.getOutputStream());

            //使用一个线程接收消息，防止阻塞
            soundrecvthread.start();

            // Looper.loop() blocks, keeping this thread alive until stop() quits mLooper.
            Looper.prepare();
            mLooper = Looper.myLooper();
            Looper.loop();

        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.obj = "无法连接上服务器，请确认本机网络是否正常！";
            OnlineListenActivity.mHandler.sendMessage(msg);
        }
    }

    //关闭Socket
    public void stop() {
        try {
            // Set before the socket closes so the receive loop stops once its pending read
            // returns.
            recvthreadexit = true;
            if (socket.isConnected()) {
                socket.shutdownInput();// 停止
                socket.shutdownOutput();// 停止
                socket.close();
            }
            // dos is assigned outside this class and must be set before stop() runs, or this call
            // throws.
            dos.close();
            mReader.close();
            mWriter.close();
            StopFlag = true;
            if (mLooper != null) mLooper.quit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 音频接收线程
     */
    private class RecvThread extends Thread {
        @Override
        public void run() {

            try {
                byte[] buffer = new byte[8192];
                int len = 0;

                // The exit flag is checked only after read returns, so a blocked read ends through
                // the socket being shut down.
                while ((len = mReader.read(buffer)) > 0 && !recvthreadexit) {

                    byte[] b2 = Arrays.copyOf(buffer, len);
                    soundallbytes = mergebyte(soundallbytes, b2);

                    // Example: header bytes "0000020" give TelLength 20, so bytes 0 to 19 form one
                    // frame.
                    if (TelLength == 0 && soundallbytes.length >= 7) {//通过报文头来解析报文长度
                        byte[] TelLengthByts = Arrays.copyOfRange(soundallbytes, 0, 7);//读取前7位字节数组,为报文的长度信息
                        TelLength = parseTelLength(TelLengthByts);//报文头
                    }


                    // Drains every complete frame in the buffer, since one read can hold several
                    // frames or only part of one.
                    while (soundallbytes.length >= TelLength && TelLength != 0) {
                        byte[] onetelbytes = Arrays.copyOfRange(soundallbytes, 0, TelLength);
                        AnalysisByBytes(onetelbytes);
                        soundallbytes = Arrays.copyOfRange(soundallbytes, TelLength, soundallbytes.length);

                        if (soundallbytes.length > 7) {
                            byte[] TelLengthByts = Arrays.copyOfRange(soundallbytes, 0, 7);//读取前7位
                            TelLength = parseTelLength(TelLengthByts);

                        } else {
                            TelLength = 0;
                        }

                    }
                }

            } catch (Exception e) {
                LogTool.d(TAG, "接收服务端数据出现异常：" + e.toString());
                Message msg = Message.obtain();
                msg.obj = "通讯结束,继续监听请重新进入该界面";
                OnlineListenActivity.mHandler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析报文头中的报文长度（报文头7位 + 指令编号4位）
     */
    private static int parseTelLength(byte[] header) throws IOException {
        // Non-digit header bytes throw NumberFormatException, which ends the receive thread
        // through its catch.
        int length = Integer.parseInt(new String(header));
        // Anything below 11 cannot hold the 7-byte header plus 4-byte command code.
        if (length < 11) {
            throw new IOException("报文长度无效：" + length);
        }
        return length;
    }

    /**
     * 消息发送Handler
     */
    public Handler mSendHandler = new Handler() {
        // Each request is written on a fresh thread, keeping socket I/O off the looper thread that
        // runs this handler.
        @Override
        public void handleMessage(Message msg) {
            LogTool.d(TAG, "handleMessage: " + msg.obj);
            final String send_msg = msg.obj.toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mWriter.write(send_msg.getBytes("utf8"));
                    } catch (Exception e) {
                        LogTool.d(TAG, "向服务端发送请求时出现异常：" + e.toString());
                        e.printStackTrace();
                    }

                }
            }).start();


        }
    };

    /**
     * 字节数组合并
     *
     * @param a 需要合并的字节数组 a
     * @param b 需要合并的字节数组 b
     */
    public byte[] mergebyte(byte[] a, byte[] b) {
        // Copies a and then b into one new array; the receive loop uses it to append each chunk to
        // the unconsumed buffer.
        byte[] mergedBytes = new byte[a.length + b.length];//新建待返回的字节数组,长度为输入的两个字节数组之和
        int k = 0;

        for (int i = 0; i < a.length; i++) {
            mergedBytes[k] = a[i];
            k++;
        }
        for (int i = 0; i < b.length; i++) {
            mergedBytes[k] = b[i];
            k++;
        }
        return mergedBytes;
    }

    /**
     * 解析报文
     */
    private void AnalysisByBytes(byte[] oneteldata) {
        try {
            // Bytes 7 to 10 hold the command code; frames with unknown codes are ignored.
            byte[] CommandCodeByte = Arrays.copyOfRange(oneteldata, 7, 11);//指令编号
            String CommandCode = new String(CommandCodeByte);//指令编号
            switch (CommandCode) {
                case "KS01":
                    // Bytes 11 and 12 of a KS01 frame are sent to the screen as the result string.
                    byte[] ResultCodeByte = Arrays.copyOfRange(oneteldata, 11, 13);//应答结果
                    String ResultCode = new String(ResultCodeByte);
                    Message msg = Message.obtain();
                    msg.obj = ResultCode;
                    OnlineListenActivity.mHandler.sendMessage(msg);
                    break;
                case "KS02":
                    if (AccessDataFlag == false ) {
                        Message msg2 = Message.obtain();
                        msg2.obj = "04";
                        OnlineListenActivity.mHandler.sendMessage(msg2);
                        AccessDataFlag = true;
                    }

                    // Everything after the command code is raw audio; for a 20-byte frame that is
                    // 9 bytes.
                    byte[] soundbytes = Arrays.copyOfRange(oneteldata, 11, oneteldata.length);//音频数据
                    dos.write(soundbytes);

                    break;

            }
        } catch (Exception e) {
            LogTool.d(TAG, "处理服务端数据出现异常：" + e.toString());
            Message msg = Message.obtain();
            msg.obj = "通讯结束,继续监听请重新进入该界面";
            OnlineListenActivity.mHandler.sendMessage(msg);
            e.printStackTrace();
        }

    }

}
