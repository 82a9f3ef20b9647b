package com.belvezo.net.service.transformer;

import b.a.d.g;
import b.a.l;
import b.a.q;
import b.a.r;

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
    public static final r responseTransformer = new r() {
        @Override
        public q a(l upstream) {
            return transform(upstream, new ResponseUnwrapper());
        }
    };

    /**
     * 转换非空数据
     */
    public static final r nonEmptyTransformer = new r() {
        @Override
        public q a(l upstream) {
            return transform(upstream, new EmptyDataChecker());
        }
    };

    private final static q transform(l upstream, g mapper) {
        return upstream
                .subscribeOn(b.a.i.a_2.b())
                .observeOn(b.a.a.b.a_2.a())
                .onErrorResumeNext(new ErrorMapper<>())
                .flatMap(mapper);
    }

    /**
     * 错误转换器
     */
    private static class ErrorMapper<T> implements g<Throwable, q<? extends Response<T>>> {
        @Override
        public q<? extends Response<T>> a(Throwable t) throws Exception {
            return l.error(ApiException.fromThrowable(t));
        }
    }

    /**
     * 空值检查器
     */
    private static class EmptyDataChecker<T> implements g<T, q<T>> {
        @Override
        public q<T> a(T t) throws Exception {
            if (t == null) {
                return l.error(new DataNotFoundException(-1, "Data Not Found"));
            } else if (t instanceof Collection && ((Collection) t).isEmpty()) {
                return l.error(new DataNotFoundException(-1, "Data Not Found"));
            }
            return l.just(t);
        }
    }

    /**
     * Response拆包器。
     */
    private static class ResponseUnwrapper<T> implements g<Response<T>, q<T>> {
        @Override
        public q<T> a(Response<T> response) throws Exception {
            int status = response.getHeader().getStatus();
            String msg = response.getHeader().getMsg();
            switch (status) {
                case 0:
                    // success
                    return l.just(response.getData());
                case -1:
                    // failure
                    return l.error(new FailureException(status, msg));
                case -10:
                    // Unauthorized
                    return l.error(new UnauthorizedException(status, msg));
                case 1:
                    // warning
                    return l.error(new WarningException(status, msg));
                default:
                    return l.error(new UnknownException(-2, "未知错误"));
            }
        }
    }
}
