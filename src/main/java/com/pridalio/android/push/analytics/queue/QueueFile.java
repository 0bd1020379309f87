package com.pridalio.android.push.analytics.queue;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.push.PushLog;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Ring buffer of byte entries stored in one file of fixed length. The file starts with a 16-byte
 * header of four big-endian ints: file length, entry count, first entry position and last entry
 * position. Each entry is a 4-byte length followed by its data. Entries wrap from the end of the
 * file back to offset 16, never to 0.
 */
public class QueueFile implements Closeable, Iterable<byte[]> {
    private static final String logTag = QueueFile.class.getSimpleName();
    /**
     * Four ints of 4 bytes each.
     */
    private static final int HEADER_LENGTH = 16;
    /**
     * Total file size including the 16-byte header, so an empty default file holds 2032 bytes of
     * entries and prefixes.
     */
    private static final int DEFAULT_SIZE = 2 * 1024; //2K

    /**
     * Shared by file header and entry length reads and writes; only touched inside synchronized
     * blocks on this object.
     */
    private final byte[] headerBuffer = new byte[HEADER_LENGTH];
    private final File file;
    private final boolean growable;
    private RandomAccessFile randomAccessFile;

    /**
     * File의 크기 (길이)
     */
    private int fileLength;

    /**
     * 전체 이벤트 개수
     */
    private int elementCount;

    /**
     * The first and last entries in the queue.
     */
    private Element first;
    private Element last;
    /**
     * Number of edits to the file. Used to invalidate live iterators.
     */
    private int modCount = 0;
    /**
     * Set by open and cleared by close; most operations throw IllegalStateException while it is
     * false.
     */
    private boolean initialized = false;

    /**
     * Constructs a new queue backed by the given file with {@link #DEFAULT_SIZE}
     * and growable set as true.
     *
     * @param file the local file where the elements in the queue are saved.
     */
    public QueueFile(@NonNull File file) {
        this(file, DEFAULT_SIZE, true);
    }

    /**
     * Constructs a new queue backed by the given file.
     *
     * @param file       the local file where the elements in the queue are saved.
     * @param fileLength 초기 바이트 사이즈
     * @param growable   growable 여부. true 인 경우 파일 오버 플로우 시 이전 데이터부터 삭제하고,
     *                   false 인 경우 오버플로우 시 Exception 발생한다.
     */
    public QueueFile(@NonNull File file, int fileLength, boolean growable) {
        // Nothing is read or created until open.
        this.growable = growable;
        this.file = file;
        this.fileLength = fileLength;

        this.first = Element.NULL;
        this.last = Element.NULL;
    }

    /**
     * <p>
     * Constructs a new queue backed by the given file
     * with {@link #DEFAULT_SIZE}.
     *
     * @param file the local file where the elements in the queue are saved.
     */
    public QueueFile(@NonNull File file, boolean growable) {
        this(file, DEFAULT_SIZE, growable);
    }

    /**
     * Big-endian; bytes 00 00 08 00 give 2048.
     */
    private static int readInt(byte[] buffer, int pos) {
        return ((buffer[pos] & 0xff) << 24)
                + ((buffer[pos + 1] & 0xff) << 16)
                + ((buffer[pos + 2] & 0xff) << 8)
                + (buffer[pos + 3] & 0xff);
    }

    /**
     * Rethrows the given throwable without declaring it as a checked exception.
     */
    static <T extends Throwable> T rethrow(Throwable t) throws T {
        // The cast to T is unchecked and erased, so checked exceptions escape methods that do not
        // declare them.
        throw (T) t;
    }

