/*
 * Contract for a request service that registers servers by type, starts possibly delayed actions
 * by id, and stops.
 */
package co.midalor.sdk.internal.net;

import android.content.Intent;

import co.midalor.sdk.internal.net.servers.AbsServer;

public interface IService {

    boolean registerServerByType(ServerType type, AbsServer server);

    void onStop();

    void onStartAction(int actionId, Intent actionIntent, long delay) throws GGStartActionServiceException;

}
