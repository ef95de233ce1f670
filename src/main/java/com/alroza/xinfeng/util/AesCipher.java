/*
 * Runs AES in CBC mode with PKCS5 padding over byte arrays and turns ciphertext into uppercase
 * hex. decryptAes and encryptAes only choose the cipher mode for doAesCipher, and encryptToHex
 * chains encryptAes with bytesToHex. Every method is static and no state is kept between calls.
 */
package com.alroza.xinfeng.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static byte[] decryptAes(byte[] key, byte[] data) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return doAesCipher(Cipher.DECRYPT_MODE, key, data);
    }

    /**
     * A new Cipher is built on every call, so no instance is shared between threads. The key must
     * be a valid AES key length, and because the same bytes also serve as the CBC IV it must be
     * exactly 16 bytes; any other length makes init throw. When decrypting, a wrong key or damaged
     * data usually shows up as a BadPaddingException from doFinal.
     */
    public static byte[] doAesCipher(int mode, byte[] key, byte[] data) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // 密钥同时作为IV使用
        instance.init(mode, secretKeySpec, new IvParameterSpec(key));
        return instance.doFinal(data);
    }

    public static String encryptToHex(byte[] key, String text) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // getBytes() uses the platform default charset, so whoever decrypts the result must decode
        // it with the same charset.
        return bytesToHex(encryptAes(key, text.getBytes()));
    }

    public static byte[] encryptAes(byte[] key, byte[] data) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return doAesCipher(Cipher.ENCRYPT_MODE, key, data);
    }

    /**
     * Returns an empty string for null input; otherwise it writes two uppercase hex digits per
     * byte, so {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer(bytes.length * 2);
        for (byte b : bytes) {
            appendHexByte(stringBuffer, b);
        }
        return stringBuffer.toString();
    }

    private static void appendHexByte(StringBuffer stringBuffer, byte b) {
        char[] hexChars = "0123456789ABCDEF".toCharArray();
        // Masking with & 15 after the shift strips sign extension, so a negative byte such as 0xFF
        // still maps to F and F instead of a negative index.
        stringBuffer.append(hexChars[(b >> 4) & 15]);
        stringBuffer.append(hexChars[b & 15]);
    }
}