    /**
     * Stores {@code fileLength}, {@code elementCount}, {@code first.position}, and
     * {@code last.position} in the buffer.
     */
    private void writeHeader(int fileLength, int elementCount, int first, int last)
            throws IOException {
        synchronized (this) {
            writeInt(headerBuffer, 0, fileLength);
            writeInt(headerBuffer, 4, elementCount);
            writeInt(headerBuffer, 8, first);
            writeInt(headerBuffer, 12, last);

            // The file is opened in rwd mode, so each header write reaches storage before the call
            // returns.
            randomAccessFile.seek(0);
            randomAccessFile.write(headerBuffer, 0, HEADER_LENGTH);
        }
    }

    private void writeElement(Element element, byte[] buffer) throws IOException {
        synchronized (this) {
            // The length prefix goes through the first 4 bytes of headerBuffer.
            writeInt(headerBuffer, 0, element.length);
            ringWrite(headerBuffer, element.position, 0, Element.HEADER_LENGTH);
            // The prefix and the data can each wrap past the end of the file on their own.
            ringWrite(buffer, element.position + Element.HEADER_LENGTH, 0, element.length);
        }
    }

    /**
     * Big-endian; 2048 becomes 00 00 08 00.
     */
    private void writeInt(byte[] buffer, int pos, int value) {
        buffer[pos] = (byte) (value >> 24);
        buffer[pos + 1] = (byte) (value >> 16);
        buffer[pos + 2] = (byte) (value >> 8);
        buffer[pos + 3] = (byte) value;
    }

    /**
     * Stores {@code byteCount} bytes from the {@code buffer} starting at
     * {@code offset} to the file starting at {@code position}. Wraps around the
     * end of the ring buffer if necessary.
     *
     * @param buffer    to write from
     * @param position  in the destination (file)
     * @param offset    in the source (buffer) to write from
     * @param byteCount the number of bytes to write
     */
    private void ringWrite(byte[] buffer, int position, int offset, int byteCount)
            throws IOException {
        // With fileLength 2048, writing 20 bytes at 2040 puts 8 bytes at 2040 to 2047 and 12 at 16
        // to 27, skipping the header.
        position = wrapPosition(position);
        if (position + byteCount <= fileLength) {
            randomAccessFile.seek(position);
            randomAccessFile.write(buffer, offset, byteCount);
        } else {
            // The write overlaps the EOF.
            // # of bytes to write before the EOF.
            int beforeEof = fileLength - position;

            randomAccessFile.seek(position);
            randomAccessFile.write(buffer, offset, beforeEof);
            randomAccessFile.seek(HEADER_LENGTH);
            randomAccessFile.write(buffer, offset + beforeEof, byteCount - beforeEof);
        }
    }

    @Nullable
    private byte[] readElement(int index) throws IOException {
        byte[] data = null;
        synchronized (this) {
            if (!isOpen()) throw new IllegalStateException("File not opened.");
            if (isEmpty()) return null;
            // An out-of-range index gives null rather than an exception.
            if (index < 0 || index >= elementCount) return null;

            Element element = null;

            // Walks headers from the head, so cost grows with index; peek and element use index 0.
            element = elementAt(index);
            data = new byte[element.length];
            ringRead(data, element.position + Element.HEADER_LENGTH, 0, element.length);
        }
        return data;
    }

    private Element elementAt(int index) throws IOException {
        if (index < 0 || index >= elementCount) {
            throw new IndexOutOfBoundsException();
        }

        Element element = Element.NULL;

        // Each step reads one length prefix and jumps past its data to the next entry.
        int position = first.position;
        for (int currentIndex = 0; currentIndex <= index; ++currentIndex) {
            element = readHeader(position);
            position = wrapPosition(element.position + Element.HEADER_LENGTH + element.length);
        }

        return element;
    }

