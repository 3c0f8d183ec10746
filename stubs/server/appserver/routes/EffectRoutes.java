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
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app server's recording-effect configuration: the filter list (the store's
 * "filters", from stubs/server/filters.json) and the dynamic resources, here the filter package "andFilterV2", a zip holding one
 * colour lookup table (512x512 PNG, 8x8 tiles of 64x64) per listed filter, named by its
 * android_identity and tinted with its "tint", listed with DynamicResRoutes' resources. Also the sticker list (the store's "stickers", from
 * stubs/server/stickers.json), each sticker a zip of its effect description (a .json naming its
 * image) and the image, a PNG in its "color", with the digest DaojuDownloadJob checks.
 */
public class EffectRoutes implements Routes {

    private static final String STICKER_SALT = "*sv?file^6";

    @Override
    public void register(AppServer server) {
        // FilterListProtocol: the list the recorder and the editor read (cached as it comes).
        server.get(AppServer.SV + "/conf/filters/v3", req -> req.ok(filters(req.store())));
        server.get("/dyres/andFilterV2.zip", req -> req.send(200, "application/zip", filterPackage(req.store())));
        // DaojuResourceRequest: the stickers, [{rid, name, ico, url, digest, version}].
        server.get(AppServer.SV + "/record/daoju/resource", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject s : req.store().list("stickers")) {
                JsonObject item = Store.copy(s);
                item.remove("color");
                item.addProperty("url", req.server().url() + "/daoju/" + Store.num(s, "rid") + ".zip");
                item.addProperty("digest", DynamicResRoutes.digest(stickerPackage(s), STICKER_SALT));
                list.add(item);
            }
            req.ok(list);
        });
        server.prefix("/daoju/", req -> {
            String rid = req.path().replaceAll(".*/", "").replace(".zip", "");
            JsonObject sticker = req.store().find("stickers", "rid", rid);
            if (sticker == null) {
                req.send(404, "text/plain", new byte[0]);
            } else {
                req.send(200, "application/zip", stickerPackage(sticker));
            }
        });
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
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(lut(Color.decode(Store.str(f, "tint"))), "png", png);
                putEntry(zip, Store.str(f, "android_identity"), png.toByteArray());
            }
        }
        return bytes.toByteArray();
    }

    /** A sticker's package: "sticker.json" naming its image "sticker.png", a 64x64 square in its colour. */
    private static byte[] stickerPackage(JsonObject sticker) throws IOException {
        JsonObject effect = new JsonObject();
        effect.addProperty("name", Store.str(sticker, "name"));
        effect.addProperty("image", "sticker.png");
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(Store.str(sticker, "color")).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            putEntry(zip, "sticker.json", effect.toString().getBytes("UTF-8"));
            putEntry(zip, "sticker.png", png.toByteArray());
        }
        return bytes.toByteArray();
    }

    private static void putEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        // A fixed time keeps the package, and so its digest, the same on every request.
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * The filter package's entry in the dynamic resources (DynamicResRoutes lists it), or null on
     * a server with no filters (the base seed; stubs/server/filters.json adds some).
     */
    static JsonObject filterResource(appserver.Request req) throws IOException {
        return req.store().list("filters").isEmpty() ? null
                : DynamicResRoutes.resource(1, req.server().url() + "/dyres/andFilterV2.zip", filterPackage(req.store()));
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
}
