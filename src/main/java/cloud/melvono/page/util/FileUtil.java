/*
 * Opens a local file in another app by handing out a FileProvider content URI with a MIME type
 * guessed from the file's extension.
 */
package cloud.melvono.page.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtil {

    /**
     * 用系统应用打开文件
     *
     * @return 没有应用能打开时返回 false
     */
    public static boolean OpenFile(Context ctx, String path) {
        File file = new File(path);
        // The authority must match a provider declared as "<package>.FileProvider"; getUriForFile
        // throws IllegalArgumentException for a file outside that provider's paths.
        Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".FileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(path));
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    private static String getMimeType(String path) {
        // Going through Uri.fromFile percent-encodes spaces and non-ASCII characters, which
        // getFileExtensionFromUrl would otherwise not accept.
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String type = null;
        if (ext != null && ext.length() > 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
        return type == null ? "*/*" : type;
    }
}
