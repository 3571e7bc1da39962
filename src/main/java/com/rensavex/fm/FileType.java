package com.rensavex.fm;

/**
 * Kinds of stored file, by extension (FileUtils.getFileType).
 */
public enum FileType {
    NONE, OTHER, XLS, DOC, CSV, PDF, IMG, JSON, ZIP
}
