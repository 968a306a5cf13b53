/*
 * Runs DnsResolveTask on the thread pool against a hosts file written for each test, then checks
 * which server pair reaches ShadowNetMgrAPI and which pair stays in the KEY_SERVER_IP preferences.
 * Each test first resets P2PManager and the shadow. It then polls with TestApp.await until server1
 * takes the expected value, because the task finishes off the test thread.
 */
package com.renrirel.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.renrirel.util.PrefKeys;
import com.renrirel.wifioutlet.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.ShadowNetMgrAPI;

/** Which server addresses DnsResolveTask keeps, how it retries, and its fixed fallback. */
@RunWith(RobolectricTestRunner.class)
public class DnsResolveTaskTest {
    private SharedPreferences servers;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        P2PManager.getInstance().stopNetMgr();
        // retryCount is static, so a count left by an earlier test would carry over into this
        // test's assertion of 0.
        P2PManager.retryCount = 0;
        // Cleared so that the await below cannot pass on a value left from a previous test.
        ShadowNetMgrAPI.server1 = null;
        servers = RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.KEY_SERVER_IP, Context.MODE_PRIVATE);
    }

    private static void hosts(String lines) throws Exception {
        // The JDK resolver reads names from the file named by jdk.net.hosts.file, so writing an
        // empty string makes every lookup fail.
        Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")), lines.getBytes());
    }

    private static void resolve(String ip1, String ip2) {
        new DnsResolveTask(P2PManager.getInstance()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { ip1, ip2 });
    }

    @Test
    public void aNewAddressIsStoredAFailedLookupKeepsTheOldAndTheStoredPairIsUsed() throws Exception {
        hosts("127.0.0.2 p2p-primary.example\n");
        servers.edit().putString(PrefKeys.KEY_SERVER_IP1, "127.0.0.9").putString(PrefKeys.KEY_SERVER_IP2, "127.0.0.8").commit();
        resolve("127.0.0.9", "127.0.0.8");

        TestApp.await(() -> "127.0.0.2".equals(ShadowNetMgrAPI.server1));
        assertEquals("127.0.0.8", ShadowNetMgrAPI.server2);
        assertEquals("127.0.0.2", servers.getString(PrefKeys.KEY_SERVER_IP1, ""));
        assertEquals("127.0.0.8", servers.getString(PrefKeys.KEY_SERVER_IP2, ""));
        assertEquals(0, P2PManager.retryCount);
    }

    @Test
    public void threeFailedLookupsWithNothingStoredFallBackToTheFixedServer() throws Exception {
        hosts("");
        resolve("", "");

        TestApp.await(() -> "203.0.113.10".equals(ShadowNetMgrAPI.server1));
        assertEquals("", ShadowNetMgrAPI.server2);
        assertEquals("", servers.getString(PrefKeys.KEY_SERVER_IP1, ""));
    }
}
