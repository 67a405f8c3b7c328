// Stand-in for the forum server (which cannot be had here): the images and files whose URLs it
// hands out (Store.url). A stored attachment is served from the store; any other image path is
// a small solid PNG, its colour taken from the path, so that each picture shows and differs.
package forumstub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Media {
    private Media() {
    }

    /** data/<path>: an attachment's bytes (its "content" in the store), or a PNG for an image path. */
    static Object data(Call c) throws IOException {
        String path = c.path.substring("/data/".length());
        List<Map<String, Object>> files = c.store.where("attachments", "name", path);
        if (!files.isEmpty()) {
            return attachment(files.get(0));
        }
        if (!path.matches("(?i).+\\.(png|jpe?g|gif)")) {
            return null;
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        return png(image);
    }

    /** A stored attachment's bytes (its "content"), typed by its name. */
    static Call.File attachment(Map<String, Object> file) {
        String type = URLConnection.guessContentTypeFromName(String.valueOf(file.get("name")));
        return new Call.File(type == null ? "application/octet-stream" : type,
                String.valueOf(file.get("content")).getBytes(StandardCharsets.UTF_8));
    }

    /** The image as a PNG file. */
    static Call.File png(BufferedImage image) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Call.File("image/png", png.toByteArray());
    }
}
