package appserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the app server's media store (its CDN): the files of the seed's "media" collection
 * ({"name": "v1.mp4", "color": "blue", "seconds": 2, "width": 180, "height": 320}), made once with
 * Debian's ffmpeg in a cache folder under the temp dir: .mp4 = H.264/AAC video, .jpg/.png = a
 * picture of one colour, .mp3/.m4a/.aac = a tone.
 */
final class Media {

    private Media() {
    }

    /** Makes what is missing and returns the cache folder. */
    static File make(List<JsonObject> items) throws IOException {
        File dir = new File(System.getProperty("java.io.tmpdir"), "appserver-media");
        dir.mkdirs();
        for (JsonObject item : items) {
            String name = Store.str(item, "name");
            String color = item.has("color") ? Store.str(item, "color") : "gray";
            String seconds = item.has("seconds") ? Store.str(item, "seconds") : "2";
            String size = (item.has("width") ? Store.str(item, "width") : "180") + "x"
                    + (item.has("height") ? Store.str(item, "height") : "320");
            // A .spec file beside each keeps what it was made from, so a changed seed item remakes it.
            File out = new File(dir, name);
            File spec = new File(dir, name + ".spec");
            String want = color + " " + seconds + " " + size;
            if (out.isFile() && spec.isFile() && new String(Files.readAllBytes(spec.toPath()), "UTF-8").equals(want)) {
                continue;
            }
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            File tmp = File.createTempFile("make", "." + ext, dir);
            List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
            if (ext.equals("mp4")) {
                cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "color=c=" + color + ":s=" + size + ":d=" + seconds + ":r=15",
                        "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                        "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", "-movflags", "+faststart"));
            } else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("webp")) {
                cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "color=c=" + color + ":s=" + size, "-frames:v", "1"));
            } else {
                cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds));
            }
            cmd.add(tmp.getPath());
            try {
                Process p = new ProcessBuilder(cmd).inheritIO().start();
                if (p.waitFor() != 0) {
                    System.out.println("[appserver] ffmpeg could not make " + name);
                    tmp.delete();
                    continue;
                }
            } catch (IOException | InterruptedException e) {
                System.out.println("[appserver] no ffmpeg for " + name + ": " + e);
                tmp.delete();
                continue;
            }
            Files.move(tmp.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            Files.write(spec.toPath(), want.getBytes("UTF-8"));
        }
        return dir;
    }

    /**
     * The file for a requested name in dir; a sized picture name "a_200x200.jpg" (ImageUrlUtils
     * asks for those) maps to "a.jpg". Null when there is none.
     */
    static File find(File dir, String name) {
        if (name.contains("/") || name.contains("..")) {
            return null;
        }
        File f = new File(dir, name);
        if (!f.isFile()) {
            f = new File(dir, name.replaceFirst("_\\d+x\\d+(\\.[A-Za-z0-9]+)$", "$1"));
        }
        return f.isFile() ? f : null;
    }

    static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".webp")) {
            return "image/webp";
        } else if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (n.endsWith(".m4a") || n.endsWith(".aac")) {
            return "audio/mp4";
        } else if (n.endsWith(".json") || n.endsWith(".lrc") || n.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }
}
