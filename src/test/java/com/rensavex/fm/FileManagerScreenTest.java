/*
 * Tests FileManagerActivity and its preview fragment under Robolectric. setUp stores a small PNG
 * and a PDF header, each in its own group, for a fresh openId. Tests open the list through either
 * the host module's openFileManager call or the VDI page's call, and capture the started activity
 * from a shadow. Because the list loads asynchronously, open waits for a non-empty adapter, and
 * tap waits for the fragment tagged "preview". Images are shown in an ImageView inside the
 * fragment; other types get a panel that sends ACTION_VIEW and ACTION_SEND intents with a content
 * URI.
 */
package com.rensavex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.rensavex.DataInfo;
import com.rensavex.FileInfo;
import com.rensavex.FileManagerSdk;
import com.rensavex.FileStoreTest;
import com.rensavex.testing.VdiHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManagerScreenTest {
    private final String openId = "fm-" + System.nanoTime();
    private VdiHarness app;

    @Before
    public void setUp() throws Exception {
        app = new VdiHarness();
        // This instance only stores the files; the activity later finds them by the same openId.
        FileManagerSdk sdk = new FileManagerSdk(RuntimeEnvironment.getApplication(), openId, null);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File png = new File(dir, "pic.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real encoded 4x4 PNG is written, not just a file with a .png name.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File pdf = new File(dir, "doc.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4".getBytes());
        }
        // ts 200 is newer than 100, so doc.pdf is listed before pic.png.
        save(sdk, "g-img", "pic.png", "100", png);
        save(sdk, "g-pdf", "doc.pdf", "200", pdf);
    }

    private static void save(FileManagerSdk sdk, String daId, String name, String ts, File file) throws Exception {
        FileInfo info = new FileInfo(new DataInfo(daId, "site", null));
        info.setFileId(name);
        info.setFileName(name);
        info.setTs(ts);
        assertTrue(FileStoreTest.<Void>await(cb -> sdk.saveFile(info, file, cb)).isOk());
    }

    private FileManagerActivity open(Intent intent) throws Exception {
        // setup drives the activity through create, start and resume before the adapter is polled.
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
        VdiHarness.waitFor(() -> activity.adapter.getCount() > 0);
        return activity;
    }

    private static List<String> names(FileManagerActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            names.add(activity.adapter.getItem(i).getFileName());
        }
        return names;
    }

    private static FilePreviewFragment tap(FileManagerActivity activity, String name) throws Exception {
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            if (activity.adapter.getItem(i).getFileName().equals(name)) {
                // openFile is called directly with the matching item instead of clicking its row.
                activity.openFile(activity.adapter.getItem(i));
            }
        }
        VdiHarness.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("preview") != null);
        // Idling runs the queued main-thread work, so the fragment's views exist before they are
        // inspected.
        VdiHarness.idle();
        return (FilePreviewFragment) activity.getSupportFragmentManager().findFragmentByTag("preview");
    }

    @Test
    public void theModuleOpensTheListNewestFirstAndAnImageIsPreviewedInside() throws Exception {
        // The module call carries only the openId, so every group is listed.
        app.host.call(app.index, "openFileManager", "{\"openId\":\"" + openId + "\"}", null);
        FileManagerActivity activity = open(shadowOf(app.hostActivity).getNextStartedActivity());
        assertEquals(Arrays.asList("doc.pdf", "pic.png"), names(activity));

        FilePreviewFragment preview = tap(activity, "pic.png");
        // An image is shown as the container's first child, an ImageView, and no third-app panel
        // is created.
        assertTrue(preview.binding.filePreviewContainer.getChildAt(0) instanceof ImageView);
        assertNull(preview.thirdAppBinding);
        // The preview holds a decrypted copy; btnPageOpt closes the preview and deletes that copy.
        File copy = preview.file;
        assertTrue(copy.exists());
        preview.binding.btnPageOpt.performClick();
        VdiHarness.idle();
        assertFalse(copy.exists());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("preview"));
    }

    @Test
    public void anOtherTypeIsOfferedToOtherAppsAndShared() throws Exception {
        app.host.call(app.index, "openFileManager", "{\"openId\":\"" + openId + "\"}", null);
        FileManagerActivity activity = open(shadowOf(app.hostActivity).getNextStartedActivity());
        FilePreviewFragment preview = tap(activity, "doc.pdf");
        assertNotNull(preview.thirdAppBinding);
        assertEquals("doc.pdf", preview.thirdAppBinding.title.getText().toString());
        View panel = preview.thirdAppBinding.rootView;
        // Layout happens asynchronously, so the checks wait until the share button and the panel
        // have sizes.
        VdiHarness.waitFor(() -> preview.binding.btnShare.getBottom() > 0 && panel.getHeight() > 0);
        int toolbarBottom = preview.binding.btnShare.getBottom();
        // The panel must either draw no background or start below the toolbar, and its icon must
        // sit below the toolbar's bottom edge.
        assertTrue(panel.getBackground() == null || panel.getTop() >= toolbarBottom);
        assertTrue(panel.getTop() + preview.thirdAppBinding.icon.getTop() >= toolbarBottom);

        preview.thirdAppBinding.open.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        // The URI uses the app's file provider authority, and the read grant flag lets the
        // receiving app open it.
        assertEquals("com.rensavex.ssbs_file_provider", uri.getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        preview.binding.btnShare.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends the same content URI as the view intent.
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        preview.binding.btnPageOpt.performClick();
        VdiHarness.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("preview"));
    }

    @Test
    public void thePageOpensOnlyTheGroupsItNames() throws Exception {
        app.showVdi(openId, "http://127.0.0.1/vdi", "T");
        // The page passes daIdList, so only files in g-img are listed, and the activity is started
        // from the VDI screen, not the host.
        app.call("openFileManager", new JSONObject().put("daIdList", new JSONArray().put("g-img")));
        FileManagerActivity activity = open(shadowOf(app.vdi.get()).getNextStartedActivity());
        assertEquals(Arrays.asList("pic.png"), names(activity));
    }
}
