package cloud.melvono.page;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫码页面：extra "content" 为提示文案；识别成功返回 extra "barcode"，相机打不开返回 code 301
 */
public class ScanPage extends BasePage {
    private Camera camera;
    private SurfaceTexture texture;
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

        try {
            camera = Camera.open();
            if (camera != null) {
                texture = new SurfaceTexture(0);
                camera.setPreviewTexture(texture);
                camera.setPreviewCallback(previewCallback);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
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
            if (camera == null || frame == null) return;
            Camera.Size size = cam.getParameters().getPreviewSize();
            String text = decode(frame, size.width, size.height);
            if (text != null) {
                Intent data = new Intent();
                data.putExtra("barcode", text);
                setResult(RESULT_OK, data);
                close();
            }
        }
    };

    /**
     * 识别一帧 NV21 图像，识别不到返回 null
     */
    private String decode(byte[] frame, int width, int height) {
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    @Override
    public void close() {
        releaseCamera();
        super.close();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }
}
