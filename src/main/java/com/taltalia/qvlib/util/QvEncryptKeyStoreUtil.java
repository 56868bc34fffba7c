/*
 * Keeps a device-bound AES key for string encryption. An RSA key pair in the Android KeyStore
 * wraps a randomly generated 128-bit AES key, and the wrapped key is stored through QvSpHelper.
 * initKeyStore loads the KeyStore, creates the RSA pair if it is missing, and moves an AES key
 * wrapped under the old alias to the new alias. It then unwraps the key and builds three shared
 * static Ciphers, which the encode/decode methods reuse to produce hex or Base64 text. Until
 * initKeyStore has run, those Cipher fields are null, so the AES methods log the failure and
 * return their input.
 */
package com.taltalia.qvlib.util;

import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;

import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.common.QvLibConfig;
import com.taltalia.qvlib.helper.QvSpHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/*
*   加密工具类
*
*   配置函数：
*       initKeyStore（String algorithm, String oldRsaKey, ivParameter）
*       用于配置加密算法、旧的aes密钥及cbc向量等
*/

@SuppressWarnings("unused")
public class QvEncryptKeyStoreUtil {
    /**
     * Charset used for every string-to-byte conversion, both for plaintext going in and for
     * decrypted bytes coming out.
     */
    public static final String CHARSET = "utf-8";

    /**
     * Shared static state built by initAesKey; every method that uses these Ciphers is
     * synchronized on the class, so calls never interleave on one instance.
     */
    private static Cipher aesEncodeCipher;
    /**
     * Used only by encodeWithAesLog; it has the same key and parameters as aesEncodeCipher, so its
     * output decrypts with aesDecodeCipher.
     */
    private static Cipher aesEncodeCipherLog;
    private static Cipher aesDecodeCipher;

    /**
     * Filled only below Android P; on P and later it stays null and the key and certificate are
     * looked up in keyStore on each call.
     */
    private static KeyStore.PrivateKeyEntry privateKeyEntry;
    private static KeyStore keyStore;

    /**
     * Replaced by the three-argument initKeyStore; whether the text contains "CBC" decides if
     * ivParameterSpec is applied.
     */
    private static String CIPHER_ALGORITHM = "AES/ECB/PKCS7Padding";
    private static final String KEY_ALGORITHM = "AES";
    /**
     * Alias of the older RSA pair; only checkNewKey reads it, to migrate the stored key.
     */
    private static final String KEY_STONE_NAME = "key";
    /**
     * Alias of the RSA pair that wraps the current AES key; createNewKeys creates it on first run.
     */
    private static final String KEY_STONE_NAME_NEW = "key2";
    private static final String SHA1PRNG = "SHA1PRNG";
    private static final String AES = "AES";
    private static final int AES_TYPE = 128;

    /**
     * Evaluated once, when the class loads.
     */
    private static boolean isSupportP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    /**
     * Raw AES key bytes after unwrapping, set by initAesKey and returned by get().
     */
    private static byte[] temp;
    /**
     * Used only when it is non-null and the transformation contains "CBC".
     */
    private static IvParameterSpec ivParameterSpec;

