/*
 * Represents one accepted log inside the duplicate filter as a digest of its type, level and
 * message, plus the log's own time. Equality compares only the digest, so two logs with the same
 * text match whatever their times. Ordering compares only the time, so the filter can keep its
 * list oldest first.
 */
package com.pridalio.android.logger.filter;

import android.support.annotation.NonNull;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.security.Hash;

class DuplicateLogEntry implements Comparable {
    
    DuplicateLogEntry(@NonNull final String type,
                      @NonNull final LogLevel level,
                      @NonNull final String message,
                      final long createTime) {
        // Type, level text and message are concatenated and hashed, so an entry keeps only the
        // digest and never the message itself.
        this.hash = Hash.md5(type + level.toString() + message);
        this.createTime = createTime;
    }
    
    @Override
    public int compareTo(@NonNull final Object o) {
        // 오름차순으로 정렬한다.
        return compareCreateTime((DuplicateLogEntry) o);
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (null == obj || getClass() != obj.getClass()) {
            return false;
        }
        
        if (this == obj) {
            return true;
        }
    
        // createTime plays no part here, so List.contains in the filter finds a stored entry for a
        // repeated log sent at any later time.
        return hash.equals(((DuplicateLogEntry) obj).getHash());
    }
    
    @Override
    public int hashCode() {
        int result = 31 + hash.hashCode();
        result = 31 * result + Long.valueOf(createTime).hashCode();
        return result;
    }
    
    @Override
    public String toString() {
        return "{\n"
                + "\thashMd5= " + hash + "\n"
                + "\tcreateTime= "       + createTime + "\n"
                + "}"
                ;
    }

    private final String hash;
    private final long   createTime;

    /**
     * Returns -1, 0 or 1 from explicit comparisons; e.g. times 1000 against 2500 give -1, and
     * equal times give 0.
     */
    public int compareCreateTime(@NonNull final DuplicateLogEntry  entry) {
        return this.createTime < entry.getCreateTime()
                ? -1
                : (this.createTime > entry.getCreateTime() ? 1 : 0)
                ;
    }
    
    long getCreateTime() {
        return this.createTime;
    }
    
    @NonNull
    private String getHash() {
        return this.hash;
    }
}
