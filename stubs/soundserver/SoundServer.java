// 替身：声音项目的后台服务（Web API、文件服务器、在线侦听 Socket），供测试与启动命令在本机使用
package soundserver;

import com.example.soundproject.entitys.AppUpadeLog;
import com.example.soundproject.entitys.BindUserTable;
import com.example.soundproject.entitys.DevInfo;
import com.example.soundproject.entitys.FeedBack;
import com.example.soundproject.entitys.RecordInfo;
import com.example.soundproject.entitys.ResultMsg;
import com.example.soundproject.entitys.SoundNormalFiles;
import com.example.soundproject.entitys.SoundPoint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SoundServer {
    private static final String SEED = "stubs/soundserver/seed.json";
    private static final List<String> FILE_PREFIXES = Arrays.asList("NetFile", "DemoNetFile", "ExampleNetFile");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter NAME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    // 1x1 白色 PNG 占位图
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4XmP4//8/AAX+Av70KtMJAAAAAElFTkSuQmCC");
    private static SoundServer instance;

    public String appVer;                       // GetAppVer 返回的版本
    public List<SoundPoint> points;             // 测点
    public List<RecordInfo> files;              // 声音文件
    public List<SoundNormalFiles> normalFiles;  // 正常声音文件
    public List<DevInfo> devices;               // 采集模块
    public List<BindUserTable> binds;           // 电话与模块的绑定
    public Map<String, String> names;           // 电话 -> 用户名称
    public Map<String, String> codes;           // 电话 -> 最近下发的验证码
    public List<FeedBack> feedbacks;            // 意见反馈
    public List<String> marks;                  // KA02 标记：电话+测点编号+"01"/"02"
    public List<String> segments;               // 背景声音片段：文件ID+":"+开始+"-"+结束
    public int httpPort;                        // Web API 与文件服务器端口
    public int livePort;                        // 在线侦听（SOCKS 5）端口
    public final File root = new File("target/netfile").getAbsoluteFile();  // 文件服务器根目录

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, byte[]> wavCache = new HashMap<>();
    private int seq;

    // 种子数据文件的结构
    private static class Seed {
        String appVer;
        String fileTime;
        List<DevInfo> devices;
        List<BindUserTable> binds;
        Map<String, String> names;
        List<SoundPoint> points;
        Map<String, Integer> fileCounts;
        List<SoundNormalFiles> normalFiles;
    }

    public static synchronized SoundServer start() {
        if (instance == null) {
            try {
                SoundServer server = new SoundServer();
                server.reset();
                server.open();
                instance = server;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("后台替身启动失败", e);
            }
        }
        return instance;
    }

    private void open() throws IOException, InterruptedException {
        final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "soundserver-http")));
        // 在守护线程中启动，派发线程随之为守护线程
        Thread t = daemon(http::start, "soundserver-start");
        t.start();
        t.join();
        httpPort = http.getAddress().getPort();
        livePort = new LiveServer(this).port();
        // 把本 JVM 的代理指向自己，代码里的固定地址不会被真正访问
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(httpPort));
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(livePort));
        System.out.println("后台替身已启动：HTTP 127.0.0.1:" + httpPort + "，侦听 127.0.0.1:" + livePort + "，文件目录 " + root);
    }

    // 重新载入种子数据，并重建文件目录
    public synchronized void reset() {
        Seed seed;
        try (Reader in = new InputStreamReader(new FileInputStream(SEED), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(in, Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException("无法读取种子数据 " + new File(SEED).getAbsolutePath(), e);
        }
        seq = 1000;
        appVer = seed.appVer;
        devices = new ArrayList<>(seed.devices);
        binds = new ArrayList<>(seed.binds);
        names = new HashMap<>(seed.names);
        points = new ArrayList<>(seed.points);
        normalFiles = new ArrayList<>(seed.normalFiles);
        codes = new ConcurrentHashMap<>();
        feedbacks = new CopyOnWriteArrayList<>();
        marks = new CopyOnWriteArrayList<>();
        segments = new CopyOnWriteArrayList<>();
        files = new ArrayList<>();
        LocalDateTime base = LocalDateTime.parse(seed.fileTime, TIME);
        for (SoundPoint p : points) {
            Integer count = seed.fileCounts.get(p.SoundPointCode);
            for (int i = 0; count != null && i < count; i++) {
                files.add(record(p, i, base.minusHours(i)));
            }
        }
        try {
            materialize();
        } catch (IOException e) {
            throw new UncheckedIOException("无法生成文件目录 " + root, e);
        }
    }

    // 按测点生成一条声音文件记录
    private RecordInfo record(SoundPoint p, int i, LocalDateTime time) {
        String code = p.SoundPointCode;
        RecordInfo r = new RecordInfo();
        r.SoundFileID = "F" + (++seq);
        r.SoundPointID = p.SoundPointID;
        r.GatheringModuleCode = module(code);
        r.SoundPointCode = code;
        r.SoundDevID = p.GatheringModuleID;
        r.SoundFileName = time.format(NAME) + "-" + code.substring(Math.max(0, code.length() - 8)) + ".wav";
        r.RecordTime = time.format(TIME);
        r.SoundFileSrc = soundPath(r);
        r.image = 1;
        r.FileDesc = "";
        r.TempMax = Math.round((p.TempMax - (i % 4) * 0.7) * 10) / 10.0;
        r.TempAvg = Math.round((p.TempAvg - (i % 3) * 0.5) * 10) / 10.0;
        r.ManualWarnFlag = "0";
        r.FllowFlag = "0";
        r.DeNoiseFlag = i % 5 == 4 ? "1" : "0";
        r.SampleFlag = "0";
        r.UpLoadFlag = "1";
        r.SoundFileState = String.valueOf(i % 4);
        r.Creator = "系统";
        r.CreateDate = r.RecordTime;
        r.ReMark = "";
        return r;
    }

    // 生成文件服务器上的声音、图像文件
    private void materialize() throws IOException {
        if (root.exists()) {
            try (java.util.stream.Stream<Path> walk = Files.walk(root.toPath())) {
                for (Path f : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(f);
                }
            }
        }
        root.mkdirs();
        for (RecordInfo r : files) {
            double hz = baseHz(r.SoundPointCode);
            write(soundPath(r), wav(hz, 0.08));
            if ("1".equals(r.DeNoiseFlag)) write(denoisePath(r), wav(hz, 0));
            String img = "ImageFiles/" + sub(r.SoundPointCode) + "/SoundImage/" + r.SoundFileName.substring(0, 21);
            write(img + "-ft.png", PNG);
            write(img + "-ftlog.png", PNG);
            write(img + "-all.png", PNG);
        }
        for (SoundPoint p : points) {
            if (!isEmpty(p.SoundPointImgSrc)) write(iconPath(p, p.SoundPointImgSrc), PNG);
            if (!isEmpty(p.SoundPointImgSrc2)) write(iconPath(p, p.SoundPointImgSrc2), PNG);
        }
        for (SoundNormalFiles n : normalFiles) {
            write(normalPath(n), wav(baseHz(n.SoundPointCode), 0.05));
        }
    }

    // ---------- HTTP ----------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"203.0.113.10".equals(ex.getRequestURI().getHost())) {
                // 经代理时请求行带完整网址：后台只在代码里的这一个地址上，发往别处的请求没有应答
                notFound(ex);
            } else if (path.startsWith("/api/")) {
                byte[] body = readAll(ex.getRequestBody());
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Object answer;
                synchronized (this) {
                    answer = api(path, q, body, type);
                }
                if (answer == null) {
                    notFound(ex);
                } else {
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                serveFile(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // Web API：按路径分发，返回要序列化的对象，null 表示 404
    private Object api(String path, Map<String, String> q, byte[] body, String type) throws IOException {
        switch (path) {
            case "/api/AppUpdateLog/GetAppVer": {
                AppUpadeLog log = new AppUpadeLog();
                log.AppName = "声音监测";
                log.AppVer = appVer;
                return log;
            }
            case "/api/SoundPoint/GetPointCodeByDevCode": {
                List<SoundPoint> list = new ArrayList<>();
                for (SoundPoint p : points) {
                    if (findBind(arg(q, "Phone"), module(p.SoundPointCode)) != null) list.add(p);
                }
                return list;
            }
            case "/api/User/GetModuleUserLevel": {
                BindUserTable b = findBind(arg(q, "Phonenumer"), arg(q, "DevCode"));
                if (b != null) return b;
                b = new BindUserTable();
                b.BindUserID = "";
                b.GatheringModuleCode = arg(q, "DevCode");
                b.BindPhone = arg(q, "Phonenumer");
                b.UserLevel = 0;
                return b;
            }
            case "/api/User/GetVCode": {
                String phone = arg(q, "Phonenumer");
                if (findDevice(arg(q, "DevCode")) == null) return msg("0", "设备代码不存在");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("短信验证码 " + phone + ": " + code);
                ResultMsg m = msg("1", "验证码已发送");
                m.Code = code;
                return m;
            }
            case "/api/User/SetModulePhone": {
                String phone = arg(q, "Phonenumer"), dev = arg(q, "DevCode"), name = arg(q, "Name");
                if (findDevice(dev) == null) return msg("0", "设备代码不存在");
                if (findBind(phone, dev) == null) {
                    BindUserTable b = new BindUserTable();
                    b.BindUserID = "B" + (++seq);
                    b.GatheringModuleCode = dev;
                    b.BindPhone = phone;
                    b.UserLevel = 1;
                    binds.add(b);
                }
                names.put(phone, name);
                return msg("1", "绑定成功");
            }
            case "/api/DevInfo/GetDevList": {
                List<DevInfo> list = new ArrayList<>();
                for (DevInfo d : devices) {
                    if (findBind(arg(q, "ID"), d.SoundDevCode) == null) continue;
                    d.SoundDevPointCount = 0;
                    for (SoundPoint p : points) {
                        if (module(p.SoundPointCode).equals(d.SoundDevCode)) d.SoundDevPointCount++;
                    }
                    list.add(d);
                }
                return list;
            }
            case "/api/SoundFiles/GetSoundFileListByDevCodeAndTop":
                return fileList(arg(q, "SoundPointCode"), 0, num(q, "Top"));
            case "/api/SoundFiles/GetSoundFileListByNum":
                return fileList(arg(q, "SoundPointCode"), num(q, "StartIndex"), num(q, "Count"));
            case "/api/SoundFiles/SoundFileFllow":
            case "/api/SoundFiles/SoundFileUnFllow": {
                RecordInfo f = findFile(arg(q, "SoundFileID"));
                if (f == null) return msg("0", "文件不存在");
                boolean follow = path.endsWith("/SoundFileFllow");
                f.FllowFlag = follow ? "1" : "0";
                return msg("1", follow ? "关注成功" : "取消关注成功");
            }
            case "/api/SoundFiles/SoundFileAddRemark": {
                RecordInfo f = findFile(arg(q, "SoundFileID"));
                String remark = arg(q, "Remark");
                if (f == null) return msg("0", "文件不存在");
                f.ReMark = remark;
                f.FllowFlag = "1";
                return msg("1", "备注成功");
            }
            case "/api/SoundNormalFile/GetNormalFileListByCode": {
                List<SoundNormalFiles> list = new ArrayList<>();
                for (SoundNormalFiles n : normalFiles) {
                    if (arg(q, "SoundPointCode").equals(n.SoundPointCode)) list.add(n);
                }
                return list;
            }
            case "/api/SoundNormalFile/SetNormalFileByFileID":
                return setNormal(findFile(arg(q, "SoundFileID")), arg(q, "SoundType"), arg(q, "Phone"));
            case "/api/SoundNormalFile/SetBackgrondFileBySoundFile": {
                RecordInfo f = findFile(arg(q, "SoundFileID"));
                int start = num(q, "StartTime"), end = num(q, "EndTime");
                if (f == null) return msg("0", "文件不存在");
                if (start < 0 || start >= end) return msg("0", "请正确填写截取时间！");
                segments.add(f.SoundFileID + ":" + start + "-" + end);
                SoundPoint p = findPoint(f.SoundPointCode);
                if (p != null) p.IsDeNoiseFileFlag = "1";
                return msg("1", "背景声音设置成功");
            }
            case "/api/SoundPoint/SoundPointUnWarn": {
                SoundPoint p = findPointById(arg(q, "SoundPointID"));
                if (p == null) return msg("0", "测点不存在");
                p.SoundPointState = "0";
                return msg("1", "告警已解除");
            }
            case "/api/SoundPoint/SoundPointUByCode": {
                SoundPoint np = gson.fromJson(new String(body, StandardCharsets.UTF_8), SoundPoint.class);
                SoundPoint old = findPoint(np.SoundPointCode);
                if (old == null) return msg("0", "测点不存在");
                np.ModifyDate = now();
                points.set(points.indexOf(old), np);
                return msg("1", "修改成功");
            }
            case "/api/SoundPoint/UploadIconByID/ifile":
            case "/api/SoundPoint/UploadDevImageByID/ifile":
                return upload(findPointById(arg(q, "SoundPointID")), body, type, path.contains("DevImage"));
            case "/api/FeedBack/AddFeedBack": {
                FeedBack fb = gson.fromJson(new String(body, StandardCharsets.UTF_8), FeedBack.class);
                fb.FeedBackID = "FB" + (++seq);
                fb.FeedBackTime = now();
                fb.HandFlag = "0";
                fb.CreateDate = fb.FeedBackTime;
                feedbacks.add(fb);
                return msg("1", "提交成功");
            }
            default:
                return null;
        }
    }

    // 测点的文件，按采集时间从新到旧，取 [start, start+count)
    private List<RecordInfo> fileList(String code, int start, int count) {
        List<RecordInfo> list = new ArrayList<>();
        for (RecordInfo r : files) {
            if (code.equals(r.SoundPointCode)) list.add(r);
        }
        list.sort(Comparator.comparing((RecordInfo r) -> r.RecordTime == null ? "" : r.RecordTime).reversed());
        int from = Math.min(start, list.size());
        int to = (int) Math.min((long) start + count, list.size());
        return new ArrayList<>(list.subList(from, to));
    }

    // 把声音文件设为正常声音文件，并复制到正常文件目录
    private ResultMsg setNormal(RecordInfo f, String type, String phone) throws IOException {
        if (f == null) return msg("0", "文件不存在");
        SoundNormalFiles n = new SoundNormalFiles();
        n.SoundNormalFileID = "N" + (++seq);
        n.GatheringModuleCode = f.GatheringModuleCode;
        n.SoundPointCode = f.SoundPointCode;
        n.SoundDevID = f.SoundDevID;
        n.SoundNormalFileName = f.SoundFileName;
        n.SoundNormalFileSrc = f.SoundFileSrc;
        n.LoadFlag = "0";
        n.SoundNormalFileType = type.isEmpty() ? "0" : type;
        n.SetTime = now();
        n.IsEnable = "1";
        n.Creator = phone;
        n.CreateDate = n.SetTime;
        normalFiles.add(n);
        f.SampleFlag = "1";
        SoundPoint p = findPoint(f.SoundPointCode);
        if (p != null) p.IsNormalFileFlag = "1";
        File src = new File(root, soundPath(f));
        if (src.isFile()) {
            File dst = new File(root, normalPath(n));
            dst.getParentFile().mkdirs();
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return msg("1", "已设置为正常声音文件");
    }

    // 上传测点图像（multipart/form-data 中名为 file 的部分）
    private ResultMsg upload(SoundPoint p, byte[] body, String type, boolean devImage) throws IOException {
        if (p == null) return msg("0", "测点不存在");
        Map.Entry<String, byte[]> part = filePart(body, type);
        if (part == null) return msg("0", "未收到图像文件");
        String name = part.getKey();
        write(iconPath(p, name), part.getValue());
        if (devImage) {
            p.SoundPointImgSrc2 = name;
        } else {
            p.SoundPointImgSrc = name;
        }
        p.ModifyDate = now();
        return msg("1", "上传成功");
    }

    // 文件服务器：三个前缀指向同一根目录
    private void serveFile(HttpExchange ex, String path) throws IOException {
        String[] seg = path.split("/", 3);
        Path f = seg.length == 3 && FILE_PREFIXES.contains(seg[1]) ? root.toPath().resolve(seg[2]) : null;
        if (f == null || !Files.isRegularFile(f)) {
            notFound(ex);
            return;
        }
        String n = f.getFileName().toString().toLowerCase();
        String type = n.endsWith(".wav") ? "audio/wav" : n.endsWith(".png") ? "image/png"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    // ---------- 数据查找 ----------

    SoundPoint findPoint(String code) {
        for (SoundPoint p : points) {
            if (p.SoundPointCode != null && p.SoundPointCode.equals(code)) return p;
        }
        return null;
    }

    private SoundPoint findPointById(String id) {
        for (SoundPoint p : points) {
            if (p.SoundPointID != null && p.SoundPointID.equals(id)) return p;
        }
        return null;
    }

    BindUserTable findBind(String phone, String module) {
        for (BindUserTable b : binds) {
            if (phone.equals(b.BindPhone) && module.equals(b.GatheringModuleCode)) return b;
        }
        return null;
    }

    private DevInfo findDevice(String module) {
        for (DevInfo d : devices) {
            if (module.equals(d.SoundDevCode)) return d;
        }
        return null;
    }

    private RecordInfo findFile(String id) {
        for (RecordInfo r : files) {
            if (id.equals(r.SoundFileID)) return r;
        }
        return null;
    }

    // ---------- 路径 ----------

    static String module(String code) {
        return code == null ? "" : code.length() > 9 ? code.substring(0, 9) : code;
    }

    // 模块编号/测点序号（编号第 11 位）
    private static String sub(String code) {
        return code.substring(0, 9) + "/" + code.substring(10, 11);
    }

    private static String day(RecordInfo r) {
        return r.RecordTime.substring(0, 4) + r.RecordTime.substring(5, 7) + r.RecordTime.substring(8, 10);
    }

    private static String soundPath(RecordInfo r) {
        return "SoundFiles/" + r.GatheringModuleCode + "/" + r.SoundPointCode.substring(10, 11) + "/" + day(r) + "/" + r.SoundFileName;
    }

    private static String denoisePath(RecordInfo r) {
        return "SoundDeNoiseFiles/" + r.GatheringModuleCode + "/" + r.SoundPointCode.substring(10, 11) + "/" + day(r)
                + "/" + r.SoundFileName.substring(0, 21) + "-denoise.wav";
    }

    private static String normalPath(SoundNormalFiles n) {
        return "SoundNormalFiles/" + n.GatheringModuleCode + "/" + n.SoundPointCode.substring(10, 11) + "/" + n.SoundNormalFileName;
    }

    private static String iconPath(SoundPoint p, String name) {
        return "ImageFiles/" + sub(p.SoundPointCode) + "/Icon/" + name;
    }

    private void write(String rel, byte[] data) throws IOException {
        File f = new File(root, rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    // ---------- 声音 ----------

    // 测点的嗡鸣基频（100~180Hz）
    static double baseHz(String code) {
        return 100 + 20 * Math.floorMod(code.hashCode(), 5);
    }

    // 机器嗡鸣：基频与几个谐波，加少量噪声；16kHz 单声道 16 位小端 PCM 写入 out[off..]
    static void hum(double hz, long start, int samples, double noise, Random rnd, byte[] out, int off) {
        for (int i = 0; i < samples; i++) {
            double w = 2 * Math.PI * hz * (start + i) / 16000.0;
            double v = 0.45 * Math.sin(w) + 0.25 * Math.sin(2 * w) + 0.12 * Math.sin(3 * w) + 0.06 * Math.sin(5 * w)
                    + noise * (rnd.nextDouble() * 2 - 1);
            int s = (int) Math.round(v * 0.7 * 32767);
            out[off + 2 * i] = (byte) s;
            out[off + 2 * i + 1] = (byte) (s >> 8);
        }
    }

    // 2 秒的 WAV 文件
    private byte[] wav(double hz, double noise) {
        String key = hz + "/" + noise;
        byte[] cached = wavCache.get(key);
        if (cached != null) return cached;
        int samples = 32000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        hum(hz, 0, samples, noise, new Random(key.hashCode()), b.array(), 44);
        wavCache.put(key, b.array());
        return b.array();
    }

    // ---------- 工具 ----------

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static ResultMsg msg(String result, String message) {
        ResultMsg m = new ResultMsg();
        m.Result = result;
        m.Message = message;
        return m;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String arg(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    private static int num(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(arg(q, key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                q.put(k, v);
            }
        }
        return q;
    }

    // 取出 multipart/form-data 中名为 file 的部分：文件名 -> 内容
    private static Map.Entry<String, byte[]> filePart(byte[] body, String type) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!bm.find()) return null;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, crlf2, start);
            if (next < 0 || head < 0 || head > next) return null;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
            if (name.find() && "file".equals(name.group(1))) {
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                return new AbstractMap.SimpleEntry<>(fn.find() ? fn.group(1) : "",
                        Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2)));
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }
}
