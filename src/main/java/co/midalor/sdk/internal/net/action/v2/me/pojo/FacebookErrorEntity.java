package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

/**
 * This class is a POJO class used to create facebook error JSON entity. 
 */
public class FacebookErrorEntity extends ErrorEntity {

}
