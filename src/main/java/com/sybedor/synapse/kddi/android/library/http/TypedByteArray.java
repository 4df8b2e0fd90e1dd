/*
 * Holds a MIME type and a byte array that can be written out as a request body or read back as a
 * response body. A null MIME type is replaced with "application/unknown", so equals and hashCode
 * can use it without null checks. A null array is rejected when the object is built.
 */
package com.sybedor.synapse.kddi.android.library.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/** A {@link TypedOutput} whose data is stored in a {@code byte[]}. */
public class TypedByteArray implements TypedInput, TypedOutput {
    private final String mMimeType;
    private final byte[] mBytes;

    public TypedByteArray(String mimeType, byte[] bytes) {
        if (mimeType == null) {
            mimeType = "application/unknown";
        }
        if (bytes == null) {
            throw new NullPointerException("bytes");
        }
        mMimeType = mimeType;
        // The array is stored as given, not copied, so later changes by the caller show up in
        // getBytes, length and the streams.
        mBytes = bytes;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    @Override
    public String mimeType() {
        return mMimeType;
    }

    @Override
    public long length() {
        return mBytes.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mBytes);
    }

    @Override
    public InputStream in() throws IOException {
        // Each call returns a new stream starting at byte 0, so the same body can be read more
        // than once.
        return new ByteArrayInputStream(mBytes);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TypedByteArray that = (TypedByteArray) o;

        // Arrays.equals compares contents, so two instances holding equal bytes and the same type
        // are equal.
        if (!Arrays.equals(mBytes, that.mBytes)) return false;
        if (!mMimeType.equals(that.mMimeType)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mMimeType.hashCode();
        result = 31 * result + Arrays.hashCode(mBytes);
        return result;
    }
}
