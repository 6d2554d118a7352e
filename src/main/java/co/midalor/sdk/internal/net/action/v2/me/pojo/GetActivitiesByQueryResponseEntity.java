package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Response model class for getting activities data that will be retrieved from server.
 * 
 */
public class GetActivitiesByQueryResponseEntity extends BaseResponseEntity<ContainerForGetActivitiesByQueryResponseEntity> {

}
