/*
 * Holds the metadata of one stored file as mutable public fields, with a few setters. Equality and
 * hash code use only fileId, so a bare new FileEntry(id) matches any entry with that id in
 * List.contains and List.remove. Two entries whose ids are both null count as equal.
 */
package com.rensavex.fm.loader;

import java.util.Objects;

public class FileEntry {
    public String fileName;
    public String storedName;
    public String fileId;
    public String timestamp;
    public String hash;

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String fileExtension;

    public FileEntry() {
    }

    public FileEntry(String fileId) {
        this.fileId = fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileEntry)) return false;
        FileEntry fileEntry = (FileEntry) o;
        return Objects.equals(fileId, fileEntry.fileId);
    }

    @Override
    public int hashCode() {
        return fileId != null ? fileId.hashCode() : 0;
    }
}
