package appserver.routes;

import appserver.AppServer;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app server's dynamic resources (DynamicResConfRequest, then the downloads of
 * SvResDownloader): the seed's "dynamic_resources", each a zip made at start of white pictures
 * named by its "files", listed by name with its version, download URL and digest (the MD5 of the
 * zip's MD5 and the salt the app checks it with), and served at {server}/dyres/NAME.zip; the
 * filter package of EffectRoutes is listed with them.
 */
public class DynamicResRoutes implements Routes {

    private static final String DIGEST_SALT = "DIGEST_SALT_PLACEHOLDER";

    @Override
    public void register(AppServer server) {
        final JsonObject conf = new JsonObject();
        final File dir;
        try {
            dir = Files.createTempDirectory("appserver-dyres").toFile();
            for (JsonObject res : server.store().list("dynamic_resources")) {
                String name = Store.str(res, "name");
                File zip = new File(dir, name + ".zip");
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                    for (JsonElement file : res.getAsJsonArray("files")) {
                        BufferedImage picture = new BufferedImage(96, 32, BufferedImage.TYPE_INT_RGB);
                        picture.getGraphics().fillRect(0, 0, 96, 32);
                        out.putNextEntry(new ZipEntry(file.getAsString()));
                        ImageIO.write(picture, "png", out);
                        out.closeEntry();
                    }
                }
                conf.add(name, resource(res.get("version").getAsInt(), server.url() + "/dyres/" + zip.getName(),
                        Files.readAllBytes(zip.toPath())));
            }
        } catch (IOException e) {
            throw new IllegalStateException("dynamic resources could not be made", e);
        }
        // DynamicResConfRequest: every resource by name.
        // with the filter package, when the server has filters (EffectRoutes).
        server.get(AppServer.SV + "/conf/dynamic-resource", req -> {
            JsonObject answer = conf.deepCopy();
            JsonObject filters = EffectRoutes.filterResource(req);
            if (filters != null) {
                answer.add("andFilterV2", filters);
            }
            req.ok(answer);
        });
        server.prefix("/dyres/", req -> req.file(new File(dir, new File(req.path()).getName())));
    }

    /** A resource's entry: its version, download URL and digest. */
    static JsonObject resource(int version, String url, byte[] zip) {
        JsonObject item = new JsonObject();
        item.addProperty("version", version);
        item.addProperty("url", url);
        item.addProperty("digest", digest(zip, DIGEST_SALT));
        return item;
    }

    /** The digest the app's downloaders check: the MD5 of the package's MD5 and their salt. */
    static String digest(byte[] zip, String salt) {
        return md5((md5(zip) + salt).getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
