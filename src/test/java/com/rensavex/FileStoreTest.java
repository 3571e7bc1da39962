/*
 * Tests FileManagerSdk's per-user encrypted file store under Robolectric: files are saved through
 * callback APIs, read back decrypted, listed, deleted, and checked against the bytes on disk under
 * ssbsdk/<openId>. Every SDK call reports through a callback, so the static await helper turns
 * that callback into a CompletableFuture and blocks for the result; FileManagerScreenTest uses it
 * too. Each test runs with its own openId, so its stored files and config.json sit in their own
 * user directory. The last tests drive the same store through VdiHarness page calls (setConfig,
 * startDownload) and check the static VdiConfig and VdiEnvData hooks.
 */
package com.rensavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rensavex.common.utils.FileUtils;

import com.rensavex.testing.VdiHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class FileStoreTest {
    private Context context;
    private FileManagerSdk sdk;
    /**
     * JUnit builds a new instance for each test method, so every test gets a different
     * nanoTime-based openId and starts with an empty user directory.
     */
    private final String openId = "user-" + System.nanoTime();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        sdk = new FileManagerSdk(context, openId, null);
    }

    /**
     * The callback passed in is future::complete, so the first FileResult delivered completes the
     * future; if no callback arrives within 10 seconds, get throws TimeoutException and the test
     * fails instead of hanging.
     */
    public static <T> FileResult<T> await(Consumer<FileResultCallback<T>> call) throws Exception {
        CompletableFuture<FileResult<T>> future = new CompletableFuture<>();
        call.accept(future::complete);
        return future.get(10, TimeUnit.SECONDS);
    }

    private File source(String name, String content) throws Exception {
        // Source files are written under the cache dir, apart from the files dir where the store
        // keeps its encrypted copies, so a test can compare the two.
        File dir = new File(context.getCacheDir(), "src");
        // The mkdirs result is ignored because the directory already exists from the second call
        // onwards.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * fileId and fileName are set to the same value; ts is a numeric string that orders the
     * listing, for example ts 300 lists before 200 and 100.
     */
    private FileInfo info(String daId, String fileId, String ts) {
        FileInfo info = new FileInfo(new DataInfo(daId, "site", "Site"));
        info.setFileId(fileId);
        info.setFileName(fileId);
        info.setTs(ts);
        return info;
    }

    /**
     * A null filter selects the no-argument getFileInfo overload; otherwise the listing is limited
     * to the given daIds. The result keeps the SDK's order as "daId/fileId" strings, so assertions
     * on it also check the order.
     */
    private List<String> listed(List<String> filter) throws Exception {
        FileResult<List<FileInfo>> r = filter == null ? await(sdk::getFileInfo)
                : await(cb -> sdk.getFileInfo(filter, cb));
        List<String> names = new ArrayList<>();
        for (FileInfo f : r.getData()) {
            names.add(f.getDaId() + "/" + f.getFileId());
        }
        return names;
    }

    @Test
    public void aBatchIsStoredEncryptedAndComesBackDecrypted() throws Exception {
        File a = source("a.txt", "first file");
        File b = source("b.pdf", "second file");
        FileResult<Void> saved = await(cb -> sdk.saveFile(new DataInfo("da1", "site", null),
                Arrays.asList(DataFile.create(a), DataFile.create(b)), false, cb));
        assertTrue(saved.msg, saved.isOk());

        // The stored copy is named after the source file and sits directly in the user's
        // directory.
        File stored = new File(context.getFilesDir(), "ssbsdk/" + openId + "/a.txt");
        assertTrue(stored.exists());
        // The plain text must not appear in the stored bytes, which shows the file was stored
        // encrypted.
        assertFalse(read(stored).contains("first file"));

        // getFile with only a daId returns the group's first saved file, a.txt here; the name
        // overload picks b.pdf.
        FileResult<FileDetail> first = await(cb -> sdk.getFile("da1", cb));
        assertEquals("first file", read(first.getData().file));
        // The recorded hash equals FileUtils.hash of the plain source, not of the encrypted copy.
        assertEquals(FileUtils.hash(a), first.getData().hash);
        FileResult<FileDetail> byName = await(cb -> sdk.getFile("da1", "b.pdf", cb));
        assertEquals("second file", read(byName.getData().file));

        FileResult<DataFileDetail> all = await(cb -> sdk.getFiles("da1", cb));
        assertEquals(2, all.getData().getFileList().size());
        assertEquals("da1", all.getData().getDaId());
        // getFiles keeps the batch order, so index 1 is b.pdf.
        assertEquals(FileUtils.hash(b), all.getData().getFileList().get(1).hash);

        // Saving a.txt into da1 again with overwrite false is expected to fail with code -61210;
        // the same call with overwrite true succeeds.
        assertEquals(-61210, FileStoreTest.<Void>await(cb -> sdk.saveFile(new DataInfo("da1", "site", null),
                Collections.singletonList(DataFile.create(a)), false, cb)).code);
        assertTrue(FileStoreTest.<Void>await(cb -> sdk.saveFile(new DataInfo("da1", "site", null),
                Collections.singletonList(DataFile.create(a)), true, cb)).isOk());
        // After the overwriting batch, which held only a.txt, the group lists only a.txt, so
        // overwrite replaces the group's whole file list and b.pdf is gone.
        assertEquals(Collections.singletonList("da1/a.txt"), listed(null));
        assertEquals("first file", read(FileStoreTest.<FileDetail>await(cb -> sdk.getFile("da1", cb)).getData().file));
    }

    @Test
    public void savingOneFileFollowsTheOverwriteAndErrorRules() throws Exception {
        File a = source("one.txt", "v1");
        assertTrue(FileStoreTest.<Void>await(cb -> sdk.saveFile(info("d1", "one.txt", "1"), a, cb)).isOk());
        // Repeating the same single-file save without overwrite gives the same -61210 as the batch
        // form.
        assertEquals(-61210, FileStoreTest.<Void>await(cb -> sdk.saveFile(info("d1", "one.txt", "1"), a, cb)).code);
        // The source is changed to v2 before the overwrite, so the read below shows the stored
        // copy was replaced and not kept.
        Files.write(a.toPath(), "v2".getBytes(StandardCharsets.UTF_8));
        assertTrue(FileStoreTest.<Void>await(cb -> sdk.saveFile(info("d1", "one.txt", "2"), a, true, cb)).isOk());
        assertEquals("v2", read(FileStoreTest.<FileDetail>await(cb -> sdk.getFile("d1", cb)).getData().file));

        // A fileId with a directory segment, saved into another group, is accepted and reads back
        // the current v2 content.
        assertTrue(FileStoreTest.<Void>await(cb -> sdk.saveFile(info("d2", "2024/one.txt", "1"), a, cb)).isOk());
        assertEquals("v2", read(FileStoreTest.<FileDetail>await(cb -> sdk.getFile("d2", cb)).getData().file));

        File missing = new File(context.getCacheDir(), "missing.txt");
        // The missing file is never created, so saving it gives -61211.
        assertEquals(-61211, FileStoreTest.<Void>await(cb -> sdk.saveFile(info("d1", "x.txt", "1"), missing, cb)).code);
        // An unknown daId gives -61212 for both getFile and getFiles.
        assertEquals(-61212, FileStoreTest.<FileDetail>await(cb -> sdk.getFile("unknown", cb)).code);
        assertEquals(-61212, FileStoreTest.<DataFileDetail>await(cb -> sdk.getFiles("unknown", cb)).code);

        File stored = new File(context.getFilesDir(), "ssbsdk/" + openId + "/one.txt");
        File forged = source("other.txt", "forged");
        // Different content is encrypted with the loader's own keyHash over d1's stored file;
        // encryptTo returns 0 here. The file still decrypts, but its content no longer matches
        // what was saved, and getFile then returns -61203 instead of the file.
        assertEquals(0, FileUtils.encryptTo(forged, stored, sdk.loader.keyHash));
        assertEquals(-61203, FileStoreTest.<FileDetail>await(cb -> sdk.getFile("d1", cb)).code);
    }

    @Test
    public void listingAndDeletingFollowGroupsAndTimes() throws Exception {
        File old = source("old.txt", "o");
        File fresh = source("new.txt", "n");
        File mid = source("mid.txt", "m");
        assertTrue(FileStoreTest.<Void>await(cb -> sdk.saveFile(info("g1", "old.txt", "100"), old, cb)).isOk());
        assertTrue(FileStoreTest.<Void>await(cb -> sdk.saveFile(info("g2", "new.txt", "300"), fresh, cb)).isOk());
        // Saves are made out of timestamp order (100, 300, 200) so that the listing order below
        // cannot come from insertion order.
        assertTrue(FileStoreTest.<Void>await(cb -> sdk.saveFile(info("g1", "mid.txt", "200"), mid, cb)).isOk());

        // The unfiltered listing is sorted by ts, newest first, across groups: 300, 200, 100.
        assertEquals(Arrays.asList("g2/new.txt", "g1/mid.txt", "g1/old.txt"), listed(null));
        // Filtering by g1 drops g2 but keeps the same newest-first order.
        assertEquals(Arrays.asList("g1/mid.txt", "g1/old.txt"), listed(Collections.singletonList("g1")));

        assertTrue(FileStoreTest.<Integer>await(cb -> sdk.deleteFile("g1", "old.txt", cb)).isOk());
        assertEquals(Arrays.asList("g2/new.txt", "g1/mid.txt"), listed(null));
        // deleteFile with only a daId removes the rest of the group; a second call then gives
        // -61212, so the emptied group is gone, not kept empty.
        assertTrue(FileStoreTest.<Integer>await(cb -> sdk.deleteFile("g1", cb)).isOk());
        assertEquals(Collections.singletonList("g2/new.txt"), listed(null));
        assertEquals(-61212, FileStoreTest.<Integer>await(cb -> sdk.deleteFile("g1", cb)).code);

        FileResult<List<Integer>> batch = await(cb -> sdk.deleteFiles(
                Arrays.asList(info("g2", "new.txt", null), info("g9", "none.txt", null)), cb));
        // With one entry deleted and one unknown, deleteFiles returns overall code 1 with this
        // message, and codeList holds one code per entry in input order: 0, then -61212.
        assertEquals(1, batch.code);
        assertEquals(Arrays.asList(0, -61212), batch.codeList);
        assertEquals("batch delete partial failed", batch.msg);
        assertTrue(listed(null).isEmpty());
    }

    @Test
    public void aConfigThatCannotBeLoadedIsReadAgainOnTheNextCall() throws Exception {
        File config = new File(context.getFilesDir(), "ssbsdk/" + openId + "/config.json");
        config.getParentFile().mkdirs();
        // Truncated JSON is written where the loader reads this user's config.
        Files.write(config.toPath(), "{\"u\":".getBytes(StandardCharsets.UTF_8));
        try {
            // The loader is called directly and is expected to throw IllegalStateException, not to
            // treat the unreadable config as an empty list.
            sdk.loader.listFiles((List<String>) null);
            throw new AssertionError("a broken config was taken as empty");
        } catch (IllegalStateException expected) {
        }
        // The config is replaced with well-formed JSON whose u field is openId and whose dl is an
        // empty array; the next listing reads it again and succeeds.
        Files.write(config.toPath(), ("{\"u\":\"" + openId + "\",\"dl\":[]}").getBytes(StandardCharsets.UTF_8));
        assertTrue(listed(null).isEmpty());
    }

    @Test
    public void clearCacheEmptiesTheUsersCacheDir() throws Exception {
        File a = source("c.txt", "cached");
        assertTrue(FileStoreTest.<Void>await(cb -> sdk.saveFile(info("c1", "c.txt", "1"), a, cb)).isOk());
        // getFile hands back a decrypted copy, and VdiSdk.clearCache for this openId deletes it.
        File copy = FileStoreTest.<FileDetail>await(cb -> sdk.getFile("c1", cb)).getData().file;
        assertTrue(copy.exists());
        VdiSdk.clearCache(context, openId);
        assertFalse(copy.exists());
    }

    @Test
    public void thePagesDownloadIsStoredAndReported() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        try {
            VdiHarness app = new VdiHarness();
            app.showVdi(openId, server.url("/vdi").toString(), "T");
            app.call("setConfig", new JSONObject().put("daId", "dl-1").put("site", "s1"));
            // The dispatcher is set after the screen is opened, and it returns each request's path
            // as the body. Each stored file's content therefore shows which URL it was downloaded
            // from, while /missing gives a 404.
            server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
                @Override
                public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                    String path = request.getPath();
                    return path.equals("/missing") ? new MockResponse().setResponseCode(404)
                            : new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(path);
                }
            });
            // Two URLs are paired by index with two file names: /f1 becomes a.txt and /f2 becomes
            // b.txt.
            JSONObject finished = download(app, new JSONObject().put("daId", "dl-1")
                    .put("urls", new JSONArray().put(server.url("/f1").toString()).put(server.url("/f2").toString()))
                    .put("fileNames", new JSONArray().put("a.txt").put("b.txt")));
            // Code 0 in onDownloadFinished means both files were stored in group dl-1, which
            // getFiles confirms below.
            assertEquals(0, finished.getInt("code"));
            FileResult<DataFileDetail> stored = FileStoreTest.<DataFileDetail>await(cb -> sdk.getFiles("dl-1", cb));
            assertEquals(2, stored.getData().getFileList().size());
            for (FileDetail file : stored.getData().getFileList()) {
                assertEquals(file.getFileId().equals("a.txt") ? "/f1" : "/f2", read(file.file));
            }

            // The server's HTTP status, 404, is passed to the page as the code of
            // onDownloadFinished.
            assertEquals(404, download(app, new JSONObject().put("daId", "dl-1")
                    .put("urls", new JSONArray().put(server.url("/missing").toString()))
                    .put("fileNames", new JSONArray().put("c.txt"))).getInt("code"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void vdiConfigAndEnvDataReachTheirUsers() throws Exception {
        VdiConfig.setBaseUrl("http://127.0.0.1:9/api/");
        assertEquals("http://127.0.0.1:9/api", com.rensavex.vdi.BaseUrlConfig.baseUrl);
        List<String> logged = new ArrayList<>();
        VdiConfig.setLogProxy((level, tag, msg, tr) -> logged.add(tag + ":" + msg));
        List<String> updates = new ArrayList<>();
        VdiEnvData.setListener((key, value) -> updates.add(key + "=" + value));
        try {
            // A blank key is expected to be ignored: updates later holds only the daId entry, so
            // it was neither stored nor reported to the listener.
            VdiEnvData.put(" ", "ignored");
            // WeReporter.setDaId goes through VdiEnvData, so the listener sees "daId=da-5" and
            // getEnvData returns it.
            com.rensavex.common.report.WeReporter.setDaId("da-5");
            assertEquals(Collections.singletonList("daId=da-5"), updates);
            assertEquals("da-5", VdiEnvData.getEnvData().get("daId"));
            VdiSdk.getVdiScreenSize(context);
            // getVdiScreenSize logs the display density under the BCSS_VdiSdk tag, and the log
            // proxy installed above receives it as tag:msg.
            assertTrue(logged.toString(), logged.contains("BCSS_VdiSdk:densityDpi:" + context.getResources().getDisplayMetrics().density));
        } finally {
            // The logger and listener are static, so they are reset here to keep them from
            // reaching later tests in the same JVM.
            com.rensavex.common.base.Logger.setLogger(null);
            VdiEnvData.setListener(null);
        }
    }

    /** The page's startDownload call; gives the arg of the onDownloadFinished it brings. */
    private static JSONObject download(VdiHarness app, JSONObject args) throws Exception {
        // The call count is recorded first so that the wait ends on a call made after this
        // download started, not on earlier ones.
        int before = app.jsCalls.size();
        app.call("startDownload", args);
        VdiHarness.waitFor(() -> app.jsCalls.size() > before);
        // lastJsCall returns the argument of the most recent onDownloadFinished call.
        return app.lastJsCall("onDownloadFinished");
    }
}
