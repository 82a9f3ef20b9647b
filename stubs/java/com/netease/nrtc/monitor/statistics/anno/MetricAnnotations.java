// Stand-in for the engine's missing metric annotations (com.netease.nrtc.monitor.statistics.anno.MetricAnnotations),
// written from ReportBase: the annotations that mark a method of a metrics interface with its report key and value
// type, and fromAnnotation, which makes the Metric for one of them (null for any other annotation).
package com.netease.nrtc.monitor.statistics.anno;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class MetricAnnotations {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface IntMetric {
        String value();

        boolean hidden() default false;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface LongMetric {
        String value();

        boolean hidden() default false;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface FloatMetric {
        String value();

        boolean hidden() default false;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface StringMetric {
        String value();

        boolean hidden() default false;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface IntArrayMetric {
        String value();

        boolean hidden() default false;
    }

    private MetricAnnotations() {
    }

    public static Metric fromAnnotation(Annotation annotation) {
        if (annotation instanceof IntMetric) {
            IntMetric a = (IntMetric) annotation;
            return new Metric(a.value(), Metric.Kind.INT, a.hidden());
        }
        if (annotation instanceof LongMetric) {
            LongMetric a = (LongMetric) annotation;
            return new Metric(a.value(), Metric.Kind.LONG, a.hidden());
        }
        if (annotation instanceof FloatMetric) {
            FloatMetric a = (FloatMetric) annotation;
            return new Metric(a.value(), Metric.Kind.FLOAT, a.hidden());
        }
        if (annotation instanceof StringMetric) {
            StringMetric a = (StringMetric) annotation;
            return new Metric(a.value(), Metric.Kind.STRING, a.hidden());
        }
        if (annotation instanceof IntArrayMetric) {
            IntArrayMetric a = (IntArrayMetric) annotation;
            return new Metric(a.value(), Metric.Kind.INT_ARRAY, a.hidden());
        }
        return null;
    }
}
