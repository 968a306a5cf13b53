// Stand-in for the native netmgr library behind com.mg.network.NetMgrAPI (a P2P relay client),
// which can't be had here. Robolectric puts these static methods in place of the natives; the
// natives not named here return 0 or null. It contacts no server.
package standin;

import com.mg.network.NetMgrAPI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NetMgrAPI.class)
public class ShadowNetMgrAPI {

    @Implementation
    protected static int P2P_InitNetMgr2(String server1, String server2, int type) {
        return NetMgrAPI.MGR_ERROR_SUCCESS;
    }

    @Implementation
    protected static void P2P_UninitNetMgr() {
    }

    @Implementation
    protected static int P2P_Connect_ByID(String uuid) {
        return NetMgrAPI.MGR_ERROR_SUCCESS;
    }

    /** Reports nothing (status not 0) after a short wait, so the receive loop does not spin. */
    @Implementation
    protected static int P2P_GetStatus(int[] status, int[] channel, byte[] data, int[] length) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        status[0] = NetMgrAPI.MGR_ERROR_FAILED;
        return 0;
    }
}
