/*
 * Holds LogFile objects in a LinkedList kept in File natural order, which compares full paths,
 * behind the raw Queue and Deque interfaces. Every insertion re-sorts the whole list, so addFirst,
 * addLast, push and offer all put a file in the same sorted spot. Only removal and inspection
 * depend on which end is used. The raw methods cast to LogFile and forward to typed ones, so any
 * other type throws ClassCastException.
 */
package com.pridalio.android.logger.storage;

import android.support.annotation.NonNull;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

@SuppressWarnings("ALL")
class LogFileQueue extends AbstractQueue implements Deque {

    /**
     * Position 0 holds the lowest path; duplicates are kept, since nothing checks whether a file
     * is already queued.
     */
    private LinkedList<LogFile> files = new LinkedList<>();

    LogFileQueue() {
    }

    /**
     * Copies and sorts the given files, so later changes to the caller's collection do not reach
     * the queue.
     */
    LogFileQueue(@NonNull final Collection<? extends LogFile> collection) {
        files = new LinkedList<>(collection);
        sortFiles();
    }

    private void sortFiles() {
        // Collections.sort is stable, so equal paths keep their insertion order.
        Collections.sort(files);
    }

    @Override
    public void addFirst(Object o) {
        insertFirst((LogFile) o);
    }

    @Override
    public void addLast(Object o) {
        insertLast((LogFile) o);
    }

    @Override
    @NonNull
    public Iterator<LogFile> descendingIterator() {
        // Iterators come straight from the LinkedList; removing through them needs no re-sort.
        return files.descendingIterator();
    }

    @Override
    public Object getFirst() {
        return getFirstFile();
    }

    @Override
    public Object getLast() {
        return getLastFile();
    }

    @Override
    @NonNull
    public Iterator<LogFile> iterator() {
        return files.iterator();
    }

    @Override
    public boolean offer(Object o) {
        return offerFile((LogFile) o);
    }

    @Override
    public boolean offerFirst(Object o) {
        return offerFirstFile((LogFile) o);
    }

    @Override
    public boolean offerLast(Object o) {
        return offerLastFile((LogFile) o);
    }

    @Override
    public Object peek() {
        return peekFile();
    }

    @Override
    public Object peekFirst() {
        return peekFirstFile();
    }

    @Override
    public Object peekLast() {
        return peekLastFile();
    }

    @Override
    public Object poll() {
        return pollFile();
    }

    @Override
    public Object pollFirst() {
        return pollFirstFile();
    }

    @Override
    public Object pollLast() {
        return pollLastFile();
    }

    @Override
    public Object pop() {
        return popFile();
    }

    @Override
    public void push(Object o) {
        pushFile((LogFile) o);
    }

    @Override
    public Object removeFirst() {
        return removeFirstFile();
    }

    /**
     * Matching uses File.equals, which compares paths, so any LogFile with the same path matches.
     */
    @Override
    public boolean removeFirstOccurrence(Object o) {
        return files.removeFirstOccurrence(o);
    }

    @Override
    public Object removeLast() {
        return removeLastFile();
    }

    @Override
    public boolean removeLastOccurrence(Object o) {
        return files.removeLastOccurrence(o);
    }

    @Override
    public int size() {
        return files.size();
    }

    /**
     * Throws NoSuchElementException when empty, unlike pollFirstFile, which returns null.
     */
    public LogFile removeFirstFile() {
        return files.removeFirst();
    }

    public void insertFirst(LogFile file) {
        files.addFirst(file);
        sortFiles();
    }

    public LogFile removeLastFile() {
        return files.removeLast();
    }

    public void insertLast(LogFile file) {
        files.addLast(file);
        sortFiles();
    }

    public LogFile pollFirstFile() {
        return files.pollFirst();
    }

    public boolean offerFirstFile(LogFile file) {
        insertFirst(file);
        return true;
    }

    public LogFile pollLastFile() {
        return files.pollLast();
    }

    public boolean offerLastFile(LogFile file) {
        insertLast(file);
        return true;
    }

    public LogFile getFirstFile() {
        return files.getFirst();
    }

    /**
     * LinkedList.offer always returns true, so the list is always re-sorted here.
     */
    public boolean offerFile(LogFile e) {
        boolean result = files.offer(e);
        if (result) {
            sortFiles();
        }
        return result;
    }

    public LogFile getLastFile() {
        return files.getLast();
    }

    /**
     * Because of the re-sort, a pushed file is not necessarily the next one popped.
     */
    public void pushFile(LogFile file) {
        insertFirst(file);
    }

    public LogFile peekFirstFile() {
        return files.peekFirst();
    }

    public LogFile peekLastFile() {
        return files.peekLast();
    }

    public LogFile pollFile() {
        return files.poll();
    }

    public LogFile peekFile() {
        return files.peek();
    }

    public LogFile popFile() {
        return removeFirstFile();
    }
}
