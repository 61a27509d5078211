/*
 * A contract for a network channel: each has an id, an event loop, a parent, a config and a
 * pipeline, and reports whether it is open, registered, active and writable. The outbound
 * operations inherited from ChannelOutboundInvoker, such as bind, connect, write, flush and close,
 * report their outcome through a ChannelFuture. The overloads that take a ChannelPromise report
 * through that promise instead. ChannelOperations, returned by unsafe(), holds the lower-level
 * forms of these operations, each taking the promise to complete, plus starting a read, closing
 * without a promise and the outbound buffer.
 */
package com.fendavel;

import java.net.SocketAddress;

public interface Channel extends AttributeMap, ChannelOutboundInvoker, Comparable<Channel> {
    ChannelId id();

    EventLoop eventLoop();

    Channel parent();

    ChannelConfig config();

    boolean isOpen();

    boolean isRegistered();

    boolean isActive();

    ChannelMetadata metadata();

    SocketAddress localAddress();

    SocketAddress remoteAddress();

    /**
     * Completes when the channel closes, however the close came about.
     */
    ChannelFuture closeFuture();

    boolean isWritable();

    long bytesBeforeUnwritable();

    long bytesBeforeWritable();

    ChannelOperations unsafe();

    ChannelPipeline pipeline();

    ByteBufAllocator alloc();

    Channel flushChannel();

    Channel readChannel();


    /**
     * Attribute lookups come from AttributeMap and are keyed by AttributeKey.
     */
    @Override
    Attribute attr(AttributeKey key);

    @Override
    boolean hasAttr(AttributeKey key);

    @Override
    ChannelFuture bind(SocketAddress localAddress);

    @Override
    ChannelFuture bind(SocketAddress localAddress, ChannelPromise promise);

    @Override
    ChannelFuture connect(SocketAddress remoteAddress);

    @Override
    ChannelFuture connect(SocketAddress remoteAddress, ChannelPromise promise);

    @Override
    ChannelFuture connect(SocketAddress remoteAddress, SocketAddress localAddress);

    @Override
    ChannelFuture connect(SocketAddress remoteAddress, SocketAddress localAddress, ChannelPromise promise);


    @Override
    ChannelFuture disconnect();


    @Override
    ChannelFuture close();

    @Override
    ChannelFuture deregister();

    @Override
    ChannelFuture newFailedFuture(Throwable cause);

    @Override
    ChannelPromise newPromise();

    @Override
    ChannelProgressivePromise newProgressivePromise();

    @Override
    ChannelFuture newSucceededFuture();

    /**
     * A shared promise for callers that do not need to follow the outcome.
     */
    @Override
    ChannelPromise voidPromise();

    @Override
    ChannelFuture close(ChannelPromise promise);

    @Override
    ChannelFuture disconnect(ChannelPromise promise);

    @Override
    ChannelFuture deregister(ChannelPromise promise);

    /**
     * Returns the invoker rather than a future, so calls can be chained.
     */
    @Override
    ChannelOutboundInvoker read();

    @Override
    ChannelFuture write(Object message);

    @Override
    ChannelFuture write(Object message, ChannelPromise promise);


    /**
     * Like read, returns the invoker for chaining rather than a future.
     */
    @Override
    ChannelOutboundInvoker flush();


    @Override
    ChannelFuture writeAndFlush(Object message, ChannelPromise promise);

    @Override
    ChannelFuture writeAndFlush(Object message);


    /**
     * Each operation here takes the promise to complete instead of returning a new future.
     */
    interface ChannelOperations {



        RecvByteBufAllocator.Handle recvBufAllocHandle();

        SocketAddress localAddress();


        SocketAddress remoteAddress();


        void register(EventLoop eventLoop, ChannelPromise promise);


        void bind(SocketAddress localAddress, ChannelPromise promise);


        void connect(SocketAddress remoteAddress, SocketAddress localAddress, ChannelPromise promise);

        void disconnect(ChannelPromise promise);


        void close(ChannelPromise promise);


        /**
         * Takes no promise, so its outcome is never reported.
         */
        void closeForcibly();


        void deregister(ChannelPromise promise);

        void beginRead();

        void write(Object message, ChannelPromise promise);

        void flush();


        ChannelPromise voidPromise();

        /**
         * The buffer that queued writes wait in.
         */
        ChannelOutboundBuffer outboundBuffer();
    }

}
