/*
 * Static helpers for files in app storage: reading and writing whole files, deleting one file or
 * name-filtered files in a directory, copying, optional encryption and decryption that fall back
 * to a plain copy when no key is given, SHA-256 hashing with lowercase hex output, and mapping
 * file names to MIME types, FileType values and drawable icons. The methods share no state except
 * the mimeTypes map, which the static block fills once at class load. Failures are printed rather
 * than thrown and surface as null, an empty string or a negative int code, so callers must check
 * return values.
 */
package com.rensavex.common.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.rensavex.R;
import com.rensavex.common.base.Logger;
import com.rensavex.fm.FileType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class FileUtils {

    /**
     * Writes str to file, appending when append is true and replacing the contents otherwise; a
     * null file is ignored and any write error is only printed, so callers cannot tell whether the
     * write happened.
     */
    public static void writeToFile(File file, String str, boolean append) {
        if (file == null) {
            return;
        }
        FileWriter fwriter = null;
        try {
            fwriter = new FileWriter(file, append);
            fwriter.write(str);
            fwriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle on every path that opened it, including
            // a failed write.
            if (fwriter != null) {
                try {
                    fwriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the whole file into memory through a 20 KB buffer; returns null when file is null,
     * does not exist or a read fails, and a zero-length array for an empty file because the first
     * read already returns -1.
     */
    public static byte[] readFileToBytes(File file) {
        if (null != file && file.exists()) {
            BufferedInputStream in = null;
            ByteArrayOutputStream out = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file), 20 * 1024);
                out = new ByteArrayOutputStream();
                int size = 0;
                byte[] temp = new byte[20 * 1024];
                // read returns -1 at end of stream, which ends the loop; each chunk appends only
                // size bytes, so the short final read of a 25000-byte file (4520 bytes after one
                // full 20480-byte read) copies no stale buffer data.
                while ((size = in.read(temp, 0, temp.length)) > 0) {
                    out.write(temp, 0, size);
                }
                return out.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (null != in) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (null != out) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Decodes the bytes with the platform default charset, so text in another encoding may not
     * round-trip; a null from readFileToBytes passes straight through.
     */
    public static String readFileToString(File file) {
        byte[] bytes = readFileToBytes(file);
        if (bytes == null) {
            return null;
        }
        return new String(bytes);
    }

    /**
     * Deletes only an existing regular file; directories and null are ignored, and the result of
     * delete is discarded.
     */
    public static void deleteFile(File file) {
        if (file != null && file.isFile() && file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes regular files directly inside dir whose names match both filters; subdirectories are
     * not entered, dir must be non-null, and a null start or end turns off that side of the match.
     */
    public static void deleteFileInDir(File dir, String start, String end) {
        if (dir.exists() && dir.isDirectory()) {
            File[] filterFile = dir.listFiles((pathname) -> {
                // Example: start "log_" and end ".txt" match "log_1.txt" but not "log_1.txt.bak"
                // or "app_log_1.txt".
                boolean startOk = start == null ? true : pathname.getName().startsWith(start);
                boolean endOk = end == null ? true : pathname.getName().endsWith(end);
                return pathname.isFile() && endOk && startOk;
            });
            // listFiles returns null on an I/O error, in which case nothing is deleted.
            if (filterFile != null) {
                try {
                    if (filterFile.length > 0) {
                        for (File f : filterFile) {
                            f.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * With an empty or null key the file is copied unchanged and copyTo's codes are returned;
     * otherwise the key string is Base64-decoded and passed with both files to AESHelper.aesCipher
     * in decrypt mode, giving 0 on success and -61201 when that call reports failure.
     */
    public static int decryptTo(File filePath, File decryptPath, String secretHex) {
        if (TextUtils.isEmpty(secretHex)) {
            return copyTo(filePath, decryptPath);
        } else {
            byte[] crypt = Base64.decode(secretHex, Base64.DEFAULT);
            // Elapsed time feeds only the debug log line and does not affect the result.
            long sTime = System.currentTimeMillis();
            boolean success = AESHelper.aesCipher(Cipher.DECRYPT_MODE, filePath, decryptPath, crypt);
            long useTime = System.currentTimeMillis() - sTime;
            Logger.d("FileUtils", "decrypt useTime:" + useTime);
            return success ? 0 : -61201;
        }
    }
    /**
     * Same flow as decryptTo in encrypt mode: empty-key copy fallback, Base64 key decoding, timing
     * log, and a result of 0 or -61201.
     */
    public static int encryptTo(File filePath, File encryptPath, String secretHex) {
        if (TextUtils.isEmpty(secretHex)) {
            return copyTo(filePath, encryptPath);
        } else {
            byte[] crypt = Base64.decode(secretHex, Base64.DEFAULT);
            long sTime = System.currentTimeMillis();
            boolean success = AESHelper.aesCipher(Cipher.ENCRYPT_MODE, filePath, encryptPath, crypt);
            long useTime = System.currentTimeMillis() - sTime;
            Logger.d("FileUtils", "encrypt useTime:" + useTime);
            return success ? 0 : -61201;
        }
    }

    /**
     * Copies from into to byte for byte; returns 0 on success, -61211 when the source is null or
     * missing, -61213 when the destination is null, and -61200 when any exception occurs during
     * the copy.
     */
    public static int copyTo(File from, File to) {
        if (from == null || !from.exists()) {
            return -61211;
        }
        if (to == null) {
            return -61213;
        }
        // An existing destination is deleted first, so after a failed copy it is either gone or
        // only partly written, never holding its old contents.
        if (to.exists()) {
            to.delete();
        }
        BufferedInputStream reader = null;
        BufferedOutputStream writer = null;
        try {
            byte[] buffer = new byte[20 * 1024];
            // The output stream is opened before the input, so if opening the source fails, to has
            // already been created empty.
            writer = new BufferedOutputStream(new FileOutputStream(to));
            reader = new BufferedInputStream(new FileInputStream(from));
            while (true) {
                int len = reader.read(buffer, 0, buffer.length);
                if (len <= 0) {
                    break;
                }
                writer.write(buffer, 0, len);
            }
            // Flushing before the return makes a final write error land in the catch and yield
            // -61200 instead of 0.
            writer.flush();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing in finally releases both streams whether the copy returned 0 or failed.
                if (writer != null) {
                    writer.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -61200;
    }

    /**
     * Streams the file through SHA-256 in 8 KB chunks and returns the 64-character lowercase hex
     * digest, or an empty string when file is null or cannot be opened or read.
     */
    public static String hash(File file) {
        FileInputStream fileInputStream = null;
        try {
            byte[] buffer = new byte[8192];
            int count;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            fileInputStream = new FileInputStream(file);
            while ((count = fileInputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            byte[] hash = digest.digest();
            return  hex(hash);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Returns the 32-byte SHA-256 digest of the given bytes in one pass, or null for null or empty
     * input; hex can turn the result into text.
     */
    public static byte[] encryptSHA256(byte[] digest) {
        if (digest == null || digest.length <= 0) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(digest);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats each byte as two lowercase hex digits; masking with 0xFF treats bytes as unsigned,
     * so byte -1 becomes "ff" rather than a negative value. bytes must be non-null.
     */
    public static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes) {
            // Integer.toHexString drops leading zeros, so values below 0x10 get a padding 0: byte
            // 10 gives "0a", keeping every byte at exactly two characters.
            if ((aByte & 0xFF) < 0x10) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(aByte & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Returns the text from the last dot onward, dot included: "backup.tar.gz" gives ".gz" and
     * "name." gives "."; a null or empty name, or one without a dot, gives an empty string.
     */
    public static String getExtension(String file) {
        if (file == null || file.length() == 0 || !file.contains(".")) {
            return "";
        }
        return file.substring(file.lastIndexOf("."));
    }

    public static String getFileMediaType(File file) {
        if (file != null && file.getName() != null && file.getName().contains(".")) {
            String key = file.getName().substring(file.getName().lastIndexOf("."));
            String type = mimeTypes.get(key);
            if (type != null) {
                return type;
            }
        }
        return "*/*";
    }

    /**
     * Extension-to-MIME table keyed by lowercase extensions that include the leading dot, matching
     * what getFileMediaType extracts; it is public and mutable, and the static block below fills
     * it at class load.
     */
    public static Map<String, String> mimeTypes = new HashMap<>();

    static {
        mimeTypes.put(".doc", "application/msword");
        mimeTypes.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeTypes.put(".xls", "application/vnd.ms-excel");
        mimeTypes.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeTypes.put(".csv", "text/csv");
        mimeTypes.put(".pdf", "application/pdf");
        mimeTypes.put(".jpeg", "image/jpeg");
        mimeTypes.put(".json", "application/json");
        mimeTypes.put(".jpg", "image/jpeg");
        mimeTypes.put(".gif", "image/gif");
        mimeTypes.put(".png", "image/png");
        mimeTypes.put(".ppt", "application/vnd.ms-powerpoint");
        mimeTypes.put(".wps", "application/vnd.ms-works");
        mimeTypes.put(".log", "text/plain");
        mimeTypes.put(".rar", "application/x-rar-compressed");
        mimeTypes.put(".tar", "application/x-tar");
        mimeTypes.put(".tgz", "application/x-compressed");
        mimeTypes.put(".zip", "application/zip");
        mimeTypes.put(".gz", "application/x-gzip");
        mimeTypes.put(".txt", "text/plain");
        mimeTypes.put(".htm", "text/html");
        mimeTypes.put(".html", "text/html");
        mimeTypes.put(".xml", "text/xml");
        mimeTypes.put(".h", "text/plain");
        mimeTypes.put(".jar", "application/java-archive");
        mimeTypes.put(".java", "text/plain");
        mimeTypes.put(".js", "application/x-javascript");
        mimeTypes.put(".mp3", "audio/x-mpeg");
        mimeTypes.put(".mp4", "video/mp4");
        mimeTypes.put(".ogg", "audio/ogg");
        mimeTypes.put(".rmvb", "audio/x-pn-realaudio");
        mimeTypes.put(".rtf", "application/rtf");
        mimeTypes.put(".sh", "text/plain");
        mimeTypes.put(".wav", "audio/x-wav");
        mimeTypes.put(".wma", "audio/x-ms-wma");
        mimeTypes.put(".wmv", "audio/x-ms-wmv");
    }

    /**
     * Classifies by the text after the last dot, without the dot and case-sensitive: null or empty
     * gives NONE, no dot gives OTHER, "q3.final.xlsx" gives XLS, and "photo.JPG" or "archive."
     * give OTHER.
     */
    public static FileType getFileType(String name) {
        if (TextUtils.isEmpty(name)) {
            return FileType.NONE;
        }
        if (!name.contains(".")) {
            return FileType.OTHER;
        }
        int i = name.lastIndexOf(".");
        String s = name.substring(i + 1);
        switch (s) {
            case "xls":
            case "xlsx":
                return FileType.XLS;
            case "doc":
            case "docx":
                return FileType.DOC;
            case "csv":
                return FileType.CSV;
            case "pdf":
                return FileType.PDF;
            case "png":
            case "jpg":
            case "jpeg":
            case "webp":
            case "gif":
                return FileType.IMG;
            case "json":
                return FileType.JSON;
            case "zip":
                return  FileType.ZIP;
            default:
                return FileType.OTHER;
        }
    }


    /**
     * Picks the small icon from getFileType's result: CSV and XLS share the spreadsheet icon, and
     * IMG, JSON, OTHER and NONE take the general icon.
     */
    public static int getDataIcon(String name) {
        switch (getFileType(name)) {
            case CSV:
            case XLS:
                return R.drawable.ss_icon_file_excel;
            case DOC:
                return R.drawable.ss_icon_file_word;
            case PDF:
                return R.drawable.ss_icon_file_pdf;
            case ZIP:
                return R.drawable.ss_icon_file_zip;
            default:
                return R.drawable.ss_icon_file_general;
        }
    }

    /**
     * Takes a FileType directly rather than a name; CSV and XLS share the spreadsheet icon, and
     * every other type, PDF included, takes the general large icon.
     */
    public static int getDataLargeIcon(FileType name) {
        switch (name) {
            case CSV:
            case XLS:
                return R.drawable.ss_icon_file_excel_large;
            case DOC:
                return R.drawable.ss_icon_file_word_large;
            case ZIP:
                return  R.drawable.ss_icon_file_zip_large;
            default:
                return R.drawable.ss_icon_file_general_large;
        }
    }
}
