/*
 * Provides two transformers that share transform. Each runs the upstream call on the io scheduler,
 * delivers results on the Android main thread, and converts upstream errors into ApiException
 * subclasses. It then passes each item through a mapper. responseTransformer unwraps a Response by
 * its header status, while nonEmptyTransformer rejects empty results.
 */
package com.belvezo.net.service.transformer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.belvezo.net.service.exception.ApiException;
import com.belvezo.net.service.exception.DataNotFoundException;
import com.belvezo.net.service.exception.FailureException;
import com.belvezo.net.service.exception.UnauthorizedException;
import com.belvezo.net.service.exception.UnknownException;
import com.belvezo.net.service.exception.WarningException;
import com.belvezo.net.service.model.Response;

import java.util.Collection;

public class RxTransformers {

    /**
     * 转换Response
     */
    public static final ObservableTransformer responseTransformer = new ObservableTransformer() {
        @Override
        public ObservableSource apply(Observable upstream) {
            // Each apply builds a new ResponseUnwrapper, and the mapper keeps no state.
            return transform(upstream, new ResponseUnwrapper());
        }
    };

    /**
     * 转换非空数据
     */
    public static final ObservableTransformer nonEmptyTransformer = new ObservableTransformer() {
        @Override
        public ObservableSource apply(Observable upstream) {
            return transform(upstream, new EmptyDataChecker());
        }
    };

    /**
     * onErrorResumeNext comes before flatMap, so only upstream failures go through ErrorMapper.
     * The exceptions the mapper raises reach the subscriber unchanged. observeOn precedes flatMap,
     * so the mapper runs on the main thread.
     */
    private final static ObservableSource transform(Observable upstream, Function mapper) {
        return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new ErrorMapper<>())
                .flatMap(mapper);
    }

    /**
     * 错误转换器
     */
    private static class ErrorMapper<T> implements Function<Throwable, ObservableSource<? extends Response<T>>> {
        @Override
        public ObservableSource<? extends Response<T>> apply(Throwable t) throws Exception {
            // The error stays an error: fromThrowable only changes its type.
            return Observable.error(ApiException.fromThrowable(t));
        }
    }

    /**
     * 空值检查器
     */
    private static class EmptyDataChecker<T> implements Function<T, ObservableSource<T>> {
        @Override
        public ObservableSource<T> apply(T t) throws Exception {
            // A null value or an empty Collection both fail with DataNotFoundException(-1). Any
            // other value passes through, including an empty string or array.
            if (t == null) {
                return Observable.error(new DataNotFoundException(-1, "Data Not Found"));
            } else if (t instanceof Collection && ((Collection) t).isEmpty()) {
                return Observable.error(new DataNotFoundException(-1, "Data Not Found"));
            }
            return Observable.just(t);
        }
    }

    /**
     * Response拆包器。
     */
    private static class ResponseUnwrapper<T> implements Function<Response<T>, ObservableSource<T>> {
        @Override
        public ObservableSource<T> apply(Response<T> response) throws Exception {
            // The status comes from the response header, not the HTTP code, and msg is used as the
            // exception text for the known failure codes.
            int status = response.getHeader().getStatus();
            String msg = response.getHeader().getMsg();
            switch (status) {
                case 0:
                    // success
                    if (response.getData() == null) {
                        return Observable.error(new DataNotFoundException(-1, "Data Not Found"));
                    }
                    return Observable.just(response.getData());
                case -1:
                    // failure
                    return Observable.error(new FailureException(status, msg));
                case -10:
                    // Unauthorized
                    return Observable.error(new UnauthorizedException(status, msg));
                case 1:
                    // warning
                    return Observable.error(new WarningException(status, msg));
                // For example, status 2 yields UnknownException(-2) with a fixed message,
                // discarding the server's msg.
                default:
                    return Observable.error(new UnknownException(-2, "未知错误"));
            }
        }
    }
}
