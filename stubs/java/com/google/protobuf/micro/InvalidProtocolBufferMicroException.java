// Stand-in for the protobuf micro runtime (com.google.protobuf.micro): thrown when bytes do not form a valid message.
package com.google.protobuf.micro;

import java.io.IOException;

/**
 * Thrown where bytes are not a valid message; these messages are short and worded unlike the
 * protobuf runtime's own, so matching on their text differs.
 */
public class InvalidProtocolBufferMicroException extends IOException {
    public InvalidProtocolBufferMicroException(String description) {
        super(description);
    }

    static InvalidProtocolBufferMicroException truncatedMessage() {
        return new InvalidProtocolBufferMicroException("message ended in the middle of a field, or a length is wrong");
    }

    static InvalidProtocolBufferMicroException malformedVarint() {
        return new InvalidProtocolBufferMicroException("varint longer than 10 bytes");
    }

    static InvalidProtocolBufferMicroException invalidTag() {
        return new InvalidProtocolBufferMicroException("message has an invalid tag (zero)");
    }

    static InvalidProtocolBufferMicroException invalidWireType() {
        return new InvalidProtocolBufferMicroException("message has an invalid wire type");
    }

    static InvalidProtocolBufferMicroException invalidEndTag() {
        return new InvalidProtocolBufferMicroException("end-group tag did not match the expected tag");
    }

    static InvalidProtocolBufferMicroException negativeSize() {
        return new InvalidProtocolBufferMicroException("message has a negative length");
    }

    static InvalidProtocolBufferMicroException recursionLimitExceeded() {
        return new InvalidProtocolBufferMicroException("message nests too deeply");
    }
}
