// Stand-in for Tencent MMKV (native key-value store): a file-backed map under the app's files dir.
package com.tencent.mmkv;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps each ID's values in an in-memory map and rewrites the whole file on every change, through
 * a ".tmp" file renamed over it, unlike MMKV's memory-mapped, append-only native store; one
 * instance is cached per ID in this process.
 */
public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static File rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final Map<String, Object> values = new LinkedHashMap<>();

    private MMKV(File file) {
        this.file = file;
        load();
    }

    public static synchronized String initialize(Context context) {
        rootDir = new File(context.getApplicationContext().getFilesDir(), "mmkv");
        rootDir.mkdirs();
        return rootDir.getAbsolutePath();
    }

    public static MMKV mmkvWithID(String mmapID) {
        return mmkvWithID(mmapID, SINGLE_PROCESS_MODE);
    }

    /**
     * The mode is ignored here, so MULTI_PROCESS_MODE gives no cross-process locking or reload,
     * unlike MMKV.
     */
    public static synchronized MMKV mmkvWithID(String mmapID, int mode) {
        if (rootDir == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        MMKV kv = instances.get(mmapID);
        if (kv == null) {
            kv = new MMKV(new File(rootDir, mmapID));
            instances.put(mmapID, kv);
        }
        return kv;
    }

    // ---- encode ----
    public boolean encode(String key, boolean value) { return put(key, value); }
    public boolean encode(String key, int value) { return put(key, value); }
    public boolean encode(String key, long value) { return put(key, value); }
    public boolean encode(String key, float value) { return put(key, value); }
    public boolean encode(String key, double value) { return put(key, value); }
    public boolean encode(String key, String value) { return put(key, value); }
    public boolean encode(String key, byte[] value) { return put(key, value); }
    public boolean encode(String key, Set<String> value) { return put(key, value == null ? null : new HashSet<>(value)); }

    public boolean encode(String key, Parcelable value) {
        if (value == null) return put(key, null);
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            return put(key, parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    // ---- decode ----
    public boolean decodeBool(String key) { return decodeBool(key, false); }
    public boolean decodeBool(String key, boolean defaultValue) { return get(key, Boolean.class, defaultValue); }
    public int decodeInt(String key) { return decodeInt(key, 0); }
    public int decodeInt(String key, int defaultValue) { return get(key, Integer.class, defaultValue); }
    public long decodeLong(String key) { return decodeLong(key, 0L); }
    public long decodeLong(String key, long defaultValue) { return get(key, Long.class, defaultValue); }
    public float decodeFloat(String key) { return decodeFloat(key, 0f); }
    public float decodeFloat(String key, float defaultValue) { return get(key, Float.class, defaultValue); }
    public double decodeDouble(String key) { return decodeDouble(key, 0d); }
    public double decodeDouble(String key, double defaultValue) { return get(key, Double.class, defaultValue); }
    public String decodeString(String key) { return decodeString(key, null); }
    public String decodeString(String key, String defaultValue) { return get(key, String.class, defaultValue); }
    public byte[] decodeBytes(String key) { return decodeBytes(key, null); }
    public byte[] decodeBytes(String key, byte[] defaultValue) { return get(key, byte[].class, defaultValue); }
    public Set<String> decodeStringSet(String key) { return decodeStringSet(key, null); }

    @SuppressWarnings("unchecked")
    public Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        Set<String> set = get(key, Set.class, null);
        return set == null ? defaultValue : new HashSet<>(set);
    }

    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) {
        return decodeParcelable(key, tClass, null);
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass, T defaultValue) {
        byte[] bytes = get(key, byte[].class, null);
        if (bytes == null) return defaultValue;
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) tClass.getField("CREATOR").get(null);
            return creator.createFromParcel(parcel);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return defaultValue;
        } finally {
            parcel.recycle();
        }
    }

    public synchronized boolean contains(String key) { return values.containsKey(key); }
    public synchronized boolean containsKey(String key) { return values.containsKey(key); }

    public synchronized void removeValueForKey(String key) {
        if (values.remove(key) != null) save();
    }

    public synchronized void removeValuesForKeys(String[] keys) {
        boolean changed = false;
        for (String key : keys) changed |= values.remove(key) != null;
        if (changed) save();
    }

    // ---- storage ----
    private synchronized boolean put(String key, Object value) {
        if (value == null) values.remove(key); else values.put(key, value);
        return save();
    }

    private synchronized <T> T get(String key, Class<?> type, T defaultValue) {
        Object v = values.get(key);
        // A value stored as another type gives the default here: encode(k, 5) then decodeLong(k)
        // gives 0. MMKV stores no type tag and reads the stored bytes as the asked type, so it
        // would give 5.
        @SuppressWarnings("unchecked") T t = type.isInstance(v) ? (T) v : defaultValue;
        return t;
    }

    private void load() {
        if (!file.exists()) return;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                String key = in.readUTF();
                int type = in.read();
                Object v;
                switch (type) {
                    case 1: v = in.readBoolean(); break;
                    case 2: v = in.readInt(); break;
                    case 3: v = in.readLong(); break;
                    case 4: v = in.readFloat(); break;
                    case 5: v = in.readDouble(); break;
                    case 6: { byte[] b = new byte[in.readInt()]; in.readFully(b); v = new String(b, "UTF-8"); break; }
                    case 7: { byte[] b = new byte[in.readInt()]; in.readFully(b); v = b; break; }
                    default: {
                        int m = in.readInt();
                        Set<String> s = new HashSet<>();
                        for (int j = 0; j < m; j++) s.add(in.readUTF());
                        v = s;
                    }
                }
                values.put(key, v);
            }
        } catch (IOException e) {
            values.clear();
        }
    }

    private boolean save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
            out.writeInt(values.size());
            for (Map.Entry<String, Object> e : values.entrySet()) {
                out.writeUTF(e.getKey());
                Object v = e.getValue();
                if (v instanceof Boolean) { out.write(1); out.writeBoolean((Boolean) v); }
                else if (v instanceof Integer) { out.write(2); out.writeInt((Integer) v); }
                else if (v instanceof Long) { out.write(3); out.writeLong((Long) v); }
                else if (v instanceof Float) { out.write(4); out.writeFloat((Float) v); }
                else if (v instanceof Double) { out.write(5); out.writeDouble((Double) v); }
                else if (v instanceof String) { byte[] b = ((String) v).getBytes("UTF-8"); out.write(6); out.writeInt(b.length); out.write(b); }
                else if (v instanceof byte[]) { byte[] b = (byte[]) v; out.write(7); out.writeInt(b.length); out.write(b); }
                else {
                    @SuppressWarnings("unchecked") Set<String> s = (Set<String>) v;
                    out.write(8); out.writeInt(s.size());
                    for (String x : s) out.writeUTF(x);
                }
            }
        } catch (IOException e) {
            return false;
        }
        return tmp.renameTo(file);
    }
}
