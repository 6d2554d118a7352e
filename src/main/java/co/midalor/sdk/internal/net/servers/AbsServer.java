/*
 * Base for server adapters that build an HTTP request from a Bundle and write the HTTP response
 * back into that same Bundle. The constructor creates one ObjectMapper and lets the subclass
 * register its mix-ins on it. setupInitData must then take the IAction out of the Bundle before
 * parseResponse runs, because parseResponse reads the action's return and error classes. Results
 * go under the "RESULT_STATUS_PARAM" and "RESULT_PARAM" keys.
 */
package co.midalor.sdk.internal.net.servers;

import android.os.Bundle;

import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.util.GGTextUtils;
import co.midalor.util.logger.RaveLog;

import java.io.Serializable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.codehaus.jackson.map.ObjectMapper;

public abstract class AbsServer {
	private static final String TAG = AbsServer.class.getSimpleName();
	
	protected IAction<?> pAction;
	protected Object pRequestEntity;	
	protected ObjectMapper pObjMapper;

	public AbsServer() {
		pObjMapper = new ObjectMapper();
		// This runs inside the superclass constructor, so the subclass's field initializers have
		// not run yet when its hook executes.
		initJsonMixInRegistry();
	}

	protected abstract void initJsonMixInRegistry();

	protected void setupInitData(Bundle data) {
		pAction = (IAction<?>) data.getSerializable("ACTION_PARAM");
		RaveLog.d(TAG, "pAction:" + pAction);
		pRequestEntity = pAction.getRequestEntity();
		RaveLog.d(TAG, "pRequestEntity:" + pRequestEntity);
	}

	/**
	 * Return a request base
	 */
	public abstract HttpRequestBase getRequestMethod(Bundle data);
	
	/**
	 * Parse the HttpResponse object into value object
	 */
	public Bundle parseResponse(Bundle data, HttpResponse httpResponse) {
		try {
			Object response = null;
			// Only a 200 status is decoded into the action's return class. Any other status goes
			// straight to the default error entity.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				response = pObjMapper.readValue(httpResponse.getEntity().getContent(), pAction.getReturnClass());
			} else {
				RaveLog.w(TAG, "Non-OK status - " + httpResponse.getStatusLine().getStatusCode());
				prepareDefaultErrorEntity(data, httpResponse);
			}
			// For non-200 statuses, response is still null, so this branch is skipped and the
			// default error entity stays in the Bundle.
			if (response instanceof BaseResponseEntity) {
				if (((BaseResponseEntity) response).getData() == null) {
					try {
						Object responseError = pObjMapper.readValue(httpResponse.getEntity().getContent(), pAction.getErrorClass());
						if (responseError != null) {
							GGTextUtils.print(TAG, "error response object", responseError.toString());
						}
						data.putInt("RESULT_STATUS_PARAM", httpResponse.getStatusLine().getStatusCode());
						data.putSerializable("RESULT_PARAM", (Serializable)responseError);
					} catch (Exception e) {
						RaveLog.e(TAG, null,e);
						prepareDefaultErrorEntity(data, httpResponse);
					}
				} else {
					// response with data
					GGTextUtils.print(TAG, "response object", response.toString());
					data.putSerializable("RESULT_PARAM", (Serializable)response);
					data.putInt("RESULT_STATUS_PARAM", httpResponse.getStatusLine().getStatusCode());
					
					RaveLog.d(TAG,"ok");
				}
			}
		} catch (Exception e) {
			// Any failure lands here, including a null httpResponse, which throws at
			// getStatusLine. prepareDefaultErrorEntity then writes code 420 when httpResponse is
			// null, or the HTTP status and reason phrase otherwise.
			RaveLog.e(TAG,"failure parsing HTTP response", e);
			prepareDefaultErrorEntity(data, httpResponse);
		}
		return data;
	}
	

	/**
	 * Prepare the default error entity when all else fails
	 */
	private void prepareDefaultErrorEntity(Bundle data, HttpResponse httpResponse) {
		ErrorEntity errorEntity = new ErrorEntity();
		if (httpResponse != null) {
			errorEntity.getError().setCode(httpResponse.getStatusLine().getStatusCode());
			errorEntity.getError().setMessage(httpResponse.getStatusLine().getReasonPhrase());
		} else {
			errorEntity.getError().setCode(420);
			errorEntity.getError().setMessage("Unexpected error");
		}
		data.putInt("RESULT_STATUS_PARAM", errorEntity.getError().getCode());
		data.putSerializable("RESULT_PARAM", errorEntity);
	}
	
	
}
