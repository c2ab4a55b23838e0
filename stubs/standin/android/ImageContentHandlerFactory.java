// Stands in for Android's URLConnection.getContent() on the JVM that hosts the app (Robolectric):
// Android has no handler for image types and hands back the body's InputStream, which
// GalleryTabActivity decodes; the JDK's own handler gives an AWT image producer instead.
package standin.android;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;

public class ImageContentHandlerFactory implements ContentHandlerFactory {
    /** Puts the factory in place for this JVM; the JVM takes one factory only, so a later call keeps the first. */
    public static void install() {
        try {
            URLConnection.setContentHandlerFactory(new ImageContentHandlerFactory());
        } catch (Error alreadySet) {
            // set by an earlier test class in this JVM
        }
    }

    @Override
    public ContentHandler createContentHandler(String mimetype) {
        if (!mimetype.startsWith("image/")) {
            return null;
        }
        return new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                return connection.getInputStream();
            }
        };
    }
}
