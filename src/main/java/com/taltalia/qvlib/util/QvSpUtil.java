/*
 * Base for named SharedPreferences stores: a subclass supplies the file name and this class reads
 * and writes typed values in it. The preferences object and a single editor are created lazily
 * from the application instance and reused, and every setter commits synchronously, blocking until
 * written. Values can also be stored encrypted through QvEncryptKeyStoreUtil, or turned into
 * Base64 text by Java serialization.
 */
package com.taltalia.qvlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.taltalia.qvlib.base.QvBaseApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class QvSpUtil {
    /**
     * Read on the first getSP call only; a different result later has no effect on this instance.
     */
    protected abstract String getSharePreferencesName();
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Context context;

    protected SharedPreferences getSP() {
        if (sp == null) {
            if (context == null) {
                context = QvBaseApp.getInstance();
            }
            String spName = getSharePreferencesName();
            sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        }
        return sp;
    }

    /**
     * The same editor serves every write, which is why each setter pairs its put with an immediate
     * commit.
     */
    protected SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getSP().edit();
        }
        return editor;
    }

    public void setValue(String key, String value) {
        getEditor().putString(key, value);
        getEditor().commit();
    }

    public void clear() {
        getEditor().clear();
        getEditor().commit();
    }

    public void remove(String key) {
        getEditor().remove(key);
        getEditor().commit();
    }

    protected void setBooleanValue(String key, boolean value) {
        getEditor().putBoolean(key, value);
        getEditor().commit();
    }

    protected boolean getBooleanValue(String key) {
        return getBooleanValue(key, false);
    }

    protected boolean getBooleanValue(String key, boolean defValue) {
        return getSP().getBoolean(key, defValue);
    }

    protected void setIntValue(String key, int value) {
        getEditor().putInt(key, value);
        getEditor().commit();
    }

    /**
     * Missing keys read as -1 for int and -1L for long, as false for boolean and as the empty
     * string for getValue without a default.
     */
    protected int getIntValue(String key) {
        return getIntValue(key, -1);
    }

    protected int getIntValue(String key, int defValue) {
        return getSP().getInt(key, defValue);
    }

    public String getValue(String key) {
        return getSP().getString(key, "");
    }

    public String getValue(String key, String defValue) {
        return getSP().getString(key, defValue);
    }

    protected Long getLongValue(String key) {
        return getLongValue(key, -1L);
    }

    protected Long getLongValue(String key, long defValue){
        return getSP().getLong(key, defValue);
    }

    protected void setLongValue(String key, Long value) {
        getEditor().putLong(key, value);
        getEditor().commit();
    }

    protected void setEncryptValue(String key, String value) {
        String encrypt = QvEncryptKeyStoreUtil.encodeWithAes(value);
        setValue(key, encrypt);
    }

    protected String getEncryptValue(String key) {
        // A missing key yields the empty string, which is still passed to decodeWithAes.
        String encrypt = getValue(key);
        return QvEncryptKeyStoreUtil.decodeWithAes(encrypt);
    }

    /**
     * Base64.DEFAULT inserts line breaks into the text. If writing fails, for example because the
     * object is not Serializable, the empty string is returned.
     */
    public String serialize(Object object) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        String serStr = "";
        ObjectOutputStream objectOutputStream;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            serStr = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
            objectOutputStream.close();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return serStr;
    }

    /**
     * Any failure, including bad Base64, an empty string or an unknown class, is printed and
     * yields null, so callers must null-check before casting.
     */
    public Object deSerialize(String str) {
        Object object = null;
        try {
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            object = objectInputStream.readObject();
            objectInputStream.close();
            byteArrayInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