    /**
     * Reads {@code byteCount} bytes into {@code buffer}, starting at {@code position}.
     * Wraps around the end of the ring buffer if necessary.
     *
     * @param buffer    to read into
     * @param position  in the ring buffer
     * @param offset    in the buffer to read to
     * @param byteCount the number of bytes to read
     */
    private void ringRead(byte[] buffer, int position, int offset, int byteCount)
            throws IOException {
        position = wrapPosition(position);
        if (position + byteCount <= fileLength) {
            randomAccessFile.seek(position);
            randomAccessFile.readFully(buffer, offset, byteCount);
        } else {
            // The read overlaps the EOF.
            // # of bytes to read before the EOF.
            int beforeEof = fileLength - position;

            randomAccessFile.seek(position);
            randomAccessFile.readFully(buffer, offset, beforeEof);
            randomAccessFile.seek(HEADER_LENGTH);
            randomAccessFile.readFully(buffer, offset + beforeEof, byteCount - beforeEof);
        }
    }

    /**
     * Maps a position past the end back behind the header: with fileLength 2048, 2050 becomes 18.
     * Handles one wrap only, so the position must be below 2 * fileLength - 16.
     */
    private int wrapPosition(int position) {
        return position < fileLength ? position
                : position + HEADER_LENGTH - fileLength;
    }

    /**
     * Reads the four-byte header element data from the {@code position}. If position is equal or
     * less than 0, it will return {@link Element#NULL} value.
     */
    private Element readHeader(int position) throws IOException {
        Element res;
        synchronized (this) {
            // Stored positions are 0 for an empty queue. Entries never start at 0, so 0 always
            // means no entry.
            if (position <= 0) {
                res = Element.NULL;
            } else {
                ringRead(headerBuffer, position, 0, Element.HEADER_LENGTH);
                res = new Element(position, readInt(headerBuffer, 0));
            }
        }
        return res;
    }

    private void addElement(byte[] data) throws IOException {
        synchronized (this) {
            if (data == null) {
                throw new NullPointerException("Data cannot be null.");
            }
            final int length = data.length;
            if (length <= 0) {
                throw new IllegalArgumentException("Data length is zero.");
            }

            int remaining = remainingBytes();
            int size = sizeOf(data);
            if (size > remaining) {
                // The element can never fit, even into an empty file.
                if (size > fileLength - HEADER_LENGTH) {
                    throw new IOException("File overflow.");
                }

                if (growable == false) {
                    throw new IOException("File overflow.");
                }

                // Drops the oldest entries one at a time, each rewriting the header, until the
                // entry fits.
                while (size > remaining) {
                    remove();
                    remaining = remainingBytes();
                }
            }

            // Taken after any eviction, which may have emptied the queue.
            final boolean empty = isEmpty();
            // The new entry goes right after the last entry's prefix and data, or just after the
            // file header when the queue is empty.
            final int position = empty ? HEADER_LENGTH : wrapPosition(last.position + Element.HEADER_LENGTH + last.length);

            final Element newLast = new Element(position, length);
            writeElement(newLast, data);

            if (empty) {
                this.first = newLast;
            }

            this.last = newLast;
            // Invalidates live iterators.
            modCount++;
            // The header is rewritten only after the entry bytes, so the stored count and last
            // position move only once the entry is written.
            writeHeader(fileLength, ++elementCount, this.first.position, last.position);
        }
    }

    /**
     * Closes the underlying {@link RandomAccessFile}.
     */
    @Override
    public void close() throws IOException {
        if (randomAccessFile != null) {
            randomAccessFile.close();
        }
        // A later open call reopens the file and rereads the header.
        initialized = false;
    }

    @NonNull
    @Override
    public Iterator<byte[]> iterator() {
        return new ElementIterator();
    }

