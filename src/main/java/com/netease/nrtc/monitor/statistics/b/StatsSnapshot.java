/*
 * Holds one snapshot of transport, network and video statistics and converts snapshots to and from
 * a Parcel-based byte format. Local code records values through the proxies from getNetData,
 * getVideoData and getTransportData, and the enable flags decide which reports marshalAll
 * includes. The format is a snapshot count followed, for each snapshot, by three blocks in the
 * order transport, net, video; each block is either a nonzero marker plus a byte array or a lone
 * 0. parseSnapshots reads that format using a template snapshot from SnapshotSource and appends
 * the results under "net", "audio" and "video".
 */
package com.netease.nrtc.monitor.statistics.b;

import android.os.Parcel;
import android.util.LongSparseArray;

import com.netease.nrtc.monitor.statistics.b.a.NetworkMetrics;
import com.netease.nrtc.monitor.statistics.b.a.TransportMetrics;
import com.netease.nrtc.monitor.statistics.b.a.VideoMetrics;

import java.nio.ByteBuffer;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsSnapshot {

    private TransportReport transportReport;
    private NetReport netReport;
    private VideoReport videoReport;
    private boolean netEnabled;
    private boolean audioEnabled;
    private boolean videoEnabled;
    public long duration;
    public long startTime;
    public long endTime;

    public StatsSnapshot() {
        transportReport = new TransportReport();
        netReport = new NetReport();
        videoReport = new VideoReport();
    }

    private static void writeReport(Parcel parcel, ReportBase<?> report) {
        // A null report, which a getter returns while its flag is off, is written as a single 0.
        if (report == null) {
            parcel.writeInt(0);
        } else {
            byte[] data = ReportBase.marshal(report.getValues());
            // Readers check only whether this length is nonzero; writeByteArray stores its own
            // length, which createByteArray uses.
            parcel.writeInt(data.length);
            parcel.writeByteArray(data);
        }
    }

    private static void writeSnapshot(Parcel parcel, StatsSnapshot snapshot) {
        writeReport(parcel, snapshot.getTransportReport());
        writeReport(parcel, snapshot.getNetReport());
        writeReport(parcel, snapshot.getVideoReport());
    }

    private static void readSnapshot(SnapshotSource snapshotSource, Parcel parcel, JSONObject netJson, JSONObject audioJson, JSONObject videoJson)
            throws JSONException {
        // The source snapshot is used only for its metric layout; reset clears its flags and
        // values before each decode.
        StatsSnapshot snapshot = snapshotSource.getSnapshot();
        snapshot.reset();
        // The first block is the transport report; enableVideo sets the flag that
        // getTransportReport checks, so the getter returns the report.
        if (parcel.readInt() != 0) {
            snapshot.enableVideo();
            byte[] data = parcel.createByteArray();
            // A null array ends the decode of this snapshot without reading its remaining blocks.
            if (data == null) {
                return;
            }

            ReportBase.fillJson(netJson, Objects.requireNonNull(snapshot.getTransportReport()).getValues(), data, 0, data.length);
        }
        // The second block is the net report, and its values go into audioJson.
        if (parcel.readInt() != 0) {
            snapshot.enableNet();
            byte[] data = parcel.createByteArray();
            if (data == null) {
                return;
            }
            ReportBase.fillJson(audioJson, Objects.requireNonNull(snapshot.getNetReport()).getValues(), data, 0, data.length);
        }
        // The third block is the video report; enableAudio sets the flag that getVideoReport
        // checks.
        if (parcel.readInt() != 0) {
            snapshot.enableAudio();
            byte[] data = parcel.createByteArray();
            if (data == null) {
                return;
            }
            ReportBase.fillJson(videoJson, Objects.requireNonNull(snapshot.getVideoReport()).getValues(), data, 0, data.length);
        }
    }

    private static void appendReport(String name, JSONObject json, JSONObject data) throws JSONException {
        // Empty objects are skipped; for example, if no snapshot carried a video block, video
        // stays empty and netStats gets no new video entry.
        if (data.length() > 0) {
            JSONArray array = json.optJSONArray(name);
            if (array == null) {
                array = new JSONArray();
                json.put(name, array);
            }
            array.put(data);
        }
    }

    /**
     * 将从另一设备发送过来的统计数据merge进当前的统计数据中
     *
     * @param netStats 用于追加net、audio、video数组的json
     * @param snapshotSource 提供解析时使用的快照
     * @param data 收到的数据
     * @param format 大于0时才追加net数据
     */

    public static void parseSnapshots(JSONObject netStats, SnapshotSource snapshotSource, ByteBuffer data, int format)
            throws JSONException {
        JSONObject audio = new JSONObject();
        JSONObject video = new JSONObject();
        JSONObject transport = new JSONObject();

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data.array(), data.arrayOffset(), data.remaining());
        parcel.setDataPosition(0);
        // The loop also stops once the parcel has no data left, even if fewer than count snapshots
        // were read.
        int count = parcel.readInt();
        for (int i = 0; i < count && parcel.dataAvail() > 0; i++) {
            // The same three JSON objects collect every snapshot, so fillJson reuses each key's
            // array across snapshots.
            readSnapshot(snapshotSource, parcel, transport, audio, video);
        }
        parcel.recycle();
        // The transport data from the first blocks is appended under "net" only when format is
        // greater than 0.
        if (format > 0) {
            appendReport("net", netStats, transport);
        }
        appendReport("audio", netStats, audio);
        appendReport("video", netStats, video);
    }

    public static byte[] marshalAll(LongSparseArray<StatsSnapshot> values) {
        int count = values.size();
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(count);
        // Snapshots are written in index order, and their long keys are not stored.
        for (int i = 0; i < count; i++) {
            writeSnapshot(parcel, values.valueAt(i));
        }
        byte[] data = parcel.marshall();
        parcel.recycle();
        return data;
    }

    private NetReport getNetReport() {
        if (!netEnabled) {
            return null;
        }
        return netReport;
    }

    private VideoReport getVideoReport() {
        // Returns the video report only while audioEnabled is set.
        if (!audioEnabled) {
            return null;
        }
        return videoReport;
    }

    private TransportReport getTransportReport() {
        // Returns the transport report only while videoEnabled is set.
        if (!videoEnabled) {
            return null;
        }

        return transportReport;
    }

    public void enableNet() {
        this.netEnabled = true;
    }

    public void enableAudio() {
        this.audioEnabled = true;

    }

    public void enableVideo() {
        this.videoEnabled = true;
    }

    /**
     * The proxies record values whether or not a report is enabled; the flags only affect
     * marshaling.
     */
    public NetworkMetrics getNetData() {
        return netReport.getProxy();
    }

    public VideoMetrics getVideoData() {
        return videoReport.getProxy();
    }

    public TransportMetrics getTransportData() {
        return transportReport.getProxy();
    }

    /**
     * 重置所有的数据
     */
    public void reset() {
        // With the flags cleared, marshalAll writes 0 for every report until the enable methods
        // are called again.
        netEnabled = false;
        audioEnabled = false;
        videoEnabled = false;
        if (transportReport != null)
            transportReport.resetAll();
        if (netReport != null)
            netReport.resetAll();
        if (videoReport != null)
            videoReport.resetAll();
    }

    private static class TransportReport extends ReportBase<TransportMetrics> {

        @Override
        protected Class<TransportMetrics> getType() {
            return TransportMetrics.class;
        }
    }

    private static class NetReport extends ReportBase<NetworkMetrics> {

        @Override
        protected Class<NetworkMetrics> getType() {
            return NetworkMetrics.class;
        }
    }

    private static class VideoReport extends ReportBase<VideoMetrics> {

        @Override
        protected Class<VideoMetrics> getType() {
            return VideoMetrics.class;
        }
    }
}
