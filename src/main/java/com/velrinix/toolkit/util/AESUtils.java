/*
 * AES helpers. getKey turns a string into a 16-byte AES key from its UTF-8 bytes, truncated or
 * zero-padded, and encrypt and decrypt each run a single doFinal with that key. Cipher errors are
 * printed and reported as a null result, while an encoding failure while building the key is
 * thrown to the caller. ConfigDecryptUtil.decrypt uses decrypt on base64-decoded config text.
 */
package com.velrinix.toolkit.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    /**
     * ECB mode uses no IV, so cipher.init takes only the key, and the same input and key always
     * give the same output.
     */
    public static final String NL_DEFAULT_TRANSFORMATION = "AES/ECB/pkcs7padding"; // 定义AES加密算法,使用pkcs7padding填充方式

    public AESUtils() {
    }

    /**
     * 加密函数
     *
     * @param str      待加密的内容
     * @param aesToken aes Token
     * @return 字节数组
     * @throws UnsupportedEncodingException Unsupported encoding exception
     */
    public static byte[] encrypt(String str, String aesToken) throws UnsupportedEncodingException {

        // Built outside the try, so an UnsupportedEncodingException from getKey reaches the caller
        // instead of becoming null.
        final SecretKeySpec key = getKey(aesToken);
        try {
            // 创建密码器
            Cipher cipher = Cipher.getInstance(NL_DEFAULT_TRANSFORMATION);
            // 转换为字节数组
            byte[] byteContent = str.getBytes();
            // 初始化密码器
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // 加密
            return cipher.doFinal(byteContent);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密函数
     *
     * @param decryptMsg 待解密的密文
     * @param aesToken   aes Token
     * @return 字节数组 , null means exception
     * @throws UnsupportedEncodingException Unsupported encoding exception
     */
    public static byte[] decrypt(byte[] decryptMsg, String aesToken) throws UnsupportedEncodingException {

        final SecretKeySpec key = getKey(aesToken);
        try {
            // 创建密码器
            Cipher cipher = Cipher.getInstance(NL_DEFAULT_TRANSFORMATION);
            // 初始化密码器
            cipher.init(Cipher.DECRYPT_MODE, key);

            // 解密
            byte[] content = cipher.doFinal(decryptMsg);
            return content;

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            // Failures such as a wrong key usually surface as BadPaddingException and end in a
            // null return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param secretKey aesToken
     * @return SecretKeySpec
     * @throws UnsupportedEncodingException Unsupported Encoding Exception
     * @description 生成加密秘钥
     */
    public static SecretKeySpec getKey(final String secretKey) throws UnsupportedEncodingException {

        // Always 16 bytes, so the key is AES-128: e.g. "abc" gives 3 key bytes followed by 13 zero
        // bytes, and a 20-byte string keeps only its first 16 bytes.
        final byte[] tempKey = new byte[16];
        final byte[] tempSecretKey = secretKey.getBytes("UTF-8");

        Arrays.fill(tempKey, (byte) 0);
        System.arraycopy(tempSecretKey, 0, tempKey, 0, (tempSecretKey.length < tempKey.length ? tempSecretKey.length : tempKey.length));
        return new SecretKeySpec(tempKey, "AES");
    }
}
