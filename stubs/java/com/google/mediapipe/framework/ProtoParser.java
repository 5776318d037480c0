// Stand-in for MediaPipe's proto parsing: turns one element of a proto-vector packet into its message type.
package com.google.mediapipe.framework;

public interface ProtoParser<T> {
    T parse(Object element);
}
