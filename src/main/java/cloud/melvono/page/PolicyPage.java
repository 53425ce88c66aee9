/*
 * Shows the bundled privacy policy page, asks for runtime permissions on Android 6.0 and above,
 * and waits for the user to accept or reject.
 */
package cloud.melvono.page;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class PolicyPage extends AppCompatActivity {
    
    private ImageView imgWelcome;
    private static final int REQUEST_PERMISSION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_policy);
        ((WebView) findViewById(R.id.webview)).loadUrl("file:///android_asset/static/policy.html");
        // Permissions are requested as soon as the policy appears, apart from the accept or reject
        // choice, and the answers are not checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> perList = new ArrayList<>();
            perList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            perList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            perList.add(Manifest.permission.CAMERA);
            perList.add(Manifest.permission.RECORD_AUDIO);
            perList.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            perList.add(Manifest.permission.CAPTURE_VIDEO_OUTPUT);
            perList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            perList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            this.requestPermissions(perList.toArray(new String[perList.size()]), REQUEST_PERMISSION);
        }
        Button reject = this.findViewById(R.id.btn_reject);
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Rejecting just closes this screen, and MainPage is never started.
               finish();
            }
        });
        Button accept = this.findViewById(R.id.btn_accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVue();

            }
        });
        
    }

    /**
     * Results for REQUEST_PERMISSION are consumed and ignored, so a denial never blocks entering
     * MainPage. Other request codes get the default handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startVue() {
        startActivity(new Intent(this, MainPage.class));
        // Finishing here removes the policy screen from the back stack, so back from MainPage does
        // not return to it.
        this.finish();
    }
}
