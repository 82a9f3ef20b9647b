/*
 * Checks that RxTransformers turns each reply into its data or its exception. A reply is built
 * from a header status, a message and data, then passed through one of the two transformers. The
 * first item or error that comes out is captured and compared, and transport errors raised before
 * any reply are mapped as well.
 */
package com.belvezo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvezo.net.service.exception.DataNotFoundException;
import com.belvezo.net.service.exception.DataParseException;
import com.belvezo.net.service.exception.FailureException;
import com.belvezo.net.service.exception.NetworkException;
import com.belvezo.net.service.exception.UnauthorizedException;
import com.belvezo.net.service.exception.UnknownException;
import com.belvezo.net.service.exception.WarningException;
import com.belvezo.net.service.model.Header;
import com.belvezo.net.service.model.Response;
import com.belvezo.net.service.transformer.RxTransformers;
import com.google.gson.JsonSyntaxException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

/** The Retrofit services' replies are unwrapped by their header's status (RxTransformers). */
@RunWith(RobolectricTestRunner.class)
public class RxTransformersTest {

    /**
     * A Response whose header carries the status and message, and whose data may be null.
     */
    private static Response<List<String>> reply(int status, String msg, List<String> data) {
        Header header = new Header();
        header.setStatus(status);
        header.setMsg(msg);
        Response<List<String>> response = new Response<>();
        response.setHeader(header);
        response.setData(data);
        return response;
    }

    @SuppressWarnings("unchecked")
    private static Object through(Observable<?> upstream, boolean nonEmpty) {
        // Items and errors land in the same reference, so the result is either the data or the
        // Throwable that the transformer emitted.
        AtomicReference<Object> result = new AtomicReference<>();
        ((Observable<Object>) upstream)
                .compose(nonEmpty ? RxTransformers.nonEmptyTransformer : RxTransformers.responseTransformer)
                .subscribe(result::set, result::set);
        // Polls for up to five seconds, idling the main looper each round so that anything
        // scheduled on it runs; a result still null after that fails the caller's check.
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return result.get();
    }

    @Test
    public void statusZeroGivesTheData() {
        assertEquals(Collections.singletonList("g1"), through(Observable.just(reply(0, "", Collections.singletonList("g1"))), false));
        // a reply without data, as an endpoint that returns nothing gives, is not found rather than a null item
        assertTrue(through(Observable.just(reply(0, "", null)), false) instanceof DataNotFoundException);
    }

    @Test
    public void eachOtherStatusBecomesItsException() {
        assertTrue(through(Observable.just(reply(-1, "失败", null)), false) instanceof FailureException);
        assertTrue(through(Observable.just(reply(-10, "", null)), false) instanceof UnauthorizedException);
        Object warning = through(Observable.just(reply(1, "今日次数已用完", null)), false);
        assertTrue(warning instanceof WarningException);
        // A warning keeps the header's message as its own message.
        assertEquals("今日次数已用完", ((WarningException) warning).getMessage());
        // A status with no mapping of its own, such as 7, becomes UnknownException.
        assertTrue(through(Observable.just(reply(7, "", null)), false) instanceof UnknownException);
    }

    @Test
    public void transportErrorsBecomeNetworkOrParseErrors() {
        // These are errors raised before any reply: a refused connection becomes a network error
        // and bad JSON becomes a parse error.
        assertTrue(through(Observable.error(new ConnectException("refused")), false) instanceof NetworkException);
        assertTrue(through(Observable.error(new JsonSyntaxException("bad")), false) instanceof DataParseException);
    }

    @Test
    public void emptyDataIsNotFoundOnlyForTheNonEmptyTransformer() {
        // This transformer takes the data itself rather than a Response: an empty list fails as
        // not found, while a non-empty one passes unchanged.
        assertTrue(through(Observable.just(Collections.emptyList()), true) instanceof DataNotFoundException);
        assertEquals(Collections.singletonList("x"), through(Observable.just(Collections.singletonList("x")), true));
    }
}
