/*
 * Immutable name/value pair for one HTTP header. Equality and hash code compare both fields by
 * value and allow either to be null, so two headers with the same name and value are
 * interchangeable in lists and sets.
 */
package com.sybedor.synapse.kddi.android.library.http;

/**
 * Represents a single header on the request or response.
 */
public class Header {
    private final String mName, mValue;

    public Header(String name, String value) {
        mName = name;
        mValue = value;
    }

    /** Header name. */
    public String getName() {
        return mName;
    }

    /** Header value. */
    public String getValue() {
        return mValue;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Header header = (Header) o;

        // A null name only equals another null name, and the value check below follows the same
        // rule.
        if (mName != null ? !mName.equals(header.mName) : header.mName != null) return false;
        if (mValue != null ? !mValue.equals(header.mValue) : header.mValue != null) return false;

        return true;
    }

    @Override public int hashCode() {
        // Hash over the name and then the value with the usual multiplier of 31; a null field
        // contributes 0, which keeps it consistent with equals.
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "Header{" +
                "mName='" + mName + '\'' +
                ", mValue='" + mValue + '\'' +
                '}';
    }
}
