/*
 * Rejects a log when one with the same type, level and message was accepted within the expiry
 * window. Each call first removes entries at the front of a time-ordered list whose time is older
 * than now minus expireTime. It then looks for an equal entry and returns DENY if one is found.
 * Otherwise it records the new entry, re-sorts the list and accepts. The list is instance state
 * that every filter call reads and changes, and capacity bounds it by evicting from the front.
 */
package com.pridalio.android.logger.filter;

import android.support.annotation.NonNull;

import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DuplicateLogFilter extends LogFilter {
    
    private static final String         NAME                = "DuplicateLogFilter";
    private static final long           DEFAULT_EXPIRE_TIME = 2000; // ms
    private static final int            DEFAULT_CAPACITY    = 2048;
    
    /**
     * Kept in ascending createTime order, so all expired entries sit together at the front.
     */
    private final List<DuplicateLogEntry>   entries = new ArrayList<>();
    
    private final int capacity;
    
    private long expireTime;
    
    public DuplicateLogFilter(final boolean enabled) {
        this(DEFAULT_EXPIRE_TIME, enabled);
    }
    
    DuplicateLogFilter(final long expireTime, final boolean enabled) {
        this(DEFAULT_CAPACITY, expireTime, enabled);
    }
    
    DuplicateLogFilter(final int capacity, final long expireTime, final boolean enabled) {
        super(NAME, enabled);
        
        this.capacity  = capacity;
        this.expireTime = expireTime;
    }
    
    // 로그를 필터링 한다.
    @Override
    public @FilterResult int filter(@NonNull final LogData logData) {
        if (!isEnabled()) {
            return ACCEPT;
        }
        
        final String    type    = logData.getType();
        final LogLevel  level   = logData.getLevel();
        final String    message = logData.getMessage();
        final long      time    = logData.getTime();

        // A log missing type, level or message, or whose time is 0, is accepted without being
        // recorded, so it can never cause a later DENY.
        if (null == type || null == level || null == message || 0 == time) {
            return ACCEPT;
        }
        
        final long currentTimeMillis = System.currentTimeMillis();
        
        // The loop stops at the first entry still inside the window, which is correct only because
        // the list is sorted ascending.
        final Iterator<DuplicateLogEntry>   iterator = this.entries.iterator();
        
        // 만료 시간이 된 Entries 삭제
        while (iterator.hasNext()) {
            final DuplicateLogEntry entry = iterator.next();
            
            // Stored log times are compared with the device clock; e.g. with expireTime 2000 and
            // now 10000, entries with times below 8000 are removed and an entry at 8000 stays.
            if (entry.getCreateTime() < (currentTimeMillis - this.expireTime)) {
                iterator.remove(); // 만료시간이 지났으면 삭제 한다.
                continue;
            }
            
            // 오름차순 정렬 이므로 더 이상 체크하지 않는다.
            break;
        }
        
        final DuplicateLogEntry dupLogEntry = new DuplicateLogEntry(type
                , level
                , message
                , time
        );
    
        if (this.entries.contains(dupLogEntry)) {
            // List에 있으므로 걸렀다.
            return DENY;
        }
    
        // When the list is full, index 0 (the oldest time) is dropped before the add, so the size
        // never grows past capacity.
        if (this.entries.size() >= this.capacity) {
            this.entries.remove(0);
        }
    
        // dupLogEntry의 createTime을 기준으로 entries를 오름차순으로 정렬한다.
        this.entries.add(dupLogEntry);
        // Re-sorting after each add keeps the order even when a new log's time is earlier than
        // times already stored.
        Collections.sort(this.entries,
                new Comparator<DuplicateLogEntry>() {
                    @Override
                    public int compare(DuplicateLogEntry o1, DuplicateLogEntry o2) {
                        return o1.compareCreateTime(o2);
                    }
                }
        );
        
        // 새로운 로그 이므로 필터에 걸리지 않았다.
        return ACCEPT;
    }
    
    @Override
    public String toString() {
        return this.entries.toString();
    }
    
    long getExpireTime() {
        return this.expireTime;
    }
    
    /**
     * Takes effect on the next filter call, and entries already stored are then judged against the
     * new window.
     */
    public void setExpireTime(final long expireTime) {
        this.expireTime = expireTime;
    }
}
