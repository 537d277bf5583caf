// Stand-in for Universal Image Loader's FailReason: why a picture could not be shown.
package com.nostra13.universalimageloader.core.assist;

public class FailReason {

    public enum FailType {
        /** The picture could not be fetched or read. */
        IO_ERROR,
        /** The bytes read are not a picture that can be decoded. */
        DECODING_ERROR
    }

    private final FailType type;
    private final Throwable cause;

    public FailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public FailType getType() {
        return type;
    }

    /**
     * The exception behind the failure (a FileNotFoundException for a missing file or a server
     * answering 404); null when there is none.
     */
    public Throwable getCause() {
        return cause;
    }
}
