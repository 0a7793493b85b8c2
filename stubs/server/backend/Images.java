/*
 * The images of the backend replacement: the placeholders under img/ beside
 * this file and the pictures the app uploads, served back under /img/.
 */
package backend;

import java.io.File;

public class Images {

    /** The absolute URL the app loads an image from. */
    public static String url(String name) {
        return "http://www.focus-api.example/img/" + name;
    }

    static Object serve(Request request) throws Exception {
        String name = request.path.substring("/img/".length());
        byte[] body = request.backend.store.uploads.get(name);
        if (body == null) {
            File file = new File(new File(Backend.HOME, "img"), name.replace("/", ""));
            if (!file.isFile()) {
                return null;
            }
            body = Backend.read(file);
        }
        return new Backend.Raw(name.endsWith(".png") ? "image/png" : "image/jpeg", body);
    }
}
