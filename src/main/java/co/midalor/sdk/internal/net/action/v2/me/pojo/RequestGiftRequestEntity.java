package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Serializes wrapped under a "request" key, for example
 * {"request":{"uuid":..,"key":..,"users":[..]}}. Null fields are dropped.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_OBJECT)
@JsonTypeName("request")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RequestGiftRequestEntity implements Serializable {


  private static final long serialVersionUID = -8373215452253070346L;

  public String uuid;
  public String key;
  public List<String> users;

  /**
   * No-arg constructor, so a deserializer can create the object.
   */
  public RequestGiftRequestEntity() {

  }

  /**
   * Creates a new instance of the {@link RequestGiftRequestEntity}.
   * @param uuid {@link java.lang.String} containing the gift uuid.
   * @param giftTypeKey {@link java.lang.String} containing the key of the gift type.
   * @param users {@link java.util.List} containing the users.
   */
  public RequestGiftRequestEntity(String uuid, String giftTypeKey, List<String> users) {
    this.uuid = uuid;
    this.key = giftTypeKey;
    this.users = users;
  }


}
