/*
 * Serializable holder for a list of gift requests; the list reference is stored and returned as
 * given, null included.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.GiftRequest;

import java.io.Serializable;
import java.util.List;

public class ContainerForGetGiftRequestResponseEntity implements Serializable {

    private List<GiftRequest> mRequests;

    public List<GiftRequest> getRequests() {
        return mRequests;
    }

    public void setRequests(List<GiftRequest> mRequests) {
        this.mRequests = mRequests;
    }
}
