package com.pelvonor.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.pelvonor.common.log.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Dns;

/**
 * Resolves the API and asset hosts ahead of use and keeps the addresses found, so requests need
 * no lookup of their own. It is also the okhttp3.Dns of the app's OkHttp clients: a host it has
 * resolved is answered from the kept address, any other host goes to the system resolver.
 *
 * DOMAIN and FILE_DOMAIN are the API and file base URLs the server handed out at login; while
 * they are empty ApiUtils uses PreferenceManager's domain. TRUE_API_DOMAINS and
 * TRUE_ASSET_DOMAINS name the hosts to resolve; an empty entry is skipped, so with no host set
 * nothing is resolved and ApiUtils stays on PreferenceManager's domain.
 */
public class HttpDns implements Dns {

    private static final String TAG = "HttpDns";

    public static String DOMAIN;
    public static String FILE_DOMAIN;

    public static String[] TRUE_API_DOMAINS = {"", ""};
    public static String[] TRUE_ASSET_DOMAINS = {"", ""};

    /** host -> resolved address, kept until the next lookup of that host. */
    public static Map<String, String> mApiAddrMap = new ConcurrentHashMap<>();
    public static Map<String, String> mAssetAddrMap = new ConcurrentHashMap<>();

    /** When the API and asset hosts were last looked up (ms); 0 before the first lookup. */
    public static long apiTime = 0;
    public static long assetTime = 0;

    private static HttpDns instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "HttpDns");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile boolean inited = false;

    private HttpDns() {
    }

    public static HttpDns getInstance() {
        if (instance == null) {
            synchronized (HttpDns.class) {
                if (instance == null) {
                    instance = new HttpDns();
                }
            }
        }
        return instance;
    }

    /**
     * Looks up both host lists once; from then on NetworkChangeReceiver and ApiUtils refresh them.
     */
    public void init(Context context) {
        inited = true;
        getApiIp(0);
        getAssetIp(0);
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Looks up TRUE_API_DOMAINS from index on, off the calling thread, and records the time.
     */
    public void getApiIp(int index) {
        apiTime = System.currentTimeMillis();
        resolveFrom(TRUE_API_DOMAINS, index, mApiAddrMap);
    }

    /**
     * Looks up TRUE_ASSET_DOMAINS from index on, off the calling thread, and records the time.
     */
    public void getAssetIp(int index) {
        assetTime = System.currentTimeMillis();
        resolveFrom(TRUE_ASSET_DOMAINS, index, mAssetAddrMap);
    }

    private void resolveFrom(final String[] hosts, final int index, final Map<String, String> addrMap) {
        if (hosts == null || index < 0 || index >= hosts.length) {
            return;
        }
        final List<String> toResolve = new ArrayList<>();
        for (int i = index; i < hosts.length; i++) {
            if (!TextUtils.isEmpty(hosts[i])) {
                toResolve.add(hosts[i]);
            }
        }
        if (toResolve.isEmpty()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (String host : toResolve) {
                    try {
                        InetAddress address = InetAddress.getByName(host);
                        addrMap.put(host, address.getHostAddress());
                    } catch (UnknownHostException e) {
                        // A host that no longer resolves must not be used with an old address.
                        addrMap.remove(host);
                        Log.w(TAG, "resolve " + host + " failed: " + e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        String ip = hostname != null ? mApiAddrMap.get(hostname) : null;
        if (TextUtils.isEmpty(ip) && hostname != null) {
            ip = mAssetAddrMap.get(hostname);
        }
        if (!TextUtils.isEmpty(ip)) {
            try {
                InetAddress kept = InetAddress.getByName(ip);
                return Arrays.asList(InetAddress.getByAddress(hostname, kept.getAddress()));
            } catch (UnknownHostException e) {
                Log.w(TAG, "kept address of " + hostname + " unusable: " + ip);
            }
        }
        return Dns.SYSTEM.lookup(hostname);
    }
}
