/*
 * Describes a proxy: an optional name plus a repeated list of RouteInfo entries in field 2.
 * addRoute appends entries, both from callers and from mergeFromStream, keeping wire order.
 * writeTo and getSerializedSize emit or count one field 2 entry per route after the name.
 * getCachedSize returns the size stored by the last getSerializedSize call.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 代理信息
 * <p>
 * Protobuf type {@code Proxy}
 */
public final class CommunicationData$Proxy extends MessageMicro {
    /**
     * <code>optional string name = 1;</code>
     */
    public boolean hasName() {
        return hasName;
    }

    public String getName() {
        return name;
    }

    /**
     * <code>optional string name = 1;</code>
     */
    public CommunicationData$Proxy setName(String value) {
        hasName = true;
        name = value;
        return this;
    }

    private boolean hasName;
    private String name = "";


    /**
     * 路线清单
     * <p>
     * <code>repeated .RouteInfo routes = 2;</code>
     */
    public List<CommunicationData$RouteInfo> getRoutes() {
        // Returns the internal list itself. Until the first addRoute it is the immutable empty
        // list, so adding through it throws UnsupportedOperationException. After that, callers get
        // the live ArrayList.
        return routes;
    }

    /**
     * 路线清单
     * <p>
     * <code>repeated .RouteInfo routes = 2;</code>
     */
    public CommunicationData$Proxy addRoute(CommunicationData$RouteInfo value) {
        Objects.requireNonNull(value);
        // The emptiness check swaps the shared immutable empty list for a fresh ArrayList on the
        // first add. Later adds reuse that list.
        if (routes.isEmpty()) {
            routes = new ArrayList<CommunicationData$RouteInfo>();
        }
        routes.add(value);
        return this;
    }

    private List<CommunicationData$RouteInfo> routes = Collections.emptyList();

    public CommunicationData$Proxy mergeFromStream(
            final CodedInputStreamMicro input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    setName(input.readString());
                    break;
                }
                // Tag 18 is field 2, length-delimited. Each occurrence parses into a new RouteInfo
                // and appends it, so the routes keep the order they arrived in.
                case 18: {
                    final CommunicationData$RouteInfo value = new CommunicationData$RouteInfo();
                    input.readMessage(value);
                    addRoute(value);
                    break;
                }
            }
        }
    }

    @Override
    public void writeTo(final CodedOutputStreamMicro output)
            throws IOException {
        if (hasName()) {
            output.writeString(1, getName());
        }
        // Each route is written as its own field 2 entry with its own tag and length, not packed
        // into one.
        for (final CommunicationData$RouteInfo element : getRoutes()) {
            output.writeMessage(2, element);
        }
    }

    private int cachedSize = -1;

    @Override
    public int getCachedSize() {
        if (cachedSize < 0) {
            // getSerializedSize sets cachedSize
            getSerializedSize();
        }
        return cachedSize;
    }

    @Override
    public int getSerializedSize() {
        int size = 0;
        if (hasName()) {
            size += CodedOutputStreamMicro.computeStringSize(1, getName());
        }
        // Each route adds its tag byte, its length prefix and its nested size.
        for (final CommunicationData$RouteInfo element : getRoutes()) {
            size += CodedOutputStreamMicro.computeMessageSize(2, element);
        }
        cachedSize = size;
        return size;
    }


    @Override
    public MessageMicro mergeFrom(final CodedInputStreamMicro input) throws IOException {
        mergeFromStream(input);
        return this;
    }
}
