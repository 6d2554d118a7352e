/*
 * Starts user lookups through UserApiController and handles their replies. Each request method
 * fetches the registered controller from the mediator and starts the call. The replies arrive at
 * MyResponseProcessor, which partially saves any returned users into the Me manager's cache. It
 * then publishes the data under the fixed operation id, or publishes the error's code and message.
 * getApiController and getResponseProcessor give the base manager the controller class and a new
 * processor on each call.
 */
package co.midalor.sdk.internal;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.enums.SearchBy;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.action.v2.users.IUserApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.users.UserApiController;
import co.midalor.sdk.internal.net.action.v2.users.pojo.CheckUserResponseEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.GetUserByUuidResponseEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.GetUsersByFieldResponseEntity;
import co.midalor.util.logger.RaveLog;

import java.util.List;

public class RaveUserManager extends RaveBaseManager<IUserApiResponseProcessor, UserApiController> {

	private static final String TAG = RaveUserManager.class.getSimpleName();
	/**
	 * Every result is published under this one id, so concurrent lookups cannot be told apart by
	 * id.
	 */
	private static final int DEF_OP_ID = -1;
	
	public RaveUserManager(RaveSessionMediator mediator) {
		super(mediator);
	}
	
	/**
	 * When the mediator has no managers controller, the lookup yields null and this call throws
	 * NullPointerException. The same holds for the other two request methods.
	 */
	public void getUsersByField(SearchBy searchBy, String value) {
		UserApiController controller = mMediator.getApiController(UserApiController.class);
		controller.getUsersByField(searchBy, value);
	}
	
	public void getUsersByUuid(String uuid) {
		UserApiController controller = mMediator.getApiController(UserApiController.class);
		controller.getUsersByUuid(uuid);
	}
	
	public void checkUser(String email) {
		UserApiController controller = mMediator.getApiController(UserApiController.class);
		controller.checkUser(email);
	}

	// ===============================================================================================================
	//
	// RaveBaseManager
	//
	// ===============================================================================================================

	@Override
	public Class<UserApiController> getApiController() {
		return UserApiController.class;
	}

	@Override
	public IUserApiResponseProcessor getResponseProcessor() {
		return new MyResponseProcessor();
	}

	public class MyResponseProcessor implements IUserApiResponseProcessor {

		@Override
		public void Error(ErrorEntity error) {
			RaveLog.i(TAG, "error:" + error);
			publishError(error.getError().getCode(), error.getError().getMessage());
		}

		@Override
		public void GetUsersByUuid(GetUserByUuidResponseEntity result) {
			RaveLog.i(TAG, "GetUsersByUUid:" + result);
			// caching logic - save per response
			User user = result.getData().getUser();
			MidaLor.getManager().getMeManager().getCache().saveUserPartial(user);
			publishOperationResult(DEF_OP_ID, result.getData());
		}

		@Override
		public void GetUsersByField(GetUsersByFieldResponseEntity result) {
			RaveLog.i(TAG, "GetUsersByField:" + result);

			// caching logic - save per response
			List<User> users = result.getData().getUsers();
			// An empty list caches nothing but still publishes the data.
			for (User user : users) {
				MidaLor.getManager().getMeManager().getCache().saveUserPartial(user);
			}
			publishOperationResult(DEF_OP_ID, result.getData());
		}

		@Override
		public void CheckUser(CheckUserResponseEntity result) {
			RaveLog.i(TAG, "CheckUser:" + result);
			// Publishes only the users list, not the whole data object, and caches nothing.
			publishOperationResult(DEF_OP_ID, result.getData().getUsers());
		}

	}

}
