/*
 * Turns an annotated metrics interface into a recorder. The constructor scans the interface
 * returned by getType, maps each method carrying a recognized annotation to a Metric, and builds a
 * dynamic proxy whose calls feed those metrics. marshal writes the metrics' values into a byte
 * array, and fillJson decodes such bytes into per-key JSON arrays. Because the bytes carry no
 * keys, both sides must walk the metrics in the same order.
 */
package com.netease.nrtc.monitor.statistics.b;

import android.os.Parcel;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportBase<T> {
    /**
     * Keyed by the interface's Method objects, which compare equal to the Method the proxy handler
     * receives, so handler lookups match.
     */
    Map<Method, com.netease.nrtc.monitor.statistics.anno.Metric> annotatedMethods = new HashMap<>();
    private T proxy;
    protected ReportBase() {
        // Runs from the constructor, so a subclass's getType must not rely on that subclass's own
        // fields, which are not yet set here.
        createProxy();
    }

    /**
     * 每次获取的数值都必须调用invoke，并传入get方法的返回值
     * 调用{@link #marshal(Collection)} 将所有的数据由序列化，并可发送到远端
     * 在另一端，将发送来的数据添加到json中。
     */

    public static void fillJson(JSONObject array, Collection<com.netease.nrtc.monitor.statistics.anno.Metric> metrics, byte[] data, int offset, int length)
            throws JSONException {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, offset, length);
        parcel.setDataPosition(0);
        for (com.netease.nrtc.monitor.statistics.anno.Metric metric : metrics) {
            JSONArray value = array.optJSONArray(metric.getKey());
            // The key is created once; later calls on the same JSON object pass the existing array
            // to metric.read again.
            if (value == null) {
                value = new JSONArray();
                array.put(metric.getKey(), value);
            }
            // Each metric reads its part from the parcel in collection order, mirroring the order
            // marshal used for write.
            metric.read(value, parcel);
        }
        parcel.recycle();
    }

    public static byte[] marshal(Collection<com.netease.nrtc.monitor.statistics.anno.Metric> metrics) {
        Parcel parcel = Parcel.obtain();
        for (com.netease.nrtc.monitor.statistics.anno.Metric metric : metrics) {
            metric.write(parcel);
        }
        byte[] result = parcel.marshall();
        parcel.recycle();
        return result;
    }

    protected abstract Class<T> getType();

    private void createProxy() {
        Method[] methods = getType().getMethods();
        for (Method method : methods) {
            // Only the first annotation that MetricAnnotations recognizes is used; methods with
            // none are not recorded.
            Annotation[] annotations = method.getDeclaredAnnotations();
            for (Annotation annotation : annotations) {
                com.netease.nrtc.monitor.statistics.anno.Metric metric = com.netease.nrtc.monitor.statistics.anno.MetricAnnotations.fromAnnotation(annotation);
                if (metric != null) {
                    annotatedMethods.put(method, metric);
                    break;
                }
            }
        }
        proxy = (T) Proxy.newProxyInstance(
                getType().getClassLoader(),
                new Class[] {getType()},
                (proxy, method, args) -> {
                    com.netease.nrtc.monitor.statistics.anno.Metric metric = annotatedMethods.get(method);
                    if (metric != null) {
                        metric.invoke(args);
                    }
                    return proxy;
                });
    }

    public T getProxy() {
        return proxy;
    }

    /**
     * 重置所有的数据
     */

    public final void resetAll() {
        for (com.netease.nrtc.monitor.statistics.anno.Metric m : annotatedMethods.values()) {
            m.reset();
        }
    }

    public Collection<com.netease.nrtc.monitor.statistics.anno.Metric> getValues() {
        // Returns the map's live values view, not a copy.
        return annotatedMethods.values();
    }
}