    /**
     * 파일을 Open 한다.
     *
     * @throws IOException 파일 Open 에 실패한 경우, 초기 Array Byte 길이가 헤더 길이보다 작은 경우 발생
     */
    public void open() throws IOException {
        if (initialized == false) {
            // Any entry needs room beyond the 16-byte header.
            if (fileLength <= HEADER_LENGTH) throw new IOException("File length(" + fileLength + ") is too small.");

            if (file.exists() == false) {
                final File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }

                file.createNewFile();
            }

            // Open file and read the header
            randomAccessFile = new RandomAccessFile(file, "rwd");

            // 파일 길이가 0 인 경우만 길이 설정해준다. 이미 설정되어 있는 경우 지정된 파일 길이로 맞춘다.
            if (randomAccessFile.length() == 0) {
                // A new file gets its full length up front and an empty header.
                randomAccessFile.setLength(fileLength);
                writeHeader(fileLength, 0, 0, 0);
            }

            // 이전 헤더에 저장된 파일 길이와 현재 파일 길이가 다른 것은 파일 길이가 변경된 것이므로, queue 를 초기화한다.
            // 파일 길이 정보는 항상 최초로 file open 을 할 때 기록되도록 한다.
            randomAccessFile.seek(0);
            randomAccessFile.readFully(headerBuffer);

            // The configured length differs from the stored one, so stored positions may no longer
            // fit; the queue is emptied and the file resized. clear also rewrites headerBuffer, so
            // the reads below see a zero count and zero positions.
            if (fileLength != readInt(headerBuffer, 0)) {
                PushLog.w(logTag, "File length is changed. previously stored data is cleared.");
                clear();
                randomAccessFile.setLength(fileLength);
            }

            elementCount = readInt(headerBuffer, 4);
            // readHeader loads each entry's length from the file; a stored position of 0 yields
            // Element.NULL.
            first = readHeader(readInt(headerBuffer, 8));
            last = readHeader(readInt(headerBuffer, 12));

            initialized = true;
        }
    }

    /**
     * <p>
     * 이 큐의 끝에 지정된 요소를 삽입한다.
     *
     * @param data 대기열에 추가할 byte 배열 요소
     * @return offer 에 성공한 경우 true, 그렇지 않으면 false 를 반환한다.
     */
    public boolean offer(@NonNull byte[] data) {
        // IOException, including overflow on a non-growable file, becomes false. Null or empty
        // data still throws.
        boolean result = false;
        if (!isOpen())
            throw new IllegalStateException("File not opened.");

        try {
            addElement(data);
            result = true;
        } catch (final IOException e) {
            PushLog.e(logTag, "Failed to offer", e);
        }
        return result;
    }

    /**
     * <p>
     * 이 큐의 끝에 지정된 요소를 삽입한다.
     *
     * @param data 대기열에 추가할 byte 배열 요소
     * @throws IOException 요소 추가에 실패한 경우 발생
     */
    public void add(@NonNull byte[] data) throws IOException {
        if (!isOpen())
            throw new IllegalStateException("File not opened.");

        addElement(data);
    }

    /**
     * Retrieves and removes the head of this stream, or returns {@code null} if this stream is
     * empty.
     *
     * @return the head of this stream, or {@code null} if this stream is empty.
     */
    @Nullable
    public byte[] poll() {
        byte[] data = null;
        // Holds the monitor so peek and remove act on the same head.
        synchronized (this) {
            if (!isOpen())
                throw new IllegalStateException("File not opened.");

            try {
                data = peek();
                if (data != null) {
                    remove();
                }
            } catch (IOException e) {
                data = null;
                PushLog.e(logTag, "Failed to poll", e);
            }
        }
        return data;
    }

    /**
     * 4-byte prefix plus data; 100 bytes of data need 104.
     */
    protected int sizeOf(byte[] obj) {
        return Element.HEADER_LENGTH + obj.length;
    }

    /**
     * Removes the head of this stream. It does not return the object.
     * Does nothing if this stream is empty.
     *
     * @throws IOException If some other I/O error occurs.
     */
    public void remove() throws IOException {
        synchronized (this) {
            if (isEmpty())
                return;

            // Removing the last entry resets the header so the next add starts at offset 16.
            if (elementCount == 1) {
                clear();
            } else {
                // Read the position & length header of the next element
                // which will become the first element.
                final int position = wrapPosition(first.position + Element.HEADER_LENGTH + first.length);

                // The next length is taken out of headerBuffer before writeHeader reuses it.
                ringRead(headerBuffer, position, 0, Element.HEADER_LENGTH);
                final int nextLength = readInt(headerBuffer, 0);

                // Update file first position and elementCount
                writeHeader(fileLength, elementCount - 1, position, last.position);
                elementCount--;
                modCount++;
                first = new Element(position, nextLength);
            }
        }
    }

    /**
     * Retrieves, but does not remove, the head of this stream, or returns {@code null} if this
     * stream is empty.
     *
     * @return the head of this stream, or {@code null} if this stream is empty.
     */
    @Nullable
    public byte[] peek() {
        byte[] data = null;

        try {
            data = readElement(0);
        } catch (IOException e) {
            PushLog.e(logTag, "Failed to peek", e);
            return null;
        }
        return data;
    }

    /**
     * Retrieves, but does not remove, the head of this stream.  This method
     * differs from {@link #peek peek} only in that it propagates I/O errors.
     *
     * @return the head of this stream
     */
    @NonNull
    public byte[] element() throws IOException {
        return readElement(0);
    }

    /**
     * Clears this stream.
     */
    public void clear() throws IOException {
        // Rewrites only the header; old entry bytes stay in the file and the file length is
        // unchanged.
        if (randomAccessFile == null) {
            throw new IllegalStateException("File not opened.");
        }

        // Commit a file with empty.
        writeHeader(fileLength, 0, 0, 0);
        elementCount = 0;

        first = Element.NULL;
        last = Element.NULL;

        modCount++;
    }

    /**
     * 이 대기열 지원의 파일 필드를 반환한다.
     */
    @NonNull
    public File getFile() {
        return file;
    }

    public boolean isGrowable() {
        return growable;
    }

    /**
     * 파일이 Open 되었는지를 반환한다. 파일이 Open 되기 전에는 {@link #offer(byte[])}가 동작하지 않고, 예외가 발생한다.
     *
     * @return 파일이 Open 된 경우: true, 그렇지 않은 경우: false
     */
    public boolean isOpen() {
        return initialized;
    }

    /**
     * 현재 대기열에 있는 요소의 갯수를 반환한다.
     *
     * @return 현재 대기열에 있는 요소의 갯수
     */
    public int size() {
        int count = 0;
        synchronized (this) {
            count = elementCount;
        }
        return count;
    }

    /**
     * Returns true if this stream has no elements.
     *
     * @return 요소가 없는 경우: true, 그렇지 않은 경우: false
     */
    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * <p>
     * 현재 대기열에 있는 요소들의 전체 바이트 크기(Byte Length) 중 남아있는 용량((최대 바이트 길이 - 사용 중인 바이트 길이)을 반환한다.
     *
     * @return 현재 대기열에 있는 요소들의 전체 바이트 크기 중 남아있는 용량 (Byte Length)
     */
    public int remainingBytes() {
        // Used space includes the file header, so an empty 2048-byte file reports 2032.
        return fileLength - usedBytes();
    }

    /**
     * <p>
     * 현재 대기열에서 사용 중인 바이트 사이즈(Byte Length)를 반환한다.
     *
     * @return 현재 대기열에서 사용 중인 바이트 사이즈(Byte Length)
     */
    public int usedBytes() {
        // Counts the 16-byte file header plus every entry's prefix and data. Contiguous: first 16
        // and last 120 of length 30 give 120 - 16 + 4 + 30 + 16 = 154. Wrapped with fileLength
        // 2048: first 1900 and last 40 of length 20 give 40 + 4 + 20 + 2048 - 1900 = 212.
        int u = 0;

        synchronized (this) {
            if (elementCount == 0) {
                u = HEADER_LENGTH;
            } else if (last.position >= first.position) {
                // Contiguous queue.
                // +-------------------------------------------------+-------+
                // |   |XXXXXXXXXXX|                          XXXX|   |       |
                // +-------------------------------------------------+-------+
                //     ^           ^                              ^
                //     |           |                              |
                //  HEADER   first.position                 last.position
                u = last.position - first.position + Element.HEADER_LENGTH + last.length + HEADER_LENGTH;
            } else {
                // Tail before head.
                // +-------------------------------------------------+-------+
                // |XXXX    |   |XXXXXXXXXXXXXXXXXXXXXXXX|           |XXXXXXX|
                // +-------------------------------------------------+-------+
                //       ^    ^                        ^           ^
                //       |    |                        |           |
                // last.position |           first.position HEADER
                //          HEADER
                u = last.position + Element.HEADER_LENGTH + last.length + fileLength - first.position;
            }
        }
        return u;
    }

    /**
     * 큐 안의 요소를 나타내는 구조체 (구조는 아래와 같다):
     * <p/>
     * +-----------------+---------------------------+
     * | 대기열 요소 헤더 Length | 대기열 요소 데이터                 |
     * | (4 bytes)       | (Array of byte 타입 값) |
     * +-----------------+---------------------------+
     */
    private static class Element {
        /**
         * Position 0 marks no entry; real entries start at 16 or later.
         */
        static final Element NULL = new Element(0, 0);
        static final int HEADER_LENGTH = 4;

        private final int position;
        private final int length;

        public Element(int position, int length) {
            this.position = position;
            this.length = length;
        }
    }

    /**
     * Iterates over the elements of the queue. Removal through the iterator
     * is only permitted from the head.
     */
    private final class ElementIterator implements Iterator<byte[]> {
        /**
         * Index of element to be read next.
         */
        int count = 0;

        /**
         * Position of element to be read next.
         */
        private int nextPosition;

        /**
         * The {@link #modCount} value that the iterator believes that the backing
         * QueueFile should have. If this expectation is violated, the iterator
         * has detected concurrent modification.
         */
        int expectedModCount;

        /**
         * Starts at the head as it stood at creation; any later edit through the queue makes this
         * iterator throw.
         */
        public ElementIterator() {
            nextPosition = first.position;
            expectedModCount = modCount;
        }

        private void checkForComodification() {
            if (modCount != expectedModCount) throw new ConcurrentModificationException();
        }

        @Override
        public boolean hasNext() {
            if (isOpen() == false) throw new IllegalStateException("File not opened.");

            checkForComodification();
            // Compares against the live count; a head removal through this iterator lowers count
            // to match.
            return count != elementCount;
        }

        @Override
        public byte[] next() {
            return readNext();
        }

        @Override
        public void remove() {
            checkForComodification();
            if (isEmpty()) {
                throw new NoSuchElementException();
            }
            // count == 1 means the last returned entry is the head.
            if (count != 1) {
                throw new UnsupportedOperationException(
                        "Removal is only permitted from the head.");
            }
            try {
                QueueFile.this.remove();
            } catch (IOException e) {
                throw rethrow(e);
            }
            // Accepts the iterator's own edit so iteration can continue.
            expectedModCount = modCount;

            // nextPosition already points at the entry after the removed one, which is now the
            // head, so the index drops back by one.
            count--;
        }

        public byte[] readNext() {
            if (isOpen() == false) throw new IllegalStateException("File not opened.");

            checkForComodification();
            if (isEmpty()) throw new NoSuchElementException();
            if (count >= elementCount) throw new NoSuchElementException();

            try {
                final Element current = readHeader(nextPosition);
                final byte[] buffer = new byte[current.length];

                // Data starts after the 4-byte length prefix and can wrap separately from it.
                nextPosition = wrapPosition(current.position + Element.HEADER_LENGTH);
                ringRead(buffer, nextPosition, 0, current.length);

                nextPosition = wrapPosition(current.position + Element.HEADER_LENGTH + current.length);
                count++;
                return buffer;
            } catch (IOException e) {
                throw rethrow(e);
            }
        }
    }
}
