package com.pridalio.android.push.analytics.queue;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * 다수의 쓰레드가 작업을 요청할 때, 작업을 안전하게 처리할 수 있도록 동기화 처리를 구현한 Class
 * 비어_있는 대기열에서 element를 가져오거나, 채워져_있는 대기열에 element를 넣는 쓰레드를 차단한다.
 */
public class BlockingObjectQueue<E> extends ObjectQueue<E> {
    /**
     * Separate tag from the superclass's logTag; failures here go to android.util.Log rather than
     * PushLog.
     */
    private static final String logTag2 = BlockingObjectQueue.class.getSimpleName();

    /**
     * Main lock guarding all access
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Condition object for waiting puts
     */
    private final Condition notFull = lock.newCondition();
    /**
     * Condition object for waiting takes
     */
    private final Condition notEmpty = lock.newCondition();

    public BlockingObjectQueue(@NonNull final QueueFile queueFile, @NonNull final Converter converter) throws IOException {
        super(queueFile, converter);
    }

    /**
     * Caller must hold lock, since Condition.signal needs the owning lock. notEmpty is signalled
     * even when the offer failed, so a woken take rechecks size and waits again.
     */
    private boolean offerAndSignal(E e) {
        final boolean result = super.offer(e);
        notEmpty.signal();

        return result;
    }

    /**
     * Caller must hold lock. notFull is signalled even when nothing was removed; a woken put
     * rechecks remainingBytes before writing.
     */
    private E pollAndSignal() {
        final E e = super.poll();
        notFull.signal();

        return e;
    }

    /**
     * Returns an iterator over the elements in this queue. The iterator
     * does <strong>not</strong> remove elements from the backing store.
     */
    @NonNull
    @Override
    public Iterator<E> iterator() {
        // Only next and remove take the lock; hasNext reads the file state without it.
        return new SynchronizedIterator(super.iterator());
    }

    /**
     * Retrieves and removes the head of this queue,
     * or returns {@code null} if this queue is empty.
     *
     * @return the head of this queue, or {@code null} if this queue is empty
     */
    @Nullable
    @Override
    public E poll() {
        lock.lock();
        try {
            return pollAndSignal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Inserts the specified element at the tail of this queue.
     *
     * @param element the element to add
     * @return {@code true} if the element was added to this queue, {@code false}
     * if an I/O error occurred
     */
    @Override
    public boolean offer(@NonNull E element) {
        lock.lock();
        try {
            return offerAndSignal(element);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes the head of this queue. It does not return the object.
     */
    @Override
    public void remove() throws IOException {
        lock.lock();
        try {
            super.remove();
            // Removing the head frees bytes, so one waiting put is woken.
            notFull.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Adds the specified element into this queue.
     *
     * @throws IOException If some other I/O error occurs.
     */
    @Override
    public void add(@NonNull E element) throws IOException {
        lock.lock();
        try {
            super.add(element);
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves and removes the head of this queue, waiting if necessary
     * until an element becomes available.
     */
    @NonNull
    public E take() throws InterruptedException {
        // Interruptible, so a thread still waiting to acquire the lock, not only one in await, can
        // be cancelled.
        lock.lockInterruptibly();
        try {
            // A loop rather than an if, because await can wake spuriously or after another taker
            // has emptied the queue. super.size avoids re-entering the lock.
            while (super.size() == 0) {
                notEmpty.await();
            }

            return pollAndSignal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Inserts the specified element into this queue, waiting if necessary
     * for space to become available.
     */
    public void put(@NonNull E element) throws InterruptedException {
        lock.lockInterruptibly();
        try {
            // Serializes once just to measure: serialized length plus the 4-byte length prefix, so
            // 100 bytes need 104.
            final int size = sizeOf(element);
            // Unlike offer, which on a growable file evicts the oldest entries, put waits here
            // until poll, remove or clear frees enough space.
            while (remainingBytes() < size) {
                notFull.await();
            }

            // A false result is not passed on; the failure is only logged below.
            offerAndSignal(element);
        } catch (IOException e) {
            // Only sizeOf throws IOException here, before anything is written, so the element is
            // dropped.
            Log.e(logTag2, "Failed to put", e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves, but does not remove, the head of this queue, returning {@code null} if
     * this queue is empty.
     *
     * @return the head of this queue, or {@code null} if this queue is empty.
     */
    @Nullable
    @Override
    public E peek() {
        lock.lock();
        try {
            return super.peek();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves, but does not remove, the head of this queue.  This method
     * differs from {@link #peek peek} only in that it propagates I/O and
     * conversion errors.
     *
     * @return the head of this queue
     */
    @NonNull
    @Override
    public E element() throws IOException, ClassNotFoundException {
        lock.lock();
        try {
            return super.element();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Clears this stream.
     */
    @Override
    public void clear() {
        lock.lock();
        try {
            super.clear();
            // signal wakes a single waiting put even though all space was freed; others wake on
            // later releases.
            notFull.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the number of elements in this stream.
     */
    @Override
    public int size() {
        lock.lock();
        try {
            return super.size();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the number of remaining bytes in this stream.
     */
    @Override
    public int remainingBytes() {
        lock.lock();
        try {
            return super.remainingBytes();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the number of used bytes in this stream.
     */
    @Override
    public int usedBytes() {
        lock.lock();
        try {
            return super.usedBytes();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Serializes next and remove against the queue lock. The wrapped iterator still throws
     * ConcurrentModificationException if the queue changed after it was created.
     */
    private final class SynchronizedIterator implements Iterator<E> {
        final Iterator<E> delegate;

        SynchronizedIterator(Iterator<E> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public E next() {
            lock.lock();
            try {
                return delegate.next();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void remove() {
            lock.lock();
            try {
                delegate.remove();
                notFull.signal();
            } finally {
                lock.unlock();
            }
        }
    }
}
