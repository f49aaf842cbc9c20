/*
 * Stands in for the app's file store on this machine: the object storage bucket "chatfile" that the
 * OSS SDK puts uploads into (requests to //<key> at an IP endpoint, signed with what /file/sign
 * answers), and the file_domain / imgthumb_domain hosts that serve every stored file at /<key>
 * with its content type. The backend's own files are plain placeholders made here: the pictures
 * its answers name (gift/*.png, drift-bottle scenes bottle/*.webp, chat and cover backgrounds,
 * icons, motions and stickers), the default avatar of new users, the gift effect
 * archives that download_data lists and the app's release (soft_version) apk.
 */
package com.pelvonor.stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.stub.backend.StandInBackend.Call;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Files {

    static final String BUCKET = "chatfile";
    /**
     * The folders of the backend's own pictures that its answers name (gifts, scenes, backgrounds,
     * icons, motions, stickers). The gif faces (gif/) are left out: the app shows them through
     * android-gif-drawable, whose native decoder does not load in this host.
     */
    private static final Set<String> OWN_FOLDERS = new HashSet<>(Arrays.asList("gift", "bottle", "chat_background",
            "background", "my_icon", "room_icon", "motion", "video_effect"));
    static final String DEFAULT_AVATAR = "avatar/default.png";
    private static final String ACCESS_KEY_ID = "stand-in";

    /** One stored file: its bytes and the content type it was put with. */
    static final class Stored {
        final String type;
        final byte[] bytes;

        Stored(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** key (no leading slash) -> file. */
    private final Map<String, Stored> stored = new ConcurrentHashMap<>();
    private final byte[] secret = new byte[20];
    /** The newest release of the app (number, support_number, name, intro, filename), as soft_version answers it. */
    JSONObject release;

    Files() {
        new SecureRandom().nextBytes(secret);
        // the release installed here (AndroidManifest's versionCode / versionName)
        release(54, "5.1.54.0731", "");
    }

    /** Holds a release of the app and its apk (a placeholder archive); the newest one is offered. */
    synchronized void release(int number, String name, String intro) {
        if (release != null && release.getIntValue("number") >= number) {
            return;
        }
        String filename = "apk/app-" + name + ".apk";
        stored.put(filename, new Stored("application/vnd.android.package-archive",
                zip(new String[]{"release.txt"}, new byte[][]{name.getBytes(StandardCharsets.UTF_8)})));
        JSONObject r = new JSONObject(true);
        r.put("number", number);
        r.put("support_number", 0);
        r.put("name", name);
        r.put("intro", intro);
        r.put("filename", filename);
        release = r;
    }

    /** soft_version: the newest release the stand-in holds. */
    static Object softVersion(Call c, JSONObject target) {
        synchronized (c.backend.files) {
            return c.backend.files.release.clone();
        }
    }

    /**
     * download_data: the room gift effect archives it holds, one per gift of the catalogue (id, url,
     * md5), the stickers' archive, and no gift video effects.
     */
    static Object downloadData(Call c, JSONObject target) {
        JSONArray gifts = new JSONArray();
        for (JSONObject g : c.store.find("gift", g -> true)) {
            long id = g.getLongValue("id");
            String key = "gift/effect/" + id + ".zip";
            // an effect is two frames in a folder named for the gift, the form GiftEffectHelper plays
            Stored zip = c.backend.files.stored.computeIfAbsent(key, k -> new Stored("application/zip",
                    zip(new String[]{id + "/1.png", id + "/2.png"}, new byte[][]{png(colour(key), 64), png(colour(key) ^ 0xffffff, 64)})));
            JSONObject item = new JSONObject(true);
            item.put("id", String.valueOf(id));
            item.put("url", key);
            item.put("md5", hex(md5(zip.bytes)));
            gifts.add(item);
        }
        // the recorder's stickers (video_effect's names), unpacked by the app into files/stickers/<name>
        Stored stickers = c.backend.files.stored.computeIfAbsent("video_effect/stickers.zip", k -> new Stored("application/zip",
                zip(new String[]{"stickers/cat_ears/cat_ears.png", "stickers/rabbit/rabbit.png"},
                        new byte[][]{png(colour("cat_ears"), 64), png(colour("rabbit"), 64)})));
        JSONObject effect = new JSONObject(true);
        effect.put("url", "video_effect/stickers.zip");
        effect.put("md5", hex(md5(stickers.bytes)));
        JSONObject data = new JSONObject(true);
        data.put("gift", gifts);
        data.put("video_effect", effect);
        data.put("gift_video_effect", new JSONArray());
        return data;
    }

    /** What /file/sign answers for content: the Authorization value "OSS accessKeyId:signature". */
    String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return "OSS " + ACCESS_KEY_ID + ":"
                    + Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers a request for a file: the bucket's (a PUT, or a GET or HEAD signed "OSS ...", of
     * //<key>) and a stored file's (GET, HEAD of /<key>). False when it is none of these (an API call).
     */
    boolean serve(String method, String rawPath, Map<String, String> headers, byte[] body, OutputStream out)
            throws IOException {
        String path = decode(rawPath);
        String auth = headers.get("authorization");
        if ("PUT".equals(method) || (auth != null && auth.startsWith("OSS "))) {
            // the SDK (2.9.5) addresses an IP endpoint as http://ip:port//<key>, the bucket being the host's
            String key = path.replaceFirst("^/+", "");
            if (!sign(canonical(method, headers, "/" + BUCKET + "/" + key)).equals(headers.get("authorization"))) {
                write(out, 403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>"
                        + "SignatureDoesNotMatch</Code><Message>The request signature we calculated does not match"
                        + " the signature you provided.</Message></Error>").getBytes(StandardCharsets.UTF_8), true);
            } else if ("PUT".equals(method)) {
                String type = headers.get("content-type");
                stored.put(key, new Stored(type == null ? "application/octet-stream" : type, body));
                write(out, 200, null, new byte[0], false, "ETag: \"" + hex(md5(body)).toUpperCase() + "\"");
            } else {
                Stored file = stored.get(key);
                writeFile(out, method, file);
            }
            return true;
        }
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            return false;
        }
        Stored file = find(path.substring(1));
        if (file == null) {
            return false;
        }
        writeFile(out, method, file);
        return true;
    }

    /** A stored file, or one of the backend's own pictures (made once, on first ask). */
    private Stored find(String key) {
        Stored file = stored.get(key);
        if (file != null) {
            return file;
        }
        int slash = key.indexOf('/');
        if (!key.equals(DEFAULT_AVATAR) && (slash < 0 || key.indexOf('/', slash + 1) >= 0
                || !OWN_FOLDERS.contains(key.substring(0, slash)))) {
            return null;
        }
        if (key.endsWith(".png")) {
            return stored.computeIfAbsent(key, k -> new Stored("image/png", png(colour(k), 96)));
        }
        if (key.endsWith(".webp")) {
            return stored.computeIfAbsent(key, k -> new Stored("image/webp", webp(colour(k), 96)));
        }
        return null;
    }

    /** The string the OSS SDK signs: verb, Content-MD5, Content-Type, Date, x-oss-* headers, resource. */
    private static String canonical(String method, Map<String, String> headers, String resource) {
        StringBuilder s = new StringBuilder(method).append('\n');
        for (String h : new String[]{"content-md5", "content-type", "date"}) {
            String value = headers.get(h);
            s.append(value == null ? "" : value).append('\n');
        }
        for (Map.Entry<String, String> h : new TreeMap<>(headers).entrySet()) {
            if (h.getKey().startsWith("x-oss-")) {
                s.append(h.getKey()).append(':').append(h.getValue()).append('\n');
            }
        }
        return s.append(resource).toString();
    }

    private static void writeFile(OutputStream out, String method, Stored file) throws IOException {
        if (file == null) {
            write(out, 404, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code></Error>"
                    .getBytes(StandardCharsets.UTF_8), true);
        } else {
            write(out, 200, file.type, file.bytes, !"HEAD".equals(method));
        }
    }

    private static void write(OutputStream out, int code, String type, byte[] bytes, boolean withBody, String... extra)
            throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(code == 200 ? " OK" : " Error").append("\r\n");
        if (type != null) {
            head.append("Content-Type: ").append(type).append("\r\n");
        }
        head.append("Content-Length: ").append(bytes.length).append("\r\n");
        head.append("x-oss-request-id: ").append(Long.toHexString(System.nanoTime())).append("\r\n");
        for (String h : extra) {
            head.append(h).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        if (withBody) {
            out.write(bytes);
        }
        out.flush();
    }

    private static String decode(String path) {
        try {
            return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return path;
        }
    }

    static String hex(byte[] bytes) {
        return String.format("%0" + bytes.length * 2 + "x", new java.math.BigInteger(1, bytes));
    }

    static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- placeholders ----

    private static final int[] PALETTE = {0xe57373, 0x64b5f6, 0x81c784, 0xffb74d, 0xba68c8, 0x4db6ac, 0xf06292, 0xa1887f};

    /** A colour told by the name, from a palette of light ones. */
    private static int colour(String name) {
        return PALETTE[Math.floorMod(name.hashCode(), PALETTE.length)];
    }

    /** A square PNG of one colour. */
    static byte[] png(int rgb, int size) {
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0; // no filter
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // IHDR: width, height, bit depth 8, colour type 2 (RGB), compression, filter, interlace
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        png.writeBytes(int32(data.length));
        png.writeBytes(name);
        png.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.writeBytes(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    /**
     * A square still lossless WebP (VP8L) of one opaque colour: no transforms, no colour cache, and
     * five one-symbol prefix codes (green, red, blue, alpha, distance), so the pixels take no bits.
     */
    static byte[] webp(int rgb, int size) {
        long bits = 0;
        int n = 0;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(0x2f);
        int[][] fields = {{size - 1, 14}, {size - 1, 14}, {0, 1}, {0, 3}, {0, 1}, {0, 1}, {0, 1},
                {1, 1}, {0, 1}, {1, 1}, {(rgb >> 8) & 0xff, 8},
                {1, 1}, {0, 1}, {1, 1}, {(rgb >> 16) & 0xff, 8},
                {1, 1}, {0, 1}, {1, 1}, {rgb & 0xff, 8},
                {1, 1}, {0, 1}, {1, 1}, {0xff, 8},
                {1, 1}, {0, 1}, {0, 1}, {0, 1}};
        for (int[] f : fields) {
            bits |= (long) f[0] << n;
            n += f[1];
            while (n >= 8) {
                data.write((int) (bits & 0xff));
                bits >>>= 8;
                n -= 8;
            }
        }
        if (n > 0) {
            data.write((int) bits);
        }
        byte[] vp8l = data.toByteArray();
        int pad = vp8l.length % 2;
        ByteArrayOutputStream webp = new ByteArrayOutputStream();
        webp.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        webp.writeBytes(le32(4 + 8 + vp8l.length + pad));
        webp.writeBytes("WEBPVP8L".getBytes(StandardCharsets.US_ASCII));
        webp.writeBytes(le32(vp8l.length));
        webp.writeBytes(vp8l);
        webp.writeBytes(new byte[pad]);
        return webp.toByteArray();
    }

    private static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** A zip archive of the named entries, with fixed times so the same entries give the same bytes. */
    static byte[] zip(String[] names, byte[][] contents) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < names.length; i++) {
                ZipEntry entry = new ZipEntry(names[i]);
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(contents[i]);
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
