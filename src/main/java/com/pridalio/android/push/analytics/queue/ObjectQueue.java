package com.pridalio.android.push.analytics.queue;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.push.PushLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * 객체를 Bytes 타입으로 직렬화한 후 {@link QueueFile}에 저장하는 데 사용하는 Class
 * {@link Converter}를 구현한 Class를 사용해 직렬화 및 역직렬화를 수행한다.
 */
public class ObjectQueue<E> implements Iterable<E> {
    /**
     * Java Object를 직렬화하고 역직렬화하기 위한 Interface
     */
    public interface Converter<T> {
        /**
         * Java Object를 Bytes로 직렬화한다.
         *
         * @param data 직렬화할 Object
         * @return 직렬화된 Bytes
         * @throws IOException 직렬화 중 I/O 입출력 오류가 발생한 경우
         */
        byte[] serialize(@NonNull T data) throws IOException;

        /**
         * Bytes를 Java Object로 역직렬화한다.
         *
         * @param bytes 직렬화된 Bytes
         * @return 역직렬화한 Object
         * @throws IOException            직렬화된 Bytes가 특정 Object로 변환할 수 없는 경우
         * @throws ClassNotFoundException 역직렬화 중 Class 정보를 읽을 수 없는 경우
         */
        T deserialize(@NonNull byte[] bytes) throws IOException, ClassNotFoundException;
    }

    private static final String logTag = ObjectQueue.class.getSimpleName();

    /**
     * Java Object 직렬화와 역직렬화를 위한 Converter
     */
    private final Converter converter;

    /**
     * <p>
     * Bytes를 저장하기 위한 File 크기 및 정보를 관리하기 위한 QueueFile
     */
    private final QueueFile queueFile;


    /**
     * <p>
     * {@link QueueFile}을 초기화한다.
     *
     * @param queueFile Bytes를 저장할 저장소로 사용할 {@link QueueFile}
     * @param converter 직렬화와 역직렬화에 사용할 Converter
     * @throws IOException {@link ObjectQueue} 생성 중 I/O 입출력 오류가 발생한 경우
     */
    public ObjectQueue(@NonNull final QueueFile queueFile, @NonNull final Converter converter) throws IOException {
        this.queueFile = queueFile;
        this.converter = converter;

        // Opens or creates the file now. open does nothing on an already opened QueueFile and
        // throws if its length is not above the 16-byte header.
        this.queueFile.open();
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        return new ObjectIterator(queueFile.iterator());
    }

    /**
     * Retrieves and removes the head of this stream, or returns {@code null} if this stream is
     * empty.
     *
     * @return the head of this stream, or {@code null} if this stream is empty.
     */
    @Nullable
    public E poll() {
        try {
            final byte[] bytes = queueFile.poll();
            // The entry is already removed from the file when conversion runs, so a failed
            // conversion drops it and returns null, the same as an empty queue.
            if (bytes != null && bytes.length > 0) {
                return (E) converter.deserialize(bytes);
            } else
                return null;
        } catch (IOException e) {
            PushLog.e(logTag, "Failed to poll from queue file", e);
        } catch (ClassNotFoundException e) {
            PushLog.e(logTag, "Failed to convert object", e);
        }
        return null;
    }

    /**
     * <p>
     * 이 대기열의 끝에 지정된 요소를 삽입한다.
     *
     * @param element 대기열에 추가할 요소
     * @return 요소를 추가하면 true, 그렇지 않으면 false 를 반환한다.
     */
    public boolean offer(@NonNull E element) {
        boolean result;
        try {
            // A serialization error and a full non-growable file both end here as false.
            result = queueFile.offer(converter.serialize(element));
        } catch (final IOException e) {
            PushLog.e(logTag, "Failed to enqueue", e);
            result = false;
        }

        return result;
    }

    /**
     * Removes the head of this stream. It does not return the object.
     *
     * @throws IOException If some other I/O error occurs.
     */
    public void remove() throws IOException {
        queueFile.remove();
    }

    /**
     * <p>
     * 이 대기열의 끝에 지정된 요소를 삽입한다.
     *
     * @param element 대기열에 추가할 요소
     * @throws IOException 요소를 추가하거나 읽는 중 I/O 입출력 오류가 발생한 경우
     */
    public void add(@NonNull E element) throws IOException {
        queueFile.add(converter.serialize(element));
    }

