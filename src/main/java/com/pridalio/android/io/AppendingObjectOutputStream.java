package com.pridalio.android.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * An ObjectOutputStream that writes no stream header, for appending objects to a file that an
 * ObjectOutputStream has already started (the header must appear only once).
 */
public class AppendingObjectOutputStream extends ObjectOutputStream {

    public AppendingObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }

    @Override
    protected void writeStreamHeader() throws IOException {
        // Only reset, so the reader sees one continuous stream.
        reset();
    }
}
