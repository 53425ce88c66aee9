/*
 * Robolectric tests for the page's Picker bridge operation, covering gallery images, camera
 * captures, plain files, video, audio and contacts. Each test works through the same chain. call
 * grants permissions, sends a Picker request and returns the activity the page started. answer
 * delivers a RESULT_OK result for that activity and reads the page's reply. ok also requires code
 * 200 and returns the reply's data. Uploads go to a Backend on a free local port, whose non-/iot
 * POST handler echoes query fields, form fields, the uploaded part's file name and its length, so
 * the replies can be checked field by field. The static path field carries a file path from a test
 * into the Rows provider, which Robolectric creates itself.
 */
package cloud.melvono.page;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;


import cloud.melvono.api.entity.AData;
import cloud.melvono.api.util.SystemUtil;
import cloud.melvono.backend.Backend;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pages.Grants.class)
public class PickerJobsTest {
    /**
     * Static because Robolectric builds the Rows instances, so the test can reach them only
     * through shared state; every row Rows returns carries this value as its _data column.
     */
    static String path;
    Backend backend;
    MainPage page;

    /** The gallery's and the contacts app's rows. */
    public static class Rows extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * The columns cover both the gallery lookup (_data) and the contacts lookups
         * (display_name, has_phone_number, _id, data1), so one class serves both authorities.
         */
        public Cursor query(Uri u, String[] p, String sel, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "display_name", "has_phone_number", "_id", "data1"});
            // A null selection and the phone query "contact_id = 7" each get the same two rows,
            // with data1 set to 138 and 139. Any other selection gets an empty cursor. For contact
            // 7 this yields the phone list [138, 139].
            if (sel == null || sel.equals("contact_id = 7"))
                for (String n : new String[]{"138", "139"}) c.addRow(new Object[]{path, "张三", "1", "7", n});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 picks any free port. The /upload path these tests hit does not check the
        // signature, so the secret only matters for /iot.
        backend = Backend.start(0, "secret");
        // Marks storage as mounted and points the public directory at Robolectric's external
        // storage root, where contentWithoutDataColumnIsCopiedThenUploaded creates its Download
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Robolectric.setupContentProvider(Rows.class, "media");
        Robolectric.setupContentProvider(Rows.class, "com.android.contacts");
        page = Pages.Main();
        Pages.ForgetFileRoots();
    }

    @After
    public void tearDown() { backend.stop(); }

    /**
     * Permissions are granted before the request is sent because the page checks them when the
     * request arrives. Grants build up on the application, so later calls with no grant keep the
     * earlier ones. params is pasted in as raw JSON members ("" or "\"p\":\"v\""). The x=1 query
     * comes back in the echoed reply. result_id 5 is the value answer checks.
     */
    Intent call(String key, String params, String... grant) {
        shadowOf(page.getApplication()).grantPermissions(grant);
        Pages.Bridge(page).nativeCall("{\"type\":\"APP\",\"op\":\"Picker\",\"key_name\":\"" + key + "\",\"result_id\":5,\"url\":\"http://127.0.0.1:"
                + backend.port() + "/upload?x=1\",\"params\":{" + params + "}}");
        // Returns null if the page started nothing, for example when it asked for a permission
        // instead.
        return shadowOf(page).getNextStartedActivity();
    }

    AData answer(Intent started, Uri uri) {
        // The page's last URL is read before the result is delivered and then handed to
        // Pages.Back, which reads the reply the result produces.
        String before = Pages.LastUrl(page);
        // Capture tests pass a null uri, because the camera or recorder wrote to EXTRA_OUTPUT and
        // returns no data.
        shadowOf(page).receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
        AData r = Pages.Back(page, before);
        assertEquals(5, (int) r.getInteger("result_id"));
        return r;
    }

    AData ok(Intent started, Uri uri) {
        AData r = answer(started, uri);
        assertEquals(200, (int) r.getInteger("code"));
        return r.getData("data");
    }

    /** Without perm nothing is picked, perm is asked for. */
    void asks(String key, String perm, String... grant) {
        // If nothing was started, String.valueOf(null) gives "null", which does not contain PICK,
        // so the check passes. It fails only when a PICK intent was started. The first requested
        // permission must then be perm, so the test in imageFromGallery shows READ is asked for
        // before WRITE.
        assertFalse(String.valueOf(call(key, "", grant)).contains("PICK"));
        assertEquals(perm, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** The camera writes through the uri it was handed. */
    OutputStream out(Intent started) throws Exception {
        // Opens the EXTRA_OUTPUT uri for writing through the content resolver, the way a camera
        // app would, so the bytes land wherever the page pointed that uri.
        Uri uri = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        return new FileOutputStream(page.getContentResolver().openFileDescriptor(uri, "w").getFileDescriptor());
    }

    /**
     * Writes a blank 1800x1200 JPEG at quality 90. The try-with-resources closes os, so callers
     * hand over ownership of the stream.
     */
    static void jpeg(OutputStream os) throws Exception {
        try (OutputStream o = os) {
            Bitmap.createBitmap(1800, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    static void width900(File f) {
        // An 1800-pixel-wide source must come back 900 wide, which shows the upload path scaled
        // the image down. decodeFile returns null for a file that is not an image, which turns
        // into a NullPointerException here.
        assertEquals(900, BitmapFactory.decodeFile(f.getPath()).getWidth());
    }

    @Test
    public void imageFromGalleryIsCompressedMarkedAndUploaded() throws Exception {
        File src = new File(page.getCacheDir(), "a.jpg");
        path = src.getPath();
        jpeg(new FileOutputStream(src));
        asks("IMAGE", READ_EXTERNAL_STORAGE);
        asks("IMAGE", WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        Intent pick = call("IMAGE", "\"p\":\"v\"", WRITE_EXTERNAL_STORAGE);
        assertEquals("image/*", pick.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        AData d = ok(pick, Uri.parse("content://media/external/images/media/1"));
        assertEquals("1", d.getString("x"));
        assertEquals("v", d.getString("p"));
        // The uploaded copy sits under BaseDir()/temp with the echoed file name. Its size matching
        // the echoed length shows that the compressed bytes, not a.jpg, were sent.
        File up = new File(SystemUtil.BaseDir() + "temp/" + d.getString("file_name"));
        assertEquals(up.getName(), d.getString("original_name"));
        assertEquals(up.length(), (long) d.getInteger("length"));
        width900(up);
    }

    @Test
    public void captureWritesToCloudappsThenUploadsAsImage() throws Exception {
        // Only CAMERA is granted, and capture "true" switches the IMAGE picker to
        // ACTION_IMAGE_CAPTURE. Unlike the gallery case, the resulting copy is looked up directly
        // under BaseDir() rather than in temp/.
        Intent cam = call("IMAGE", "\"capture\":\"true\"", CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        jpeg(out(cam));
        width900(new File(SystemUtil.BaseDir() + ok(cam, null).getString("file_name")));
    }

    @Test
    public void fileIsUploadedAsItIsAndAFailedUploadAnswersToo() throws Exception {
        File f = new File(page.getCacheDir(), "doc.pdf");
        try (OutputStream os = new FileOutputStream(f)) { os.write(new byte[70000]); }
        Intent pick = call("FILE", "", READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // For files the page starts a chooser, so the GET_CONTENT intent is found wrapped in
        // EXTRA_INTENT rather than as the started intent's own action.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        AData d = ok(pick, Uri.fromFile(f));
        // 70000 zero bytes come back with the same name and length, so files are sent without
        // being changed.
        assertEquals("doc.pdf", d.getString("file_name"));
        assertEquals(70000, (int) d.getInteger("length"));
        pick = call("FILE", "");
        // The server is stopped after the picker starts but before the result, so the upload
        // itself fails. The reply still arrives with a non-200 code.
        backend.stop();
        assertNotEquals(200, (int) answer(pick, Uri.fromFile(f)).getInteger("code"));
        // Running the main looper lets the posted alert appear. Its message must start with the
        // upload-failure reason and end with the local path of the file.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(alert, alert.startsWith("原因：上传失败：") && alert.endsWith("路径：" + f.getPath()));
    }

    @Test
    public void contentWithoutDataColumnIsCopiedThenUploaded() throws Exception {
        // A FileProvider uri has no _data column, so the page cannot read a path and must copy the
        // content first. The non-ASCII name and the 3000-byte length must survive that copy. The
        // image half checks that a copied JPEG is still scaled to 900 wide.
        File dir = new File(Environment.getExternalStorageDirectory(), "Download"), doc = new File(dir, "会议纪要.pdf");
        dir.mkdirs();
        try (OutputStream os = new FileOutputStream(doc)) { os.write(new byte[3000]); }
        AData d = ok(call("FILE", "", READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), Shared(doc));
        assertEquals("会议纪要.pdf 3000", d.getString("file_name") + " " + d.getString("length"));
        File img = new File(dir, "p.jpg");
        jpeg(new FileOutputStream(img));
        width900(new File(SystemUtil.BaseDir() + "temp/" + ok(call("IMAGE", ""), Shared(img)).getString("file_name")));
    }

    /** A uri from a provider that has no _data column. */
    Uri Shared(File f) {
        // getUriForFile throws IllegalArgumentException when f lies outside the paths configured
        // for this authority.
        return androidx.core.content.FileProvider.getUriForFile(page, "cloud.melvono.page.FileProvider", f);
    }

    @Test
    public void videoIsRecordedCopiedAndUploadedAudioPickedOrRecorded() throws Exception {
        // With capture empty and with capture "true", VIDEO starts ACTION_VIDEO_CAPTURE, so video
        // is always recorded. The 5000 bytes written to EXTRA_OUTPUT come back as length 5000 with
        // a name starting out_VID_.
        for (String capture : new String[]{"", "\"capture\":\"true\""}) {
            Intent rec = call("VIDEO", capture, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, rec.getAction());
            try (OutputStream os = out(rec)) { os.write(new byte[5000]); }
            AData d = ok(rec, null); // the camera wrote to EXTRA_OUTPUT and hands back no uri
            assertTrue(d.getString("file_name").startsWith("out_VID_"));
            assertEquals(5000, (int) d.getInteger("length"));
        }
        File f = new File(page.getCacheDir(), "a.m4a");
        try (OutputStream os = new FileOutputStream(f)) { os.write(new byte[3000]); }
        Intent pick = call("AUDIO", "");
        assertEquals(Intent.ACTION_GET_CONTENT + " audio/*", pick.getAction() + " " + pick.getType());
        AData d = ok(pick, Uri.fromFile(f));
        assertEquals("a.m4a 3000", d.getString("file_name") + " " + d.getString("length"));
        Intent rec = call("AUDIO", "\"capture\":\"true\"");
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, rec.getAction());
        assertEquals("3000", ok(rec, Uri.fromFile(f)).getString("length"));
    }

    @Test
    public void contactComesBackWithItsPhones() {
        asks("CONTACT", READ_CONTACTS);
        // The contacts picker targets Contacts.CONTENT_URI. Only result_id is checked here, not
        // code, since no upload takes place.
        Intent pick = call("CONTACT", "", READ_CONTACTS);
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // Contact 7 resolves through Rows: the contact query gives the name 张三 into key_name, and
        // the "contact_id = 7" phone query gives the two numbers in row order.
        AData d = answer(pick, Uri.parse("content://com.android.contacts/contacts/7")).getData("data");
        assertEquals("张三", d.getString("key_name"));
        assertEquals("[{\"number\":\"138\"},{\"number\":\"139\"}]", d.getList("phones").toString());
    }
}