    /**
     * Bytes the element would take in the file: serialized length plus the 4-byte length prefix.
     * The element is serialized only to measure.
     */
    public int sizeOf(@NonNull E element) throws IOException {
        return queueFile.sizeOf(converter.serialize(element));
    }

    /**
     * Retrieves, but does not remove, the head of this stream, or returns {@code null} if this
     * stream is empty.
     *
     * @return the head of this stream, or {@code null} if this stream is empty.
     */
    @Nullable
    public E peek() {
        try {
            final byte[] bytes = queueFile.peek();
            // Null is returned for an empty queue and for a read or conversion failure alike.
            if (bytes != null && bytes.length > 0) {
                return (E) converter.deserialize(bytes);
            } else
                return null;
        } catch (IOException e) {
            PushLog.e(logTag, "Failed to peek from queue file", e);
        } catch (ClassNotFoundException e) {
            PushLog.e(logTag, "Failed to convert object", e);
        }
        return null;
    }

    /**
     * 이 대기열의 머리를 가리키거나 검색하고 삭제하지 않고 요소를 검색한다.
     *
     * @return 역직렬화된 요소
     * @throws IOException 해당 위치에서 읽은 데이터를 요소로 변환할 수 없는 경우
     */
    @NonNull
    public E element() throws IOException, ClassNotFoundException {
        return (E) converter.deserialize(queueFile.element());
    }

    /**
     * Returns true if this stream contains the specified entry.
     *
     * @param element The element to be checked
     */
    public boolean contains(@Nullable E element) {
        // Deserializes every entry and compares with equals; null is never contained.
        return element != null && asList().contains(element);
    }

    /**
     * Clears this stream.
     */
    public void clear() {
        try {
            queueFile.clear();
        } catch (IOException e) {
            PushLog.e(logTag, "Failed to clear queue file", e);
        }
    }

    /**
     * Returns true if this stream has no elements.
     */
    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Returns the total number of elements held in this queue.
     */
    public int size() {
        return queueFile.size();
    }

    /**
     * Returns the number of remaining bytes in this stream.
     */
    public int remainingBytes() {
        return queueFile.remainingBytes();
    }

    /**
     * Returns the number of used bytes in this stream.
     */
    public int usedBytes() {
        return queueFile.usedBytes();
    }

    /**
     * Returns an unmodifiable snapshot of the entries in this queue as a List.
     */
    @NonNull
    public List<E> asList() {
        final List<E> result;
        // Only excludes other asList calls on this object.
        synchronized (this) {
            final List<E> temp = new ArrayList<E>();
            final Iterator<E> iter = iterator();
            // The loop runs exactly count times. An edit after the iterator is created makes next
            // throw ConcurrentModificationException.
            final int count = size();

            for (int i = 0; i < count; i++) {
                temp.add(iter.next());
            }

            // Later queue changes do not affect the returned list.
            result = Collections.unmodifiableList(temp);
        }

        return result;
    }

    @NonNull
    public File getFile() {
        return queueFile.getFile();
    }

    @NonNull
    public QueueFile getQueueFile() {
        return queueFile;
    }

    /**
     * Converts lazily, one entry per next call.
     */
    private final class ObjectIterator implements Iterator<E> {
        final Iterator<byte[]> bytesIterator;

        ObjectIterator(Iterator<byte[]> bytesIterator) {
            this.bytesIterator = bytesIterator;
        }

        @Override
        public boolean hasNext() {
            return bytesIterator.hasNext();
        }

        @Override
        public E next() {
            final byte[] bytes = bytesIterator.next();
            try {
                return (E) converter.deserialize(bytes);
            } catch (final IOException e) {
                // Passes the checked exception through unchanged without declaring it, since
                // Iterator.next cannot declare it.
                throw QueueFile.rethrow(e);
            } catch (ClassNotFoundException e) {
                throw QueueFile.rethrow(e);
            }
        }

        @Override
        public void remove() {
            // Only the entry just returned at the head can be removed; otherwise the file iterator
            // throws UnsupportedOperationException.
            bytesIterator.remove();
        }
    }
}
