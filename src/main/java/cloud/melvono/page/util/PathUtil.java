/*
 * Resolves a Uri to a file path. File URIs give their path directly, and content URIs are asked
 * for their data column. When a provider has no such column, the content is copied into the app's
 * base folder under its display name; any other scheme, or a failed query or copy, gives null.
 */
package cloud.melvono.page.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import cloud.melvono.api.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathUtil {

    /**
     * 取得 uri 对应的文件路径：file 直接取路径，content 查询 _data 列，
     * 没有 _data 时把内容复制到应用目录
     *
     * @return 取不到时返回 null
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Only file and content schemes are handled.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        // A null cursor gives null without trying the copy fallback.
        if (cursor == null) {
            return null;
        }
        String path = null;
        try {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // The index is -1 when the provider has no data column, and moveToFirst is false for
            // an empty result.
            if (index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
        } finally {
            cursor.close();
        }
        // Any provider without a path, such as a document provider, falls through to copying.
        return path != null ? path : copyToAppDir(context, uri);
    }

    /**
     * 把 uri 的内容复制到应用目录，文件名取提供者给的显示名
     */
    private static String copyToAppDir(Context context, Uri uri) {
        // The last path segment is kept as the name unless the provider gives a display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    name = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        SystemUtil.checkFile(SystemUtil.BaseDir());
        // A later copy with the same display name overwrites the earlier one.
        File file = new File(SystemUtil.BaseDir() + name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // BaseDir is absolute, so this path is absolute too.
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy gives null.
            return null;
        }
    }
}
