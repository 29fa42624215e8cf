/*
 * Stores arbitrary serializable values in the application's SharedPreferences as hex text of their
 * Java serialization bytes, with a static in-memory map in front. set writes to both the map and
 * the preferences, and remove clears both. get decodes a stored string only on the first access to
 * a key and then serves the cached object. getDeviceId builds on get and set so that an identifier
 * is created once and reused. The key constants name the stored entries.
 */
package com.zaldanor.base.storage;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zaldanor.base.BaseApplication;
import com.zaldanor.base.utils.DeviceIdFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PersistData {
    private static final String TAG = "PersistData";
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Decoded values, keyed like the preferences. A key is present only after get has loaded it or
     * set has stored it. get returns the cached instance itself, so changing a returned object
     * changes what later get calls return, though the preferences stay as they were.
     */
    private static Map<String, Object> sharedMap = new HashMap<String, Object>();

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking turns the signed byte into the range 0..255, so -1 becomes 255 and prints as
            // "FF". The high nibble gives the first char and the low nibble the second, so 0x3C
            // gives '3' then 'C'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        // Each pair of characters becomes one byte, so "3C" gives (3 << 4) + 12 = 60. An
        // odd-length string makes charAt(i + 1) throw StringIndexOutOfBoundsException on the last
        // pair.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static String convertToString(Object object) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        String result = null;
        // A null object returns null before any stream is opened. If writing fails, for example on
        // a non-serializable object, the IOException is logged and null is returned.
        if (object == null) {
            return null;
        }
        try {
            oos = new ObjectOutputStream(out);
            oos.writeObject(object);
            // Flushing pushes the bytes that ObjectOutputStream still buffers into out, so
            // toByteArray sees the whole stream.
            oos.flush();
            result = bytesToHex(out.toByteArray());
        } catch (IOException e) {
            Log.e(TAG, "", e);
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "", e);
            }
        }
        return result;
    }

    public static Object convertFromString(String string) {
        ObjectInputStream ois = null;
        Object result = null;
        // Reverses convertToString. Any exception while reading, such as corrupt bytes or an
        // unknown class, is logged and yields null.
        byte[] bytes = hexStringToByteArray(string);
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            result = ois.readObject();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "", e);
            }
        }
        return result;
    }

    public static final String KEY_USER = "key_user";
    public static final String KEY_THIRD_INFO = "key_third_info";
    public static final String KEY_DEVICE_ID = "key_device_id";
    public static final String KEY_DEVICE_TOKEN = "key_device_token";
    public static final String KEY_APP_CONFIG = "key_app_config";
    public static final String KEY_USER_SESSION = "key_user_session";

    public static final String KEY_HAS_SHOWN_BILLING_PAGE = "key_has_shown_billing_page";

    public static final String KEY_HAS_ENABLE_PRIVACY_POLICY_POPUP = "key_has_enable_privacy_policy_popup";

    public static final String KEY_PRIVACY_POLICY_VERSION = "key_privacy_policy_version";

    public static final String KEY_HOME_WALLPAPER_ID = "key_home_wallpaper_id";
    public static final String KEY_HOME_WALLPAPER_PATH = "key_home_wallpaper_path";

    public static final String KEY_HAS_SHOWN_AUTH_WARNING_DIALOG = "key_has_shown_auth_warning_dialog";

    public static final String KEY_LAST_RATE_TIMESTAMP = "key_last_rate";

    public static final String KEY_LAST_DOWNLOAD_USER_DATA_TIMESTAMP = "key_last_download_user_data";

    public static final String KEY_LAST_SHOWN_TO_REVIEW_TIMESTAMP = "key_last_shown_to_review";
    public static final String KEY_LAST_SHOWN_ENABLE_NOTIFICATION_DIALOG_TIMESTAMP = "key_last_shown_enable_notification_dialog";

    public static final String KEY_LOCAL_RECOGNIZE_COUNT = "key_local_recognize_count";

    public static final String KEY_HAS_CLICKED_SPLASH_AGREE = "key_has_clicked_splash_agree";
    public static final String KEY_HAS_SHOWN_SPLASH_CONTINUE = "key_has_shown_splash_continue";
    public static final String KEY_HAS_AGREED_PRIVACY_POLICY = "key_has_agreed_privacy_policy";
    public static final String KEY_HAS_ASK_STORAGE_PERMISSION = "key_has_ask_storage_permission";
    public static final String KEY_IS_AUTH_TO_DISPLAY_ON_MAP = "key_is_auth_to_display_on_map";

    /**
     * Returns the stored id when there is one. Otherwise it asks DeviceIdFactory, falls back to a
     * random UUID when that result is empty, and saves the result so later calls return the same
     * value.
     */
    public static String getDeviceId() {
        String deviceId = get(KEY_DEVICE_ID);
        if (deviceId != null) {
            return deviceId;
        }
        deviceId = new DeviceIdFactory(BaseApplication.getInstance()).getDeviceId().toString();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }
        set(KEY_DEVICE_ID, deviceId);
        return deviceId;
    }


    /**
     * The result is an unchecked cast to T, so a caller expecting the wrong type gets a
     * ClassCastException at the call site. The raw preference value must be a String. If decoding
     * yields null, that null is cached under the key, and later calls return null without
     * rereading.
     */
    public static <T> T get(String key) {
        if (!sharedMap.containsKey(key)) {
            String object = (String) BaseApplication.getInstance().getSharedPreferences().getAll().get(key);
            // A missing key is not cached, so each miss reads the preferences again.
            if (object == null) {
                return null;
            }
            sharedMap.put(key, convertFromString(object));
        }
        return (T) sharedMap.get(key);
    }

    /**
     * The default is used both when the key is absent and when its stored value decoded to null.
     */
    public static <T> T get(String key, T defaultValue) {
        T value = get(key);
        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }


    /**
     * Storing null means removal. The map is updated at once, and apply writes the preferences
     * asynchronously.
     */
    public static void set(String key, Object object) {
        if (object == null) {
            remove(key);

        } else {
            sharedMap.put(key, object);
            SharedPreferences.Editor editor = BaseApplication.getInstance().getSharedPreferences().edit();
            editor.putString(key, convertToString(object));
            editor.apply();
        }
    }

    /**
     * Clears the key from the cache and from the preferences, so the next get rereads storage and
     * finds nothing.
     */
    public static void remove(String key) {
        sharedMap.remove(key);
        SharedPreferences.Editor editor = BaseApplication.getInstance().getSharedPreferences().edit();
        editor.remove(key);
        editor.apply();
    }
}