    /**
     * 初始化秘钥存储工具 sdk内部使用的普通
     */
    public static void initKeyStore() {
        try {
            // load(null) must run before alias lookups; if either call throws, later steps see a
            // null or unloaded store and fail inside their own catch blocks.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }

        // Runs before the entry lookup below, so the alias exists on a first launch.
        createNewKeys(KEY_STONE_NAME_NEW);

        // On P and later privateKeyEntry stays null; encryptWithRsa and decryptWithRsa check
        // keyStore instead in that case.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            try {
                privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_STONE_NAME_NEW, null);
                if (QvLibConfig.IS_SHOW_ENCRYPT_LOG) {
                    LogUtil.i("init aes key" + privateKeyEntry.toString());
                }
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            }
        }

        // Migration must come before initKey: initAesKey treats an empty stored key as missing and
        // would otherwise generate a different AES key.
        checkNewKey();
        initKey();
    }

    /**
     * 初始化秘钥存储工具 根据项目配置使用
     *
     * @param algorithm   算法
     * @param oldRsaKey   旧的经rsa加密的aesKey
     * @param ivParameter 偏移向量
     */
    public static void initKeyStore(String algorithm, String oldRsaKey, IvParameterSpec ivParameter) {
        // Only a non-empty value overwrites the stored old key, so passing null or "" keeps
        // whatever was stored earlier.
        if (!TextUtils.isEmpty(oldRsaKey)) {
            QvSpHelper.getInstance().setOldLocalAesKey(oldRsaKey);
        }

        // Both values are set before initKeyStore because initAesKey reads them while building the
        // Ciphers.
        CIPHER_ALGORITHM = algorithm;
        ivParameterSpec = ivParameter;
        initKeyStore();
    }

    public static String getCipherAlgorithm() {
        return CIPHER_ALGORITHM;
    }

    /**
     * Returns Base64 of the RSA output made with the new alias's public key; when the input is
     * empty, key material is missing or any step throws, the plaintext itself is returned.
     */
    public static String encryptWithRsa(String content) {
        if (TextUtils.isEmpty(content)) {
            LogUtil.i("content is empty");
            return content;
        }

        // && binds tighter than ||, so this reads (below P and no entry) or (P or later and no
        // store).
        if (!isSupportP && privateKeyEntry == null || isSupportP && keyStore == null) {
            LogUtil.i("encrypt null");
            return content;
        }

        byte[] encryptByte;

        try {
            Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            if (isSupportP) {
                input.init(Cipher.ENCRYPT_MODE, keyStore.getCertificate(KEY_STONE_NAME_NEW).getPublicKey());
            } else {
                input.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
            }


            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // close() finishes the cipher operation, so outputStream holds the full ciphertext
            // only after close returns.
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, input);
            cipherOutputStream.write(content.getBytes(CHARSET));
            cipherOutputStream.close();
            encryptByte = outputStream.toByteArray();
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
            return content;
        }

        return QvBase64.encode(encryptByte);
    }

    /**
     * Reverses encryptWithRsa with the new alias's private key; content is reassigned only after a
     * full decode, so any failure returns the original Base64 text.
     */
    public static String decryptWithRsa(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }

        if (!isSupportP && privateKeyEntry == null || isSupportP && keyStore == null) {
            return content;
        }

        try {
            Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            if (isSupportP) {
                output.init(Cipher.DECRYPT_MODE, keyStore.getKey(KEY_STONE_NAME_NEW, null));
            } else {
                output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
            }
            CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(QvBase64.decode(content)), output);
            ArrayList<Byte> values = new ArrayList<>();

            int nextByte;
            // Reads the plaintext one byte at a time into a list, then copies it into an array of
            // exactly the decrypted length.
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            byte[] bytes = new byte[values.size()];

            for (int i = 0; i < bytes.length; ++i) {
                bytes[i] = values.get(i);
            }

            content = new String(bytes, 0, bytes.length, CHARSET);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }

        return content;
    }

    /**
     * 字符串转成保存的二进制文件格式， 可以直接被数据库方面使用
     * 密钥长度为128
     *
     * @param stringToEncode 需要加密的字符串
     * @return 加密后转换为字符串的二进制文件内容
     */
    public static synchronized String encodeWithAes(String stringToEncode) throws NullPointerException {
        // Output is lowercase or uppercase hex as QvDataUtil produces it; with the default padded
        // mode, a 5-byte string pads to one 16-byte block and becomes 32 hex characters. Null or
        // empty input gives "".
        if (TextUtils.isEmpty(stringToEncode)) {
            return "";
        }

        try {
            byte[] bytes = stringToEncode.getBytes(CHARSET);
            // On failure (including a null Cipher before init) the plaintext is returned instead
            // of ciphertext.
            return QvDataUtil.bytesToHex(aesEncodeCipher.doFinal(bytes));
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }

        return stringToEncode;
    }

    /**
     * 字符串转成保存的二进制文件格式， 可以直接被数据库方面使用
     * 密钥长度为128
     *
     * @param stringToEncode 需要加密的字符串
     * @return 加密后转换为字符串的二进制文件内容
     */
    public static synchronized String encodeWithAesEx(String stringToEncode) throws NullPointerException {
        // Same encryption as encodeWithAes, but Base64-encoded; pair it with decodeWithAesEx, not
        // decodeWithAes.
        if (TextUtils.isEmpty(stringToEncode)) {
            return "";
        }

        try {
            byte[] bytes = stringToEncode.getBytes(CHARSET);
            return QvBase64.encode(aesEncodeCipher.doFinal(bytes));
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }

        return stringToEncode;
    }

    /**
     * Output decodes with decodeWithAesEx, since the log Cipher shares key and parameters with the
     * main one.
     */
    public static synchronized String encodeWithAesLog(String stringToEncode) throws NullPointerException {
        if (TextUtils.isEmpty(stringToEncode)) {
            return "";
        }

        try {
            byte[] bytes = stringToEncode.getBytes(CHARSET);
            return QvBase64.encode(aesEncodeCipherLog.doFinal(bytes));
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }

        return stringToEncode;
    }

    /**
     * 解密从数据库中读取的字符串
     * 密钥长度为128
     *
     * @param stringToEncode 需要解密的字符串
     * @return 解密后的字符串
     */
    public static synchronized String decodeWithAes(String stringToEncode) throws NullPointerException {
        // Reverses encodeWithAes; text that is not valid ciphertext is returned unchanged rather
        // than throwing.
        if (TextUtils.isEmpty(stringToEncode)) {
            return "";
        }

        // Each 16-byte block is 32 hex characters, so with a padded block mode a length such as 40
        // cannot be ciphertext and is returned as is, while 64 decodes as two blocks.
        if (stringToEncode.length() % 32 != 0) {
            LogUtil.i("string size error : " + stringToEncode.length());
            return stringToEncode;
        }

        try {
            byte[] bytes = QvDataUtil.hextoBytes(stringToEncode);
            bytes = aesDecodeCipher.doFinal(bytes);
            return new String(bytes, CHARSET);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }

        return stringToEncode;
    }

    /**
     * 解密从数据库中读取的字符串
     * 密钥长度为128
     *
     * @param stringToEncode 需要解密的字符串
     * @return 解密后的字符串
     */
    public static synchronized String decodeWithAesEx(String stringToEncode) throws NullPointerException {
        // Unlike the hex variant there is no length check; bad Base64 or a wrong block count is
        // caught and the input returned.
        if (TextUtils.isEmpty(stringToEncode)) {
            return "";
        }

        try {
            byte[] bytes = QvBase64.decode(stringToEncode);
            bytes = aesDecodeCipher.doFinal(bytes);
            return new String(bytes, CHARSET);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }

        return stringToEncode;
    }

    /**
     * RSA公钥加密
     *
     * @param content 加密字符串
     * @return 加密结果
     * @throws Exception 抛出异常
     */
    public static String RsaEncrypt(String content) throws Exception {
        // Public key in Base64 of an X.509 SubjectPublicKeyInfo; unlike the other methods,
        // failures here propagate to the caller, and a null content throws.
        String name = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCaEp8bdq/s2BAQv7nK41a8E9ALeirPAKa2en8X60qtQRWFeiDYWhURRlyxoU8VHGuZSvAvT/CHfnE8jKsMJkVrkcjV1ayT34iTW8RAXjoGKXWCv4cevGlUB0D2rskgeSkOJMZVksCyNAO12apDfcg0xbFlLb+Su3n0zYKLsNt2EwIDAQAB";
        byte[] publicKeyBytes = QvBase64.decode(name);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // A single doFinal, so content longer than the key's PKCS#1 limit makes this throw.
        byte[] encryptByte = cipher.doFinal(content.getBytes(CHARSET));
        return QvBase64.encode(encryptByte);
    }

    /**
     * Returns the shared key array itself; it is null until initAesKey has run.
     */
    public static byte[] get() {
        return temp;
    }

    /**
     * Creates the pair only when the alias is absent, so later launches reuse the same keys; the
     * certificate is valid for 30 years from creation, and failures are only logged.
     */
    private static void createNewKeys(String keyStoneName) {
        try {
            if (!"".equals(keyStoneName) && !keyStore.containsAlias(keyStoneName)) {
                LogUtil.i("create key store");
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 30);
                // KeyPairGeneratorSpec needs a Context, taken here from the QvBaseApp singleton.
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(QvBaseApp.getInstance()).setAlias(keyStoneName).setSubject(new X500Principal("CN=Sample Name, O=Android Authority")).setSerialNumber(BigInteger.ONE).setStartDate(start.getTime()).setEndDate(end.getTime()).build();
                KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                keyGen.initialize(spec);
                keyGen.generateKeyPair();
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
    }

    /**
     * Unwraps the old stored key with the old alias's private key, rewraps it with the new alias
     * through encryptWithRsa, saves it as the local key and clears the old one. An empty or "0"
     * old key means there is nothing to migrate.
     */
    private static void checkNewKey() {
        KeyStore.PrivateKeyEntry oldPrivateKeyEntry = null;
        String oldLocalAesKey = QvSpHelper.getInstance().getOldLocalAesKey();

        if (TextUtils.isEmpty(oldLocalAesKey) || oldLocalAesKey.equals("0")) {
            return;
        }

        LogUtil.i("checkNewKey start");
        if (null == keyStore) {
            LogUtil.e("keyStore is null");
            return;
        }

        // Below P the private key comes from the entry; on P and later keyStore.getKey is used
        // directly.
        if (!isSupportP) {
            try {
                oldPrivateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_STONE_NAME, null);
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            }

            if (null == oldPrivateKeyEntry) {
                LogUtil.e("oldPrivateKeyEntry is null");
                return;
            }
        }

        String decryptStr = null;
        try {
            Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            if (isSupportP) {
                output.init(Cipher.DECRYPT_MODE, keyStore.getKey(KEY_STONE_NAME, null));
            } else {
                output.init(Cipher.DECRYPT_MODE, oldPrivateKeyEntry.getPrivateKey());
            }

            CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(QvBase64.decode(oldLocalAesKey)), output);
            ArrayList<Byte> values = new ArrayList<>();

            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            byte[] bytes = new byte[values.size()];

            for (int i = 0; i < bytes.length; ++i) {
                bytes[i] = values.get(i);
            }

            decryptStr = new String(bytes, 0, bytes.length, CHARSET);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }

        // decryptStr stays null only when decryption threw; the old key is then left in place, so
        // the next initKeyStore tries again.
        if (null == decryptStr) {
            LogUtil.e("decryptStr is null");
            return;
        }

        QvSpHelper.getInstance().setLocalAesKey(encryptWithRsa(decryptStr));
        // Clearing the old key makes later launches return at the empty check above.
        QvSpHelper.getInstance().setOldLocalAesKey("");

        LogUtil.i("checkNewKey end");
    }

    /**
     * Any runtime exception from initAesKey is logged here rather than thrown out of initKeyStore.
     */
    private static void initKey() {
        try {
            initAesKey();
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
    }

    private static void initAesKey() {
        LogUtil.i("init aes key");
        // "0" or empty means no key has been stored yet, so a new 128-bit key is generated and
        // saved as Base64(RSA(Base64(key))).
        if (QvSpHelper.getInstance().getLocalAesKey().equals("0") || TextUtils.isEmpty(QvSpHelper.getInstance().getLocalAesKey())) {
            byte[] tempKey = createAesKey();
            if (QvLibConfig.IS_SHOW_ENCRYPT_LOG) {
                LogUtil.i("set aes key");
            }
            QvSpHelper.getInstance().setLocalAesKey(encryptWithRsa(QvBase64.encode(tempKey)));
        }

        // Unwraps in reverse: decryptWithRsa yields the Base64 text of the key, and decoding that
        // gives its 16 raw bytes.
        temp = QvBase64.decode(decryptWithRsa(QvSpHelper.getInstance().getLocalAesKey()));
        if (QvLibConfig.IS_SHOW_ENCRYPT_LOG) {
            LogUtil.i("get aes key");
        }

        SecretKeySpec spec = new SecretKeySpec(temp, KEY_ALGORITHM);

        // For example, "AES/CBC/PKCS7Padding" with a null IV takes this first branch and its
        // Ciphers are initialized with no IV.
        if (null == ivParameterSpec || !CIPHER_ALGORITHM.contains("CBC")) {
            if (QvLibConfig.IS_SHOW_ENCRYPT_LOG) {
                LogUtil.i("init aes key no cbc");
            }
            try {
                aesEncodeCipher = Cipher.getInstance(CIPHER_ALGORITHM);
                aesEncodeCipher.init(Cipher.ENCRYPT_MODE, spec);
                aesEncodeCipherLog = Cipher.getInstance(CIPHER_ALGORITHM);
                aesEncodeCipherLog.init(Cipher.ENCRYPT_MODE, spec);
                aesDecodeCipher = Cipher.getInstance(CIPHER_ALGORITHM);
                aesDecodeCipher.init(Cipher.DECRYPT_MODE, spec);
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            }
        } else {
            if (QvLibConfig.IS_SHOW_ENCRYPT_LOG) {
                LogUtil.i("init aes key cbc");
            }
            try {
                aesEncodeCipher = Cipher.getInstance(CIPHER_ALGORITHM);
                aesEncodeCipher.init(Cipher.ENCRYPT_MODE, spec, ivParameterSpec);
                aesEncodeCipherLog = Cipher.getInstance(CIPHER_ALGORITHM);
                aesEncodeCipherLog.init(Cipher.ENCRYPT_MODE, spec, ivParameterSpec);
                aesDecodeCipher = Cipher.getInstance(CIPHER_ALGORITHM);
                aesDecodeCipher.init(Cipher.DECRYPT_MODE, spec, ivParameterSpec);
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            }
        }
    }

    //创建、生成AES key
    private static byte[] createAesKey() {
        byte[] key = null;

        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM);
            SecureRandom secureRandom;

            // Chooses the SHA1PRNG source by API level: default lookup on P and later, the
            // CryptoProvider below on N and O, and a provider registered as "Crypto" on M and
            // earlier.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                secureRandom = SecureRandom.getInstance(SHA1PRNG);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                secureRandom = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
            } else {
                secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            }
            // AES_TYPE of 128 bits gives a 16-byte key; if any step throws, null is returned.
            keyGenerator.init(AES_TYPE, secureRandom);

            SecretKey skey = keyGenerator.generateKey();
            key = skey.getEncoded();
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }

        return key;
    }

    /**
     * Registers SHA1PRNG by class name only; the class is loaded when getInstance asks for it, and
     * a failure there is caught in createAesKey.
     */
    public static class CryptoProvider extends Provider {
        public CryptoProvider() {
            super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
            put("SecureRandom.SHA1PRNG", "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }
}
