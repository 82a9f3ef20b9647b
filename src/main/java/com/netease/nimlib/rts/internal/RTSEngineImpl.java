/*
 * Wraps the native rts_network client for a single real-time session. The constructor loads the
 * native library and initialises the client, start logs in with a built net_config, and the
 * client's callbacks are forwarded to the RTSEngineListener. Login goes through configure, which
 * validates the RTSConfig, picks one server address by index and reads the device's network type
 * and SIM operator. When a login reports code 101, onLogin retries the next address; once every
 * proxy has failed, it drops the proxies and walks the turn list. The started and stopped flags
 * make start one-shot and release idempotent.
 */
package com.netease.nimlib.rts.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.nimlib.log.Logger;
import com.netease.nimlib.rts.internal.net.RtsNetClient;
import com.netease.nimlib.rts.internal.net.auth_result;
import com.netease.nimlib.rts.internal.net.user_info;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class RTSEngineImpl extends RTSEngine implements RtsNetClient.RtsNetListener
{
    private RtsNetClient netClient;

    private RTSEngineListener listener;

    private Context context;

    private String logPath;

    private RTSConfig config;

    /**
     * Index of the server address currently tried. onLogin advances it on each code 101 and resets
     * it to 0 when proxies are dropped.
     */
    private int retryCount = 0;

    /**
     * Set by the first start and never cleared, so the engine logs in through start at most once.
     */
    private boolean started = false;

    /**
     * Set by release; after that, isReady is false and release does nothing more.
     */
    private boolean stopped = false;

    public RTSEngineImpl(Context context, RTSEngineListener listener, String logPath) throws UnsatisfiedLinkError, RuntimeException
    {
        try
        {
            // Library lookup order: the plain name first, then the name suffixed with each
            // supported ABI, then the armeabi suffix. An error is thrown only if all of them fail.
            System.loadLibrary("rts_network");
        } catch (UnsatisfiedLinkError e)
        {
            boolean loaded = false;

            String[] suppportedABIs = null;

            // SUPPORTED_ABIS exists only from API 21, so older devices fall back to the single
            // CPU_ABI.
            if (Build.VERSION.SDK_INT >= 21)
            {
                suppportedABIs = Build.SUPPORTED_ABIS;
            }

            if (null == suppportedABIs)
            {
                suppportedABIs = new String[]{Build.CPU_ABI};
            }

            // ABIs are tried in the device's preference order, and the loop stops at the first
            // library that loads. Example: on a device listing arm64-v8a then armeabi-v7a,
            // rts_network_arm64-v8a is tried before rts_network_armeabi-v7a.
            for (String ABI : suppportedABIs)
            {
                try
                {
                    System.loadLibrary("rts_network" + "_" + ABI);
                    loaded = true;
                } catch (UnsatisfiedLinkError ex)
                {
                    ex.printStackTrace();
                }

                if (loaded)
                {
                    break;
                }
            }

            if (!loaded)
            {
                try
                {
                    System.loadLibrary("rts_network" + "_armeabi");
                } catch (UnsatisfiedLinkError e1)
                {
                    StringBuilder exceptStr = new StringBuilder(" Supported ABI[ ");
                    for (String abi : suppportedABIs)
                    {
                        exceptStr.append(abi).append(" ");
                    }
                    exceptStr.append("]");


                    StringBuilder availableStr = new StringBuilder(" Available library[ ");
                    this.context = context.getApplicationContext();
                    Set<String> availableLibs = findLibrariesWithPrefix("rts_network");
                    for (String lib : availableLibs)
                    {
                        availableStr.append(lib).append(" ");
                    }
                    availableStr.append("]");

                    // The message lists the device ABIs and every file starting with rts_network
                    // that findLibrariesWithPrefix returns.
                    throw new UnsatisfiedLinkError("Can not load rts_network library. \n"
                            + exceptStr + availableStr
                            + "\nPlease use librts_network_{@link #Build.SUPPORTED_ABIS}.so");
                }
            }
        }

        // The application context is kept so that the engine does not hold a shorter-lived context
        // such as an Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.logPath = logPath;
        netClient = new RtsNetClient(this);

        // A client that fails to initialise is reported as a RuntimeException, so a constructed
        // engine always has an initialised client.
        if (!netClient.init())
        {
            throw new RuntimeException("rts net init error");
        }
    }

    /**
     * Returns the names of files that start with prefix in the directory Context.getDir gives for
     * "lib". On any exception it returns the names gathered so far, which may be none.
     */
    private Set<String> findLibrariesWithPrefix(String prefix)
    {
        Set<String> ret = new HashSet<String>();
        try
        {
            File dir = context.getDir("lib", Context.MODE_PRIVATE);
            String libraryDirectory = dir.getAbsolutePath();
            if (!TextUtils.isEmpty(libraryDirectory))
            {
                File dirFile = new File(libraryDirectory);
                if (dirFile.isDirectory())
                {
                    File[] files = dirFile.listFiles();
                    if (files != null)
                    {
                        for (File file : files)
                        {
                            String fileName = file.getName();
                            if (fileName.startsWith(prefix))
                            {
                                ret.add(fileName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    private boolean configure(RTSConfig config, int pos) throws IllegalArgumentException
    {
        // All four checks run before this.config is replaced, so an invalid config throws
        // IllegalArgumentException and leaves the previous config in place. Requiring a non-empty
        // turn list keeps getServerCount working after the proxies are cleared.
        if (TextUtils.isEmpty(config.sessionId))
        {
            throw new IllegalArgumentException("RTSConfig invalid [id]");
        }

        if (null == config.turnIps || config.turnIps.size() == 0)
        {
            throw new IllegalArgumentException("RTSConfig invalid [turn]");
        }

        if (config.channelId == 0)
        {
            throw new IllegalArgumentException("RtcConfig invalid [channel]");
        }

        if (null == config.encryptToken)
        {
            throw new IllegalArgumentException("RtcConfig invalid [encrypt_token]");
        }

        this.config = config;

        com.netease.nimlib.rts.internal.net.net_config netConfig = new com.netease.nimlib.rts.internal.net.net_config();
        netConfig.checkproxy = 0;
        netConfig.client_type = 2;

        if (RTSConfig.hasProxy(this.config))
        {
            // pos selects the proxy to try, and an index past the end falls back to the first
            // entry. In proxy mode the first turn address is always sent alongside it.
            netConfig.proxyip = pos < this.config.proxyIps.size() ? this.config.proxyIps.get(pos) : this.config.proxyIps.get(0);
            netConfig.checkproxy = 1;
            netConfig.turnip = this.config.turnIps.get(0);
        } else
        {
            netConfig.proxyip = null;
            netConfig.turnip = pos < this.config.turnIps.size() ? this.config.turnIps.get(pos) : this.config.turnIps.get(0);
        }

        netConfig.channel = "" + this.config.channelId;
        netConfig.id = this.config.sessionId;

        // Without a proxy, the turn address is sent in both fields.
        if (TextUtils.isEmpty(netConfig.proxyip))
        {
            netConfig.proxyip = netConfig.turnip;
        }

        netConfig.log_path = TextUtils.isEmpty(logPath) ? "" : logPath;
        netConfig.client_name = "rts_net";
        netConfig.log_level = 6;

        netConfig.encrypt_token = this.config.encryptToken;
        netConfig.encrypt_type = this.config.encryptType;

        int netType = 0;
        // Network detection yields an internal class. It is 0 when unknown, 1 to 3 for three
        // groups of mobile subtypes (LTE alone in 3), and 10 for Wi-Fi. Any other connection type
        // stays 0.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connManager)
        {
            NetworkInfo network = connManager.getActiveNetworkInfo();
            if (null != network)
            {
                if (network.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                    switch (network.getSubtype())
                    {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = 1;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            netType = 2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = 3;
                            break;
                    }
                } else if (network.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    netType = 10;
                }
            }
        }

        // The internal class is then mapped to the client's net_type code. For example, LTE gives
        // class 3 and net_type 12, and Wi-Fi gives class 10 and net_type 2.
        switch (netType)
        {
            case 0:
                netConfig.net_type = 0;
                break;
            case 1:
                netConfig.net_type = 11;
                break;
            case 2:
                netConfig.net_type = 1;
                break;
            case 3:
                netConfig.net_type = 12;
                break;
            case 10:
                netConfig.net_type = 2;
        }

        // 255 is kept unless the SIM operator starts with 460 and the rest is all digits.
        netConfig.isp_type = 255;

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //operator = 460(mcc) + 00(ISP代码,mnc)...
        final String operator = manager == null ? null : manager.getSimOperator();
        if (!TextUtils.isEmpty(operator) && operator.startsWith("460"))
        {
            String mnc = operator.substring(3); //mnc:移动网络码
            if (TextUtils.isDigitsOnly(mnc))
            {
                // Example: operator "46001" leaves mnc "01", which parses to isp_type 1.
                netConfig.isp_type = Integer.parseInt(mnc);
            }
        }

        netConfig.os_type = 1;
        netConfig.support_record = this.config.supportRecord ? 1 : 0;

        // start returns the boolean result of login, and onLogin uses it to decide whether a retry
        // is under way.
        return netClient.login(netConfig);
    }


    @Override
    public final void onError(int error)
    {
        Logger.info("RTSEngineImpl", "onError ->" + error);

        // Error 1002 is only logged and is never passed to the listener.
        if (null != listener && error != 1002)
        {
            listener.onError(error);
        }
    }


    @Override
    public final void onUserLeave(long clientID, int code)
    {
        Logger.info("RTSEngineImpl", "onUserLeave ->" + clientID + " type->" + code);

        if (null != listener)
        {
            listener.onUserLeave(clientID, code);
        }
    }

    @Override
    public final void onLogin(auth_result result)
    {
        Logger.info("RTSEngineImpl", "onLogin->" + result.code + ", path->" + result.filePath + ", name->" + result.fileName);

        boolean restarted = false;

        // server connect failure: retry with the next server address
        if (result.code == 101)
        {
            // The && short-circuits, so configure runs only while an untried address remains.
            restarted = (++retryCount < RTSConfig.getServerCount(config)) && configure(config, retryCount);
            // Clearing proxyIps switches hasProxy and getServerCount over to the turn list for
            // every later retry.
            if (RTSConfig.hasProxy(config) && retryCount >= RTSConfig.getServerCount(config))
            {
                config.proxyIps = null;
                retryCount = 0;
                restarted = configure(config, retryCount);
            }
        }

        // The listener hears the result only when no retry was started, so a pending retry hides
        // the intermediate 101.
        if (!restarted && null != listener)
        {
            listener.onLoginResult(result.code, result.fileName);
        }
    }

    @Override
    public final void onUserJoin(user_info user)
    {
        Logger.info("RTSEngineImpl", "onUserJoin ->" + user.clientid);
        if (null != listener)
        {
            listener.onUserJoin(user.clientid);
        }
    }

    @Override
    public final boolean isReady()
    {
        return started && !stopped && netClient.isConnected();
    }

    @Override
    public final boolean start(RTSConfig config) throws IllegalArgumentException
    {
        // A second call returns false without touching the client, even after stop or release.
        if (started) return false;
        started = true;
        // configure may throw IllegalArgumentException. started is already true by then, so the
        // engine cannot be started again.
        return configure(config, 0);
    }

    @Override
    public final boolean sendData(byte[] data, int len, long channelId)
    {

        return netClient.sendData(data, len, channelId);
    }

    @Override
    public final void stop()
    {
        // Logout happens only if start was called; the client stays initialised until release.
        if (started)
        {
            netClient.logout();
        }
    }

    @Override
    public final void onData(byte[] data, int len, long channelId)
    {
        if (null != listener)
        {
            listener.onReceiveData(data, len, channelId);
        }
    }

    @Override
    public final void release()
    {
        // Release reaches the native client at most once; later calls only set the flag again.
        if (!stopped)
        {
            netClient.release();
        }
        stopped = true;
    }

    @Override
    public final void onConnected()
    {
        Logger.info("RTSEngineImpl", "onConnected");
        if (listener != null)
        {
            listener.onConnected();
        }
    }

    @Override
    public final void onDisconnected()
    {
        Logger.info("RTSEngineImpl", "onDisconnected");
        if (listener != null)
        {
            listener.onDisconnected();
        }
    }
}
