/*
 * Builds watermark lines and writes a scaled, watermarked JPEG copy of an image. The source is
 * decoded fully, drawn scaled onto a new bitmap and recycled, the watermark lines are drawn at the
 * bottom left, and only then is the output file opened, which is why source and destination may be
 * the same path.
 */
package cloud.melvono.page.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cloud.melvono.api.service.BaseLocation;
import cloud.melvono.api.util.ConvertUtil;

public class ImageUtil {

    /**
     * 默认水印：当前时间，以及最后一次定位的地址（有的话）
     */
    public static List<String> DefaultWaterMark() {
        // The time comes first, then the address when one is known.
        List<String> marks = new ArrayList<>();
        marks.add(ConvertUtil.DateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        BaseLocation location = BaseLocation.LastLocation();
        if (location != null && !TextUtils.isEmpty(location.getAddress())) {
            marks.add(location.getAddress());
        }
        return marks;
    }

    /**
     * 按比例缩小到 maxWidth x maxHeight 以内（不放大），左下角写入水印，以 JPEG 保存到 dst。
     * src 与 dst 可以是同一个文件。
     */
    public static void ImageCompress(String src, String dst, List<String> marks, int maxWidth, int maxHeight, int quality) {
        Bitmap source = BitmapFactory.decodeFile(src);
        // An unreadable source leaves dst untouched.
        if (source == null) {
            return;
        }
        // The smaller of the two ratios, capped at 1, so images never grow: 4000x3000 into
        // 1280x1280 gives min(0.32, 0.4267) = 0.32, i.e. 1280x960.
        float scale = Math.min(1f, Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight()));
        // At least one pixel each way, even when a bound of 0 makes the scale 0.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        source.recycle();

        if (marks != null && !marks.isEmpty()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // The text size follows the width: 1280 px wide gives about 42.7 px.
            paint.setTextSize(width / 30f);
            paint.setShadowLayer(2f, 1f, 1f, Color.DKGRAY);
            float margin = paint.getTextSize() / 2;
            float lineHeight = paint.getTextSize() * 1.3f;
            // The baseline of the first line is set so the last line's descent ends one margin
            // above the bottom; each earlier line sits one line height higher.
            float y = height - margin - paint.descent() - lineHeight * (marks.size() - 1);
            for (String mark : marks) {
                canvas.drawText(mark, margin, y, paint);
                y += lineHeight;
            }
        }

        File out = new File(dst);
        if (out.getParentFile() != null) {
            // Missing parent folders are created before writing.
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // quality is the JPEG quality from 0 to 100; the bitmap is recycled in finally whether
            // or not writing succeeds.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }
    }
}
