package com.taltalia.qvlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.helper.QvSpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = QvBaseApp.class)
public class QvEncryptKeyStoreUtilTest {

    @Test
    public void initKeyStoreThenAesRoundTrip() {
        QvEncryptKeyStoreUtil.initKeyStore();
        // The AES key is created once and kept in the "config" prefs. Robolectric has no
        // AndroidKeyStore: keyStore stays null, encryptWithRsa hands the key back unwrapped, so
        // the prefs hold the plain Base64 of the key in use.
        String storedKey = QvSpHelper.getInstance().getLocalAesKey();
        assertEquals(QvBase64.encode(QvEncryptKeyStoreUtil.get()), storedKey);
        assertEquals(16, QvEncryptKeyStoreUtil.get().length);

        String hex = QvEncryptKeyStoreUtil.encodeWithAes("scanner-ssid");
        assertNotEquals("scanner-ssid", hex);
        assertEquals(0, hex.length() % 32);
        assertEquals("scanner-ssid", QvEncryptKeyStoreUtil.decodeWithAes(hex));

        String b64 = QvEncryptKeyStoreUtil.encodeWithAesEx("scanner-ssid");
        assertEquals("scanner-ssid", QvEncryptKeyStoreUtil.decodeWithAesEx(b64));
        assertTrue(!QvEncryptKeyStoreUtil.encodeWithAesLog("line\nnext").contains("\n"));

        // Text that is not whole AES blocks of hex is handed back as it is.
        assertEquals("abc", QvEncryptKeyStoreUtil.decodeWithAes("abc"));
        assertEquals("", QvEncryptKeyStoreUtil.encodeWithAes(""));

        // A second start reuses the stored key, so earlier values still decode.
        QvEncryptKeyStoreUtil.initKeyStore();
        assertEquals(storedKey, QvSpHelper.getInstance().getLocalAesKey());
        assertEquals("scanner-ssid", QvEncryptKeyStoreUtil.decodeWithAes(hex));
    }
}
