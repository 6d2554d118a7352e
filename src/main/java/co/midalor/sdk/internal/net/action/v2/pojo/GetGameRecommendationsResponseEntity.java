/*
 * Holds recommended applications behind a wildcard list, so the setter can accept ApplicationProxy
 * elements while the getter casts the same list to List<Application>.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.net.proxy.ApplicationProxy;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class GetGameRecommendationsResponseEntity implements Externalizable
{
    private List<?> mApplications;
    
    @SuppressWarnings("unchecked")
	public List<Application> getApplications()
    {
        // Unchecked cast: no element is checked here, so a wrong element type fails only where it
        // is used as an Application.
        return (List<Application>) mApplications;
    }

	public void setApplications(List<ApplicationProxy> applications)
    {
        this.mApplications = applications;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        this.mApplications = (List<?>)in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(mApplications);
    }
}
