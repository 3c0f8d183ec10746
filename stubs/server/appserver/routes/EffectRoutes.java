package appserver.routes;

import appserver.AppServer;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app server's recording-effect configuration: the filter list (the store's
 * "filters", from stubs/server/filters.json) and the dynamic resources, here the filter package "andFilterV2", a zip holding one
 * colour lookup table (512x512 PNG, 8x8 tiles of 64x64) per listed filter, named by its
 * android_identity and tinted with its "tint". The package's digest is the one the app's
 * downloader checks: md5(md5(zip) + its salt).
 */
public class EffectRoutes implements Routes {

    private static final String SALT = "DIGEST_SALT_PLACEHOLDER";

    @Override
    public void register(AppServer server) {
        // FilterListProtocol: the list the recorder and the editor read (cached as it comes).
        server.get(AppServer.SV + "/conf/filters/v3", req -> req.ok(filters(req.store())));
        // DynamicResConfRequest: resource name -> {url, digest, version}.
        // A server with no filters (the base seed; stubs/server/filters.json adds some) has none.
        server.get(AppServer.SV + "/conf/dynamic-resource", req -> {
            JsonObject config = new JsonObject();
            if (!req.store().list("filters").isEmpty()) {
                byte[] zip = filterPackage(req.store());
                JsonObject item = new JsonObject();
                item.addProperty("url", req.server().url() + "/dyres/andFilterV2.zip");
                item.addProperty("digest", md5(md5(zip).getBytes("UTF-8"), SALT));
                item.addProperty("version", 1);
                config.add("andFilterV2", item);
            }
            req.ok(config);
        });
        server.get("/dyres/andFilterV2.zip", req -> req.send(200, "application/zip", filterPackage(req.store())));
    }

    private static JsonArray filters(Store store) {
        JsonArray list = new JsonArray();
        for (JsonObject f : store.list("filters")) {
            JsonObject copy = Store.copy(f);
            copy.remove("tint");
            list.add(copy);
        }
        return list;
    }

    private static byte[] filterPackage(Store store) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            List<JsonObject> filters = store.list("filters");
            for (JsonObject f : filters) {
                ZipEntry entry = new ZipEntry(Store.str(f, "android_identity"));
                // A fixed time keeps the package, and so its digest, the same on every request.
                entry.setTime(0);
                zip.putNextEntry(entry);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(lut(Color.decode(Store.str(f, "tint"))), "png", png);
                zip.write(png.toByteArray());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The identity lookup table moved a third of the way toward the tint. */
    private static BufferedImage lut(Color tint) {
        BufferedImage img = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 512; y++) {
            for (int x = 0; x < 512; x++) {
                int blue = (y / 64) * 8 + x / 64;
                int r = (x % 64) * 255 / 63;
                int g = (y % 64) * 255 / 63;
                int b = blue * 255 / 63;
                r = (r * 2 + tint.getRed()) / 3;
                g = (g * 2 + tint.getGreen()) / 3;
                b = (b * 2 + tint.getBlue()) / 3;
                img.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        return img;
    }

    private static String md5(byte[] data) {
        return md5(data, "");
    }

    private static String md5(byte[] data, String tail) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            digest.update(tail.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
