/*
 * Turns a Bundle into a byte array and back using Java object streams. serializeBundle wraps the
 * Bundle in BundleWrapper and calls writeExternal, which writes an int count followed by key and
 * value pairs. deserializeBundle creates an empty wrapper and calls readExternal, which reads the
 * same layout into a fresh Bundle. Only values that are Serializable and pass a trial write are
 * stored, so other entries are missing after a round trip. Null input gives null output in both
 * directions.
 */
package co.midalor.sdk.internal.util;

import android.os.Bundle;
import android.util.Pair;

import co.midalor.util.logger.RaveLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BundleUtils {
    private static final String TAG = BundleUtils.class.getSimpleName();

    public static byte[] serializeBundle(Bundle bundle) {
        // Null maps to null here and in deserializeBundle, so callers can pass an absent Bundle
        // straight through.
        if (bundle == null) return null;

        BundleWrapper bw = new BundleWrapper(bundle);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = null;

        try {
            bw.writeExternal(new ObjectOutputStream(out));
            bytes = out.toByteArray();
        } catch (IOException ignored) {} // must never happen

        return bytes;
    }

    public static Bundle deserializeBundle(byte[] bytes) {
        if (bytes == null) return null;

        // The no-argument constructor starts with an empty Bundle that readExternal fills.
        BundleWrapper bw = new BundleWrapper();
        ByteArrayInputStream bin = new ByteArrayInputStream(bytes);

        try {
            bw.readExternal(new ObjectInputStream(bin));
        } catch (IOException ignored) {}

        // If reading stops early, this still returns the Bundle with whatever entries were read so
        // far, which is empty when even the count could not be read.
        return bw.bundle;
    }

    private static class BundleWrapper implements Externalizable {
        private final Bundle bundle;

        public BundleWrapper(final Bundle bundle) {
            this.bundle = bundle;
        }

        public BundleWrapper() {
            bundle = new Bundle();
        }

        /**
         * Writes the value into a throwaway stream, so a value whose object graph holds something
         * not serializable fails here with an IOException and is left out before the real count is
         * written.
         */
        private static boolean isWritable(Serializable value) {
            try {
                new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(value);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void readExternal(ObjectInput in) {
            int size = 0;
            try {
                size = in.readInt();
            } catch (IOException e) {}
            // Clearing first means the Bundle ends up holding only the entries from this stream.
            bundle.clear();

            for (int i = 0; i < size; ++i) {
                String key = null;
                Object p = null;

                try {
                    key = in.readUTF();
                } catch (IOException e) {}

                try {
                    p = in.readObject();
                } catch (ClassNotFoundException e) {
                    RaveLog.e(TAG, e.getMessage(), e);
                } catch (IOException e) {}

                // A pair whose key or value could not be read, or whose value is null, is skipped,
                // but it still counts toward size.
                if (p instanceof Serializable && key != null) {
                    bundle.putSerializable(key, (Serializable)p);
                }
            }
        }

        @Override
        public void writeExternal(ObjectOutput out) {
            // Values that are null, not Serializable or not writable are filtered out first, so
            // the count written up front matches the number of pairs that follow.
            final Set<String> keySet = bundle.keySet();
            List<Pair<String, Serializable>> list = new ArrayList<Pair<String, Serializable>>(keySet.size());

            for (String key : keySet) {
                Serializable value = bundle.getSerializable(key);
                if (value != null && isWritable(value))
                    list.add(new Pair<String, Serializable>(key, value));
            }

            try {
                // The count comes first because readExternal loops exactly that many times over
                // key and value pairs.
                out.writeInt(list.size());
            } catch (IOException e) {
                return;
            }

            for (Pair<String, Serializable> entry : list) {
                try {
                    out.writeUTF(entry.first);
                    out.writeObject(entry.second);
                } catch (IOException e) {
                    // ignore, the stream may now be in an inconsistent state (the key might already be written)
                }
            }
        }
    }
}
