/*
 * Contract for the manager that registers servers, sets the dispatch period and accepts
 * connectivity updates.
 */
package co.midalor.sdk.internal.net;

import co.midalor.sdk.internal.net.servers.AbsServer;

public interface IServiceManager {

    boolean registerServerByType(ServerType type, AbsServer server);

    void setDispatchPeriod(long timeInMillis);

    void updateConnectionStatus(boolean isHasConnection);

}
