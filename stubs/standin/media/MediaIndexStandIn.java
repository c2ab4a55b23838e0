/*
 * Stands in for the device's media index (the system's MediaStore provider, authority "media"),
 * which the host here does not have. It answers MediaStore.Images queries from the image files
 * found under one folder (setFolder) and its subfolders, each subfolder being an album (bucket).
 * Columns: _data, _id, bucket_display_name, bucket_id, datetaken (the file's last-modified time).
 * Selection: none or "column=?"; sort order: "column [ASC|DESC]". Register it with
 * Robolectric.setupContentProvider(MediaIndexStandIn.class, "media").
 */
package standin.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaIndexStandIn extends ContentProvider {

    private static final String[] COLUMNS = { "_data", "_id", "bucket_display_name", "bucket_id",
            "datetaken" };
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif",
            "bmp", "webp");
    private static File folder;

    public static void setFolder(File root) {
        folder = root;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Any path ending in /images/media, internal or external volume alike, gets the same rows,
        // while MediaStore keeps each volume apart and also serves video, audio and file tables,
        // which throw here.
        if (!uri.getPath().endsWith("/images/media")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<Object[]> rows = new ArrayList<>();
        List<File> files = new ArrayList<>();
        collectImages(folder, files);
        Collections.sort(files);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            File parent = file.getParentFile();
            // _id is the file's 1-based place in path order, worked out anew on each query, so ids
            // shift as files come and go, unlike MediaStore's stable row ids; bucket_id is text
            // here, not MediaStore's integer, so it sorts as a string.
            rows.add(new Object[] { file.getAbsolutePath(), (long) (i + 1), parent.getName(),
                    String.valueOf(parent.getAbsolutePath().hashCode()), file.lastModified() });
        }
        if (selection != null) {
            String[] parts = selection.split("=");
            if (parts.length != 2 || !parts[1].trim().equals("?") || selectionArgs == null
                    || selectionArgs.length != 1) {
                throw new IllegalArgumentException("Unsupported selection " + selection);
            }
            int column = columnIndex(parts[0].trim());
            List<Object[]> kept = new ArrayList<>();
            for (Object[] row : rows) {
                if (String.valueOf(row[column]).equals(selectionArgs[0])) {
                    kept.add(row);
                }
            }
            rows = kept;
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            String[] parts = sortOrder.trim().split("\\s+");
            final int column = columnIndex(parts[0]);
            final boolean descending = parts.length > 1
                    && parts[1].toUpperCase(Locale.ROOT).equals("DESC");
            Collections.sort(rows, new Comparator<Object[]>() {
                @SuppressWarnings("unchecked")
                @Override
                public int compare(Object[] a, Object[] b) {
                    int order = ((Comparable<Object>) a[column]).compareTo(b[column]);
                    return descending ? -order : order;
                }
            });
        }
        String[] columns = projection != null ? projection : COLUMNS;
        int[] indexes = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            indexes[i] = columnIndex(columns[i]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[indexes.length];
            for (int i = 0; i < indexes.length; i++) {
                values[i] = row[indexes[i]];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static int columnIndex(String name) {
        int index = Arrays.asList(COLUMNS).indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("Unknown column " + name);
        }
        return index;
    }

    private static void collectImages(File dir, List<File> files) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                collectImages(child, files);
            } else if (IMAGE_EXTENSIONS.contains(
                    name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))) {
                files.add(child);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI, where MediaStore gives a MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The media index stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media index stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media index stand-in is read-only");
    }
}
