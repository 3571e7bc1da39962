/*
 * Encrypts or decrypts a whole file into another file in one pass. Encryption writes a fresh
 * 16-byte IV from SecureRandom first, and the AES-CBC output follows. Decryption reads those 16
 * bytes back as the IV before streaming the rest through the cipher. The key length selects
 * AES-128, 192 or 256.
 */
package com.rensavex.common.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC file encryption. The random IV is written in front of the encrypted content.
 */
public class AESHelper {
    private static final int IV_LENGTH = 16;

    /**
     * Encrypts or decrypts from into to with the key (mode is Cipher.ENCRYPT_MODE or
     * Cipher.DECRYPT_MODE); false on any failure.
     */
    public static boolean aesCipher(int mode, File from, File to, byte[] key) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(from));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(to))) {
            byte[] iv = new byte[IV_LENGTH];
            if (mode == Cipher.ENCRYPT_MODE) {
                new SecureRandom().nextBytes(iv);
                out.write(iv);
            } else if (in.read(iv) != IV_LENGTH) {
                return false;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] buffer = new byte[20 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                byte[] part = cipher.update(buffer, 0, len);
                if (part != null) {
                    out.write(part);
                }
            }
            // doFinal adds or strips the PKCS5 padding. A wrong key or damaged data usually throws
            // here and returns false, leaving whatever was already written in the output file.
            out.write(cipher.doFinal());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
