/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the class's fixed
 * key constant and fixed IV, and carries ciphertext as lowercase hex text. The public
 * encrypt(String) encrypts the UTF-8 bytes and hex-encodes the result, while decrypt(String)
 * parses the hex, decrypts it and decodes UTF-8, so both sides need the same key and IV. Each
 * cipher call first passes a key through initKeyForAES, which throws on a null or empty key, and
 * every getIv call prints the IV in hex to standard output.
 */
package com.sylarel.mallbase.http;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
    private static String AlgorithmProvider = "AES/CBC/PKCS5Padding";// 算法/模式/补码方式
    private static final String AES = "AES";
    private static final String ENCODE = "UTF-8";
    /**
     * The UTF-8 bytes of this key are used directly as the AES key, so their length must be 16, 24
     * or 32.
     */
    private static final String defaultKey = "YOUR_AES_KEY_16B";
    private static String iv = "0123456789ABCDEF";

    public static void main(String[] args) throws Exception {
        System.out.println("aes:" + encrypt("{debug}"));
        System.out.println(decrypt(encrypt("{debug}")));
    }

    public static String encrypt(String content) throws Exception {
        return byteToHexString(encrypt(content, defaultKey));
    }

    public static String decrypt(String content) throws IOException, Exception {
        if (content == null) {
            return null;
        }
        // Only null passes through unchanged; a blank string becomes an empty byte array before
        // decryption.
        return new String(decrypt(hexStringToBytes(content), defaultKey), ENCODE);
    }

    private static byte[] encrypt(String content, String password)
            throws Exception {
        initKeyForAES(defaultKey);
        IvParameterSpec iv = getIv();
        /**
         * 算法/模式/补码方式
         */
        Cipher cipher = Cipher.getInstance(AlgorithmProvider);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password.getBytes(ENCODE), AES),iv);
        return cipher.doFinal(content.getBytes(Charset.forName(ENCODE)));
    }

    private static byte[] decrypt(byte[] content, String password)
            throws Exception {
        initKeyForAES(password);
        IvParameterSpec iv = getIv();
        /**
         * 算法/模式/补码方式
         */
        Cipher cipher = Cipher.getInstance(AlgorithmProvider);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password.getBytes(ENCODE), AES), iv);
        // Input whose length is not a multiple of 16 bytes makes doFinal throw.
        return cipher.doFinal(content);
    }

    private static byte charToByte(char c) {
        return (byte) iv.indexOf(c);
    }

    private static SecretKeySpec initKeyForAES(String key) throws Exception {
        if (null == key || key.length() == 0) {
            throw new NullPointerException("key not is null");
        }
        SecretKeySpec keySpec = null;
        // Seeds SHA1PRNG with the key's platform-default bytes before the generator draws a
        // 128-bit key from it; any failure here is rethrown as a bare Exception with no cause.
        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
        secureRandom.setSeed(key.getBytes());
        try {
            KeyGenerator kgen = KeyGenerator.getInstance(AES);
            kgen.init(128, secureRandom);
            SecretKey secretKey = kgen.generateKey();
            byte[] enCodeFormat = secretKey.getEncoded();
            keySpec = new SecretKeySpec(enCodeFormat, AES);
        } catch (Exception e) {
            throw new Exception();
        }
        return keySpec;
    }

    /**
     * 将二进制转换成16进制
     */
    public static String byteToHexString(byte buf[]) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 255 turns a signed byte into 0..255, so -1 prints as ff, and values
            // below 16 get a leading zero, so 10 gives 0a.
            int bit = buf[i] & 255;
            String hex = Integer.toHexString(bit);
            if (hex.length() < 2) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 将16进制转换为二进制
     */
    public static byte[] hexStringToBytes(String hexStr) {
        if ((hexStr == null) || (hexStr.trim().equals(""))) {
            return new byte[0];
        }

        // Two hex digits make one byte, so an odd trailing digit is dropped; 0aff gives {10, -1},
        // as ff parses to 255 and the cast wraps it.
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length() / 2; i++) {
            bytes[i] = (byte) Integer.parseInt(
                    hexStr.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static IvParameterSpec getIv() throws Exception{
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("utf-8"));
        System.out.println("偏移量："+byteToHexString(ivSpec.getIV()));
        return ivSpec;
    }
}
