/*
 * Extends Netty's ChannelFuture with a value of type C, read through getContext, and redeclares
 * the inherited future methods using raw listener types. The nested Promise joins ChannelPromise
 * with ContextFuture, so the object the channel code completes also carries the context. Listener
 * is the matching completion callback over a raw Future.
 */
package com.hivemq.client.internal.netty;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelPromise;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.concurrent.TimeUnit;

public interface ContextFuture<C> extends ChannelFuture {

    /**
     * Returns the value of type C carried alongside the channel result.
     */
    C getContext();

    @Override
    Channel channel();

    @Override
    ChannelFuture addListener(GenericFutureListener listener);

    @Override
    ChannelFuture addListeners(GenericFutureListener... listeners);

    @Override
    ChannelFuture sync();

    @Override
    ChannelFuture syncUninterruptibly();

    @Override
    ChannelFuture await();

    @Override
    ChannelFuture awaitUninterruptibly();

    @Override
    boolean await(long timeout, TimeUnit unit);

    @Override
    boolean await(long timeoutMillis);

    @Override
    boolean awaitUninterruptibly(long timeout, TimeUnit unit);

    @Override
    boolean awaitUninterruptibly(long timeoutMillis);

    @Override
    ChannelFuture removeListener(GenericFutureListener listener);

    @Override
    ChannelFuture removeListeners(GenericFutureListener... listeners);

    @Override
    boolean isVoid();

    @Override
    boolean isSuccess();

    @Override
    boolean isCancellable();

    @Override
    Throwable cause();

    @Override
    boolean cancel(boolean mayInterruptIfRunning);

    @Override
    Object getNow();

    /**
     * ChannelFuture-returning methods inherited from ContextFuture are redeclared here with
     * ChannelPromise, a subtype, so chained calls on a Promise keep the narrower type.
     */
    interface Promise<C> extends ChannelPromise, ContextFuture<C> {

        @Override
        ChannelPromise setSuccess();

        @Override
        ChannelPromise setSuccess(Void result);

        /**
         * Unlike the other setters, this overload returns netty's Promise instead of ChannelPromise.
         */
        @Override
        io.netty.util.concurrent.Promise setSuccess(Object result);

        @Override
        ChannelPromise setFailure(Throwable cause);

        @Override
        boolean trySuccess();

        @Override
        boolean trySuccess(Object result);

        @Override
        boolean tryFailure(Throwable cause);

        @Override
        boolean setUncancellable();

        @Override
        Channel channel();

        @Override
        ChannelPromise addListener(GenericFutureListener listener);

        @Override
        ChannelPromise addListeners(GenericFutureListener... listeners);

        @Override
        ChannelPromise removeListener(GenericFutureListener listener);

        @Override
        ChannelPromise removeListeners(GenericFutureListener... listeners);

        @Override
        ChannelPromise sync();

        @Override
        ChannelPromise syncUninterruptibly();

        @Override
        ChannelPromise await();

        @Override
        ChannelPromise awaitUninterruptibly();

        @Override
        boolean await(long timeout, TimeUnit unit);

        @Override
        boolean await(long timeoutMillis);

        @Override
        boolean awaitUninterruptibly(long timeout, TimeUnit unit);

        @Override
        boolean awaitUninterruptibly(long timeoutMillis);

        @Override
        boolean isVoid();

        @Override
        boolean isSuccess();

        @Override
        boolean isCancellable();

        @Override
        Throwable cause();

        @Override
        boolean cancel(boolean mayInterruptIfRunning);

        @Override
        Object getNow();

        @Override
        ChannelPromise unvoid();
    }

    /**
     * A completion callback whose operationComplete receives the finished future as a raw Future.
     * Getting the context back requires a cast to ContextFuture.
     */
    interface Listener<C> extends GenericFutureListener {

        @Override
        void operationComplete(Future future);
    }
}
