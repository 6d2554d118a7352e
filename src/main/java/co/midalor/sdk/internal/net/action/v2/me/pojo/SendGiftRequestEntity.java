package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Wrapped under "gift", for example {"gift":{...}}. Null fields are dropped.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_OBJECT)
@JsonTypeName("gift")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SendGiftRequestEntity implements Serializable {


  /**
   * This value is the same as in SendGiftExternalRequestEntity. The two classes are distinct, so
   * they do not clash.
   */
  private static final long serialVersionUID = -8713115921664672482L;

  public String uuid;
  public String key;
  public List<String> users;

  /**
   * Creates a new {@link SendGiftRequestEntity}.
   * @param giftUuid {@link java.lang.String} containing the uuid of the gift.
   * @param giftTypeKey {@link java.lang.String} containing the key of the gift type.
   * @param users {@link java.util.List} containing a list with the users where the gifts are going to be sent.
   */
  public SendGiftRequestEntity(String giftUuid, String giftTypeKey, List<String> users) {
    this.uuid = giftUuid;
    this.key = giftTypeKey;
    this.users = users;
  }

}
