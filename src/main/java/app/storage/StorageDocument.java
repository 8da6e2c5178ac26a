/*
 * Wraps either a java.io.File or a content uri behind one API for name, existence, type, size,
 * deletion and listing. When file is non-null every method goes through it. Otherwise the method
 * queries the content resolver column by column through queryString, and children are built from
 * the same tree uri. Instances come only from fromTree, fromSingle and listFiles.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A file in a granted document tree, or a plain file when the uri is a path or a file:// uri.
 */
public class StorageDocument {
    private final Context context;
    private final Uri uri;
    /**
     * Non-null exactly when the document is a plain file; this choice decides which branch every
     * accessor takes.
     */
    private final File file;

    private StorageDocument(Context context, Uri uri, File file) {
        this.context = context;
        this.uri = uri;
        this.file = file;
    }

    /**
     * The root document of a tree uri, e.g. content://…/tree/primary%3AAndroid%2Fdata.
     */
    public static StorageDocument fromTree(Context context, Uri treeUri) {
        // A uri that already points at a document inside a tree keeps its own document id; a bare
        // tree uri falls back to the tree's root document id.
        String id = DocumentsContract.isDocumentUri(context, treeUri)
                ? DocumentsContract.getDocumentId(treeUri) : DocumentsContract.getTreeDocumentId(treeUri);
        return new StorageDocument(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, id), null);
    }

    /**
     * One document or file, without its tree.
     */
    public static StorageDocument fromSingle(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            if (!DocumentsContract.isDocumentUri(context, uri)) {
                return fromTree(context, uri);
            }
            return new StorageDocument(context, uri, null);
        }
        return new StorageDocument(context, uri, new File(uri.getPath()));
    }

    public Uri getUri() {
        return file != null ? Uri.fromFile(file) : uri;
    }

    /**
     * Passes no selection or sort order; the provider returns the requested columns of the single
     * document or child rows named by target.
     */
    private Cursor query(Uri target, String... columns) {
        return context.getContentResolver().query(target, columns, null, null, null);
    }

    /**
     * Returns null for a null or empty cursor, a null cell, or any exception thrown by the
     * provider. Callers treat null as absent, so a failed query makes exists() false and
     * isDirectory() false.
     */
    private String queryString(String column) {
        try (Cursor cursor = query(uri, column)) {
            return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public String getName() {
        return file != null ? file.getName() : queryString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
    }

    public boolean exists() {
        return file != null ? file.exists() : queryString(DocumentsContract.Document.COLUMN_DOCUMENT_ID) != null;
    }

    public boolean isDirectory() {
        return file != null ? file.isDirectory()
                : DocumentsContract.Document.MIME_TYPE_DIR.equals(queryString(DocumentsContract.Document.COLUMN_MIME_TYPE));
    }

    public long length() {
        if (file != null) {
            return file.length();
        }
        // A missing size column or a failed query gives a length of 0.
        String size = queryString(DocumentsContract.Document.COLUMN_SIZE);
        return size == null ? 0 : Long.parseLong(size);
    }

    public boolean delete() {
        if (file != null) {
            return file.delete();
        }
        try {
            // Provider failures, such as a missing write grant, are caught and reported as false
            // rather than thrown.
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The children of a folder; an empty array for a file or an unreadable folder.
     */
    public StorageDocument[] listFiles() {
        List<StorageDocument> children = new ArrayList<>();
        if (file != null) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    children.add(new StorageDocument(context, Uri.fromFile(child), child));
                }
            }
        } else {
            // Building the children uri on the tree means each child also gets a tree-based uri,
            // so children can be listed in turn.
            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
            try (Cursor cursor = query(childrenUri, DocumentsContract.Document.COLUMN_DOCUMENT_ID)) {
                while (cursor != null && cursor.moveToNext()) {
                    // Only document ids are fetched here; each child queries its own name, type
                    // and size later when asked.
                    children.add(new StorageDocument(context, DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0)), null));
                }
            } catch (Exception e) {
                // A failed listing returns whatever children were collected before the failure,
                // possibly none.
                e.printStackTrace();
            }
        }
        return children.toArray(new StorageDocument[0]);
    }

    /**
     * The child of this folder with the name, or null.
     */
    public StorageDocument findFile(String name) {
        // Lists every child and queries each name in turn, so a content tree costs one provider
        // query per child. The first exact, case-sensitive match wins.
        for (StorageDocument child : listFiles()) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    public String describe() {
        // Runs up to four separate queries on a content document, so the values come from separate
        // provider reads.
        return String.format("%s name=%s exists=%s dir=%s length=%d", getUri(), getName(), exists(), isDirectory(), length());
    }
}
