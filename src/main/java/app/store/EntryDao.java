package app.store;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.Closeable;

import model.CacheRecord;
import model.RecordFilter;

@WorkerThread
public interface EntryDao extends Closeable {
    void deleteAll(Iterable<CacheEntry> entities);

    boolean exists(CacheRecord feature);

    Iterable<CacheRecord> getAll();

    int count();

    void updateAll(Iterable<CacheEntry> entities);

    void setTimestamp(CacheRecord feature, long millis);

    long getVersion(CacheRecord feature);

    @Nullable
    CacheEntry findLatest(CacheRecord feature, RecordFilter type);

    Iterable<CacheEntry> findByParent(CacheRecord left);
}
