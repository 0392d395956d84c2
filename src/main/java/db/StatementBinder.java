package db;

import java.io.Closeable;

/**
 * A closeable target that binds null, text, double, long or blob values to statement parameters by
 * numeric index.
 */
public interface StatementBinder extends Closeable {
    void bindNull(int index);

    void bindString(int index, String value);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindBlob(int index, byte[] value);
}
