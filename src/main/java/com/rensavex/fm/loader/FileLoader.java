/*
 * Manages one user's encrypted file store: a data directory under the app's files dir, a cache
 * directory for decrypted copies, and a config.json listing groups of files by daId. initStorage
 * must run first; listFiles and removeFile call it themselves, while the other methods rely on the
 * fields it fills. groups, groupList and configs hold the same groups as a map, a list and raw
 * JSON records. saveConfig writes only configs, so every change has to update configs before
 * saving. Stored names are flattened into dataDir by resolveFile.
 */
package com.rensavex.fm.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.rensavex.DataInfo;
import com.rensavex.FileDetail;
import com.rensavex.FileInfo;
import com.rensavex.FileResult;
import com.rensavex.common.base.Logger;
import com.rensavex.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileLoader {
    private static final String TAG = "FileLoader";
    public Context context;
    public String openId;
    public File dataDir;
    public File cacheDir;
    public File configFile;
    public String keyHash;
    public Map<String, FileGroup> groups;
    public Map<String, JSONObject> configs;
    public List<FileGroup> groupList;
    public boolean initialized = false;

    public FileLoader(Context ctx, String openId, String uid) {
        checkNotNull(ctx, "ctx");
        checkNotNull(openId, "openId");
        this.context = ctx.getApplicationContext();
        this.openId = openId;
        // The key is the Base64 text of SHA-256 over uid, or over openId when uid is null or
        // empty; with Base64.DEFAULT the 32-byte digest becomes 44 characters plus a trailing line
        // break, so changing the flags would change the key decryptTo receives.
        this.keyHash = Base64.encodeToString(FileUtils.encryptSHA256((TextUtils.isEmpty(uid) ? openId : uid).getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }

    /**
     * Creates <cache dir>/ssbsdk/<openId> when it is absent; unlike dataDir in initStorage,
     * separators in openId are kept here, so "a/b" gives nested folders.
     */
    public static File getSdkCacheDir(Context ctx, String openId) {
        File dir = new File(ctx.getCacheDir(), "ssbsdk" + File.separator + openId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Needs dataDir from initStorage; a null name counts as unreadable, and any other name is
     * checked after resolveFile flattens it.
     */
    public final boolean isFileReadable(String fileName) {
        if (fileName == null) return false;
        File file = resolveFile(fileName);
        return file.exists() && file.canRead();
    }


    /**
     * A null or empty daIds keeps every group. Each entry becomes one FileInfo, and the list is
     * sorted by descending String comparison of ts, so equal-length millisecond strings come
     * newest first, but "999" ranks above "1700000000000". Entries with a null ts move toward the
     * front.
     */
    public List<FileInfo> listFiles(List<String> daIds) {
        initStorage(context, openId);
        List<FileInfo> results = new ArrayList<>(groupList.size());
        for (FileGroup group : groupList) {
            if (daIds != null && daIds.size() != 0 && !daIds.contains(group.getDaId())) {
                continue;
            }
            List<FileInfo> files = new ArrayList<>(group.files.size());
            for (FileEntry file : group.files) {
                FileInfo fileInfo = FileInfo.create(group, file);
                files.add(fileInfo);
            }
            results.addAll(files);
        }
        Collections.sort(results, (o1, o2) -> {
            if (o1.getTs() == null) return -1;
            if (o2.getTs() == null) return 1;
            return -o1.getTs().compareTo(o2.getTs());
        });
        return Collections.unmodifiableList(results);
    }

    /**
     * Fills gaps in fileInfo: a missing ts becomes the current time in milliseconds, a missing
     * extension or name comes from the file, and the file id doubles as the stored name. The hash
     * is taken over this file, and getFileDetail later compares it with the hash of the decrypted
     * copy.
     */
    public final FileEntry buildEntry(FileInfo fileInfo, File file){
        FileEntry fileEntry = new FileEntry();
        fileEntry.timestamp = fileInfo.getTs();
        if(TextUtils.isEmpty(fileEntry.timestamp)){
            fileEntry.timestamp = String.valueOf(System.currentTimeMillis());
        }
        fileEntry.fileExtension = fileInfo.getFileExtension();
        if(TextUtils.isEmpty(fileEntry.fileExtension)){
            fileEntry.fileExtension = FileUtils.getExtension(file.getName());
        }
        fileEntry.storedName = fileInfo.getFileId();
        fileEntry.fileId = fileInfo.getFileId();
        if (TextUtils.isEmpty(fileEntry.fileId)) {
            fileEntry.fileId = fileEntry.storedName;
        }
        fileEntry.fileName = fileInfo.getFileName();
        if (TextUtils.isEmpty(fileEntry.fileName)) {
            fileEntry.fileName = file.getName();
        }
        fileEntry.hash = FileUtils.hash(file);
        return fileEntry;
    }


    /**
     * Returns true whatever the individual deletes report; each outcome is only logged.
     */
    public final boolean deleteFiles(List<FileEntry> files) {
        for (FileEntry fileEntry : files) {
            File target = resolveFile(fileEntry.storedName);
            boolean okDel = target.delete();
            Logger.d(TAG, "delete " + fileEntry.fileId + " result:" + okDel);
        }
        return true;
    }

    public final void deleteFile(FileEntry fileEntry) {
        // A null entry, or one without a stored name, is ignored.
        if (fileEntry == null || fileEntry.storedName == null) {
            return;
        }
        File target = resolveFile(fileEntry.storedName);
        boolean okDel = target.delete();
        Logger.d(TAG, "delete " + fileEntry.fileId + " result:" + okDel);
    }

    /**
     * Decrypts the stored file into cacheDir under storedName, mapped as resolveFile maps it, then
     * checks it against the recorded hash. Returns a decryptTo error code, -61203 on hash
     * mismatch, or the detail on success.
     */
    public final FileResult<FileDetail> getFileDetail(FileGroup group, FileEntry fileEntry) {
        FileDetail detail = new FileDetail();
        detail.setDaId(group.getDaId());
        detail.setSite(group.getSite());
        detail.setSiteDsp(group.getSiteDsp());
        detail.setFileId(fileEntry.fileId);
        detail.setFileName(fileEntry.fileName);
        detail.setTs(fileEntry.timestamp);
        detail.setFileExtension(fileEntry.fileExtension);
        File srcFile = resolveFile(fileEntry.storedName);

        // Separators in storedName become "_" as in resolveFile, and any earlier copy is removed
        // so that decryptTo does not start from an old file.
        File cacheFile = new File(cacheDir, fileEntry.storedName.replace(File.separator, "_"));
        if (cacheFile.exists()) {
            //FIXME: maybe not each time it is necessary to delete
            cacheFile.delete();
        }
        // 0 means decryption succeeded; any other code is passed on unchanged in the error.
        int err = FileUtils.decryptTo(srcFile, cacheFile, keyHash);
        if (err == 0) {
            String hash = FileUtils.hash(cacheFile);
            // The decrypted copy is handed out only when its hash matches the one recorded when
            // the entry was built.
            if (hash.equals(fileEntry.hash)) {
                detail.setFile(cacheFile);
                detail.setHash(hash);
                return FileResult.ok(detail);
            } else {
                return FileResult.error(-61203, "file hash changed");
            }
        } else {
            return FileResult.error(err, "decrypt file failed");
        }
    }


    /**
     * Flattens the name into one level of dataDir: "a/b" and "a_b" both resolve to dataDir/a_b.
     */
    public final File resolveFile(String fileName) {
        fileName = fileName.replace(File.separator, "_");
        return new File(dataDir, fileName);
    }

    /**
     * The config must hold a "u" equal to openId. A mismatch gives -61100, and unparsable text or
     * a missing "u" gives -61002.
     */
    public final FileResult<Boolean> loadConfig(File config) throws JSONException {
        FileResult result;
        String json = FileUtils.readFileToString(config);
        if (json == null) {
            result = FileResult.empty();
        } else {
            try {
                JSONObject cfg = new JSONObject(json);
                if (!cfg.getString("u").equals(openId)) {
                    result = FileResult.error(-61100, "invalid config format", "openId mismatch");
                } else {
                    result = FileResult.ok(cfg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = FileResult.error(-61002, "invalid config format", e.toString());
            }
        }

        if (result.isOk()) {
            JSONObject cfg = (JSONObject) result.getData();
            JSONArray arr = cfg.optJSONArray("dl");
            // A config without "dl", such as the one initConfig writes, gets an empty array, so
            // the loop below runs zero times.
            if (arr == null) {
                arr = new JSONArray();
                cfg.put("dl", arr);
            }
            List<FileGroup> groupList = new ArrayList<>(arr.length());
            Map<String, FileGroup> groups = new HashMap<>();
            Map<String, JSONObject> configs = new LinkedHashMap<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = (JSONObject) arr.get(i);
                FileGroup group = new FileGroup(item);
                boolean valid = true;
                // A group is kept only if every stored file is readable; a dropped group is also
                // left out of configs, so the next saveConfig removes it from config.json.
                for (FileEntry file : group.files) {
                    if (!isFileReadable(file.storedName)) {
                        valid = false;
                        break;
                    }
                }
                if (!valid) {
                    Logger.w(TAG, group.getDaId() + "'s file is invalid");
                } else {
                    groupList.add(group);
                    configs.put(group.getDaId(), item);
                    groups.put(group.getDaId(), group);
                }
            }
            // The three collections are replaced only after the whole array is parsed, so a
            // JSONException from any item leaves the previous ones in place.
            this.groups = groups;
            this.configs = configs;
            this.groupList = groupList;
            return FileResult.ok(true);
        } else {
            return FileResult.error(result);
        }
    }


    /**
     * Rebuilds config.json from configs in insertion order, so a change to groups is persisted
     * only if it reached configs before this call.
     */
    public final void saveConfig() throws JSONException {
        JSONObject cfg = new JSONObject();
        cfg.put("u", openId);
        JSONArray arr = new JSONArray();
        for (JSONObject c : configs.values()) {
            arr.put(c);
        }
        cfg.put("dl", arr);
        FileUtils.writeToFile(configFile, cfg.toString(), false);
    }

    public final void checkNotNull(Object o, String msg) {
        if (o == null) {
            throw new NullPointerException("FileLoader." + msg + " is null");
        }
    }


    /**
     * Returns 0 on success, -61212 when the daId or fileId is unknown, and 61003 when the config
     * cannot be serialized. Removing the last file of a group drops the whole group and its stored
     * files; otherwise only that entry and its file go, and the group's JSON is rebuilt.
     */
    public int removeFile(String daId, String fileId) {
        initStorage(this.context, this.openId);
        if (groups.containsKey(daId)) {
            FileGroup group = groups.get(daId);
            // FileEntry equality compares fileId only, so a new entry holding just the id finds
            // the stored one.
            if (group.files.contains(new FileEntry(fileId))) {
                if (group.files.size() == 1) {
                    Logger.d(TAG, "delete daid");
                    //删除整个group
                    DataInfo queryGroup = new FileGroup();
                    queryGroup.setDaId(daId);
                    FileGroup oldGroup = this.groups.remove(daId);
                    // queryGroup carries only the daId, which is enough because FileGroup equality
                    // uses daId alone.
                    this.groupList.remove(queryGroup);
                    this.configs.remove(daId);
                    //删除所有文件
                    deleteFiles(oldGroup.files);
                } else {
                    Logger.d(TAG, "delete file");
                    FileEntry fileEntry = group.findFile(fileId);
                    group.files.remove(new FileEntry(fileId));
                    deleteFile(fileEntry);
                    try {
                        this.configs.put(daId, group.toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    saveConfig();
                    return 0; //ok
                } catch (JSONException e) {
                    e.printStackTrace();
                    return 61003;
                }
            } else {
                Logger.w(TAG, "target file not exist");
                return -61212;
            }
        } else {
            Logger.w(TAG, "target daid not exist");
            return -61212;
        }
    }

    /**
     * Needs initStorage to have run. Removing and then adding moves a group with the same daId to
     * the end of groupList, while configs, a LinkedHashMap, keeps an existing daId in its old
     * position. Returns null on success and 61003 when serialization fails.
     */
    public final FileResult<Void> saveGroup(FileGroup fileGroup) {
        groupList.remove(fileGroup);
        groupList.add(fileGroup);
        this.groups.put(fileGroup.getDaId(), fileGroup);
        try {
            JSONObject json = fileGroup.toJson();
            this.configs.put(fileGroup.getDaId(), json);
            saveConfig();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return FileResult.error(61003, "write config failed", e.toString());
        }
    }

    /**
     * Runs once per instance. initialized is set only after success, so a failure that throws, a
     * config that cannot be loaded included, is retried on the next call. Separators in openId
     * become "_" for dataDir.
     */
    public final void initStorage(Context ctx, String openId) {
        if (initialized) {
            return;
        }
        // For example, openId "a/b" gives <files dir>/ssbsdk/a_b, one folder per user.
        File dataDir = new File(ctx.getFilesDir(), "ssbsdk" + File.separator + openId.replace(File.separator, "_"));
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        this.dataDir = dataDir;
        this.cacheDir = getSdkCacheDir(ctx, openId);
        File configFile = new File(dataDir, "config.json");
        this.configFile = configFile;
        // A missing config.json starts an empty store; an existing one must load with an ok
        // result, or initialization throws.
        if (!configFile.exists()) {
            try {
                initConfig(openId, configFile);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            try {
                FileResult<Boolean> loaded = loadConfig(configFile);
                if (!loaded.isOk()) {
                    throw new IllegalStateException("load config failed: " + loaded.code + "," + loaded.msg);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        initialized = true;
    }

    /**
     * Writes a config holding only "u" and starts with empty collections; loadConfig adds the
     * empty "dl" when this file is read later.
     */
    public final void initConfig(String openId, File configFile) throws IOException, JSONException {
        configFile.createNewFile();
        JSONObject obj = new JSONObject();
        obj.put("u", openId);
        FileUtils.writeToFile(configFile, obj.toString(), false);
        this.groups = new HashMap<>();
        this.groupList = new ArrayList<>();
        this.configs = new LinkedHashMap<>();
    }

}
