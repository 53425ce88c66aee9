/*
 * Scans a barcode from the camera preview. onCreate adds a hint and a preview surface, opens the
 * camera and registers two callbacks: the surface callback starts the preview once the surface
 * exists, and the preview callback decodes each frame with ZXing. The first frame that decodes
 * sets the result and closes the page. The camera field is shared by all callbacks and is set to
 * null on release, which is how late frames and surface events know to do nothing.
 */
package cloud.melvono.page;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫码页面：extra "content" 为提示文案；识别成功返回 extra "barcode"，相机打不开返回 code 301，
 * 未识别就返回时不带 code（调用方按 100 处理）
 */
public class ScanPage extends BasePage {
    /**
     * Null before opening, after a failed open and after release; every callback checks it.
     */
    private Camera camera;
    /**
     * One reader serves every frame and is reset after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");

        String content = getIntent().getStringExtra("content");
        TextView hint = new TextView(this);
        hint.setText(content == null ? "将二维码放入框内即可自动扫描" : content);
        hint.setGravity(Gravity.CENTER);
        hint.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(hint);
        // Default result with no extras, set before the camera is opened, so leaving without a
        // scan returns no "code"; later setResult calls replace it.
        setResult(RESULT_OK, new Intent());

        SurfaceView preview = new SurfaceView(this);
        // Height 0 with weight 1 lets the preview take all the space below the hint.
        preview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(preview);
        try {
            // Camera.open() gives null when there is no back-facing camera and throws when the
            // camera cannot be opened; both cases end in the 301 branch below.
            camera = Camera.open();
            if (camera != null) {
                camera.setPreviewCallback(previewCallback);
                preview.getHolder().addCallback(surfaceCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Frees a partly set-up camera and leaves the field null, so the check below reports
            // 301.
            releaseCamera();
        }
        if (camera == null) {
            Intent data = new Intent();
            data.putExtra("code", 301);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] frame, Camera cam) {
            // Frames that arrive after release are dropped here.
            if (camera == null || frame == null) return;
            // The size is read from the camera that delivered the frame, so the decode dimensions
            // match its buffer.
            Camera.Size size = cam.getParameters().getPreviewSize();
            String text = decode(frame, size.width, size.height);
            if (text != null) {
                Intent data = new Intent();
                data.putExtra("barcode", text);
                setResult(RESULT_OK, data);
                // close() releases the camera and clears this callback, so a second scan cannot
                // overwrite the result.
                close();
            }
        }
    };

    // 预览画面显示在页面上：surface 建好后交给相机
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (camera == null) return;
            try {
                // The display must be attached before startPreview; if attaching fails, the
                // preview never starts and no frames arrive.
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the preview stops here; the camera stays open until close or onDestroy.
            if (camera != null) camera.stopPreview();
        }
    };

    /**
     * 识别一帧 NV21 图像，识别不到返回 null
     */
    private String decode(byte[] frame, int width, int height) {
        // The whole frame is the crop, not mirrored; only the first width*height bytes, the NV21
        // luminance plane, are read.
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            // ReaderException covers not found, checksum and format failures, which all mean this
            // frame had no readable code.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // In finally, so state from one attempt never carries into the next frame, whether it
            // succeeded or not.
            reader.reset();
        }
    }

    private void releaseCamera() {
        // The null check makes release safe to repeat, since close and then onDestroy both call
        // it; the callback is cleared before stop and release.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void close() {
        // Released before the base close so the camera is freed first.
        releaseCamera();
        super.close();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }
}
