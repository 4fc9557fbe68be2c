// 替身：采集服务器的在线侦听 Socket（先答 SOCKS 5 握手，再按 MessageTransmit 的报文协议收发），由 SoundServer 启动
package soundserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

class LiveServer {
    private static final int PORT = 5153;          // 应用连接的侦听端口
    private static final int FRAME = 3200;         // 每帧 100ms：1600 个采样，3200 字节
    private static final int MAX_FRAMES = 6000;    // 单次侦听最长 600 秒

    private final SoundServer server;
    private final ServerSocket listener;
    private final Map<String, Conn> streaming = new ConcurrentHashMap<>();  // 模块编号 -> 正在推流的连接

    LiveServer(SoundServer server) throws IOException {
        this.server = server;
        listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        SoundServer.daemon(this::acceptLoop, "soundserver-live").start();
    }

    int port() {
        return listener.getLocalPort();
    }

    private void acceptLoop() {
        while (true) {
            try {
                Conn c = new Conn(listener.accept());
                SoundServer.daemon(c::run, "soundserver-live-conn").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // 一个客户端连接
    private class Conn {
        private final Socket socket;
        private volatile boolean closed;
        private String module;
        private Thread streamer;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                if (!socks(in)) return;
                ByteArrayOutputStream pending = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    pending.write(buf, 0, n);
                    // 报文可能被拆开或粘连：按 7 位长度逐条取出
                    byte[] data = pending.toByteArray();
                    int off = 0;
                    while (data.length - off >= 7) {
                        int len = length(data, off);
                        if (len < 11 || len > 65536) return;  // 报文长度无效，断开
                        if (data.length - off < len) break;
                        String cmd = new String(data, off + 7, 4, StandardCharsets.US_ASCII);
                        String payload = new String(data, off + 11, len - 11, StandardCharsets.UTF_8);
                        handle(cmd, payload);
                        off += len;
                    }
                    pending.reset();
                    pending.write(data, off, data.length - off);
                }
            } catch (IOException ignored) {
                // 客户端断开
            } finally {
                close();
            }
        }

        // SOCKS 5：无认证，只接受 CONNECT 到侦听端口
        private boolean socks(DataInputStream in) throws IOException {
            if (in.readUnsignedByte() != 5) return false;
            byte[] methods = new byte[in.readUnsignedByte()];
            in.readFully(methods);
            boolean noAuth = false;
            for (byte m : methods) noAuth |= m == 0;
            send(new byte[]{5, (byte) (noAuth ? 0 : 0xFF)});
            if (!noAuth || in.readUnsignedByte() != 5) return false;
            int cmd = in.readUnsignedByte();
            in.readUnsignedByte();
            int atyp = in.readUnsignedByte();
            int alen = atyp == 1 ? 4 : atyp == 4 ? 16 : atyp == 3 ? in.readUnsignedByte() : -1;
            if (alen < 0) {
                send(new byte[]{5, 8, 0, 1, 0, 0, 0, 0, 0, 0});
                return false;
            }
            // The requested address is read and dropped and only the port is compared with PORT,
            // so any host on that port is accepted; a SOCKS 5 proxy would connect to that host,
            // while here the same socket then carries the message protocol itself, and the reply's
            // bound address and port are all zeros.
            in.readFully(new byte[alen]);
            int port = in.readUnsignedShort();
            int rep = cmd != 1 ? 7 : port != PORT ? 5 : 0;
            send(new byte[]{5, (byte) rep, 0, 1, 0, 0, 0, 0, 0, 0});
            return rep == 0;
        }

        private void handle(String cmd, String payload) throws IOException {
            if ("KA01".equals(cmd)) {
                String phone = payload.length() >= 11 ? payload.substring(0, 11) : payload;
                String code = payload.length() > 11 ? payload.substring(11).trim() : "";
                listen(phone, code);
            } else if ("KA02".equals(cmd)) {
                server.marks.add(payload);
                System.out.println("侦听标记 " + payload);
            }
        }

        // KA01：00 开始推流，01 模块未连接（测点不存在），03 无权或已被他人使用
        private void listen(String phone, String code) throws IOException {
            if (streamer != null) return;  // 本连接已在侦听
            String mod = SoundServer.module(code);
            String state;
            synchronized (server) {
                if (server.findPoint(code) == null) {
                    state = "01";
                } else if (server.findBind(phone, mod) == null) {
                    state = "03";
                } else if (streaming.putIfAbsent(mod, this) != null) {
                    state = "03";
                } else {
                    state = "00";
                    module = mod;
                }
            }
            send(("0000013KS01" + state).getBytes(StandardCharsets.US_ASCII));
            if ("00".equals(state)) {
                streamer = SoundServer.daemon(() -> stream(code), "soundserver-live-audio");
                streamer.start();
            }
        }

        // 按实时节奏推送 KS02 音频帧
        private void stream(String code) {
            try {
                Thread.sleep(500);
                double hz = SoundServer.baseHz(code);
                Random rnd = new Random();
                long next = Instant.now().toEpochMilli();
                for (int k = 0; k < MAX_FRAMES && !closed; k++) {
                    byte[] frame = new byte[11 + FRAME];
                    System.arraycopy(String.format("%07dKS02", frame.length).getBytes(StandardCharsets.US_ASCII), 0, frame, 0, 11);
                    SoundServer.hum(hz, (long) k * (FRAME / 2), FRAME / 2, 0.08, rnd, frame, 11);
                    send(frame);
                    next += 100;
                    long wait = next - Instant.now().toEpochMilli();
                    if (wait > 0) Thread.sleep(wait);
                }
            } catch (InterruptedException | IOException ignored) {
                // 连接已断开
            } finally {
                close();
            }
        }

        private void send(byte[] data) throws IOException {
            OutputStream out = socket.getOutputStream();
            synchronized (this) {
                out.write(data);
                out.flush();
            }
        }

        private void close() {
            closed = true;
            if (module != null) streaming.remove(module, this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // 忽略
            }
        }
    }

    // 报文头 7 位 ASCII 数字长度，非数字返回 -1
    private static int length(byte[] data, int off) {
        int len = 0;
        for (int i = off; i < off + 7; i++) {
            if (data[i] < '0' || data[i] > '9') return -1;
            len = len * 10 + (data[i] - '0');
        }
        return len;
    }
}
