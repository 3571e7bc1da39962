/*
 * Collects the file entries that share one daId, with the daId, site and site display held by
 * DataInfo, and converts them to and from the JSON records in the loader's config. A group is
 * built from a FileInfo with one entry, from either JSON shape described below, or empty. toJson
 * always writes entries in the "files" array form, so a flat single-file record is written back
 * nested. Group equality and hash code depend only on daId, so a group holding just a daId can
 * find or remove its match in a list.
 */
package com.rensavex.fm.loader;

import android.text.TextUtils;

import com.rensavex.DataInfo;
import com.rensavex.FileInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileGroup extends DataInfo {
    public List<FileEntry> files = new ArrayList<>();

    /**
     * Replaces the entry with the same fileId in place, keeping its position, and returns the
     * replaced entry; without a match it appends the new entry and returns null.
     */
    public FileEntry putFile(FileEntry file) {
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).fileId.equals(file.fileId)) {
                return files.set(i, file);
            }
        }
        files.add(file);
        return null;
    }

    /**
     * optString returns "" for absent keys, so an entry without "fid" takes its stored name as its
     * id; "ts" is required, and its absence throws JSONException.
     */
    public final FileEntry parseFile(JSONObject file) throws JSONException {
        FileEntry fileEntry = new FileEntry();
        fileEntry.fileName = file.optString("fn");
        fileEntry.storedName = file.optString("f");
        fileEntry.fileId = file.optString("fid");
        if (TextUtils.isEmpty(fileEntry.fileId)) {
            fileEntry.fileId = fileEntry.storedName;
        }
        fileEntry.timestamp = file.getString("ts");
        fileEntry.hash = file.optString("h");
        fileEntry.fileExtension = file.optString("ext");
        return fileEntry;
    }

    /**
     * Returns the first entry with this id in list order, or null.
     */
    public FileEntry findFile(String fileId) {
        for (FileEntry file : files) {
            if (file.fileId.equals(fileId)) {
                return file;
            }
        }
        return null;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("di", getDaId());
        object.put("s", getSite());
        object.putOpt("sd", getSiteDsp());
        JSONArray files = new JSONArray();
        for (FileEntry file : this.files) {
            JSONObject entry = new JSONObject();
            entry.put("ts", file.timestamp);
            entry.put("fid", file.fileId);
            entry.put("fn", file.fileName);
            entry.put("f", file.storedName);
            entry.put("h", file.hash);
            // With org.json, put with a null value removes the key, so null fields are left out of
            // the record and read back as "" by parseFile.
            entry.put("ext", file.fileExtension);
            files.put(entry);
        }
        object.put("files", files);
        return object;
    }

    public FileGroup() {
    }


    public FileGroup(FileInfo fileInfo) {
        super(fileInfo.getDaId(), fileInfo.getSite(), fileInfo.getSiteDsp());
        // Only id, name, timestamp and extension are copied; storedName and hash stay null for
        // this single entry.
        files = new ArrayList<>(1);
        FileEntry file = new FileEntry();
        file.setFileId(fileInfo.getFileId());
        file.setFileName(fileInfo.getFileName());
        file.setTimestamp(fileInfo.getTs());
        file.setFileExtension(fileInfo.getFileExtension());
        files.add(file);
    }

    /**
     * parse from json object
     * supports both two type
     * <pre>
     *     {
     *     "di" : "123",
     *     "s" : "http://www.baidu.com",
     *     "files : [
     *      {
     *     "ts" : "xxxx",
     *     "fid" : "xxx",
     *     "fn" : "xxx",
     *     "f"  : "xxx",
     *     "h",  "xxx"
     *      }
     *      ]
     *     }
     * </pre>
     * or
     * <pre>
     *     {
     *     "di" : "123",
     *     "s" : "http://www.baidu.com",
     *     "ts" : "xxxx",
     *     "fid" : "xxx",
     *     "fn" : "xxx",
     *     "f"  : "xxx",
     *     "h",  "xxx"
     *      }
     * </pre>
     */
    public FileGroup(JSONObject json) throws JSONException {
        setDaId(json.getString("di"));
        setSite(json.getString("s"));
        setSiteDsp(json.optString("sd"));

        // An absent "files" array means the flat form, where the group record itself is parsed as
        // its only entry.
        JSONArray filesArr = json.optJSONArray("files");
        if (filesArr != null) {
            files = new ArrayList<>(filesArr.length());
            for (int i = 0; i < filesArr.length(); i++) {
                JSONObject file = filesArr.getJSONObject(i);
                files.add(parseFile(file));
            }
        } else {
            files = new ArrayList<>(1);
            FileEntry fileEntry = parseFile(json);
            files.add(fileEntry);
        }
    }

    /**
     * Groups are equal by daId, so a group holding only the daId finds its entry in groupList.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FileGroup && TextUtils.equals(getDaId(), ((FileGroup) o).getDaId());
    }

    @Override
    public int hashCode() {
        return getDaId() == null ? 0 : getDaId().hashCode();
    }
}
