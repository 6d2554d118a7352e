/*
 * Extends Application with its own Resources reference, which is bound to the JSON key
 * "resources", and names the type "application" for Jackson type ids. The constructors only
 * forward their arguments to Application.
 */
package co.midalor.sdk.internal.net.proxy;

import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.dao.Resources;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("application")
public class ApplicationProxy extends Application {
	
	/**
	 * Read and written only through the two overridden accessors below, and it stays null until a
	 * caller or JSON supplies a value.
	 */
	private Resources resources;
	
	public ApplicationProxy(){
		super();
	}

	public ApplicationProxy(Long id) {
		super(id);
	}

	 
	public ApplicationProxy(Long id, String name, Date createdAt,
			String defaultLeaderboardKey, String description, String imageUrl,
			String facebookObjectId, String twitterHandle, Integer syncStatus,
			String uuid, Long resId) {
		super(id, name, createdAt, defaultLeaderboardKey, description, imageUrl,
				facebookObjectId, twitterHandle, syncStatus, uuid, resId);
		
	}
	
	@Override
	@JsonProperty("resources")
	public void setResources (Resources resources){
		 
		this.resources = resources;
		
	}
	 

	@Override
	@JsonProperty("resources")
	public Resources getResources (){
		 
		return resources;
		
	}
}
