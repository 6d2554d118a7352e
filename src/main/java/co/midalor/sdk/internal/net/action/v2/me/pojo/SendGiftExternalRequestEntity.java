package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Wrapped under "external_gift". A null key is dropped.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_OBJECT)
@JsonTypeName("external_gift")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SendGiftExternalRequestEntity implements Serializable {


  private static final long serialVersionUID = -8713115921664672482L;

  public String key;
  
  /**
   * NON_EMPTY drops both null and empty lists, so a network with no recipients sends no key at
   * all.
   */
  @JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
  public List<String> facebook_uids;

  @JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
  public List<String> gplus_uids;

 /**
   * Creates a new instance of the {@link SendGiftExternalRequestEntity}.
   * @param giftTypeKey {@link java.lang.String} containing the key of the gift type.
   * @param facebookUids {@link java.util.List} containing a list of the facebook users where the gifts are going to be sent.
   * @param gplusUids {@link java.util.List} containing a list of the gplus users where the gifts are going to be sent.
   */
  public SendGiftExternalRequestEntity(String giftTypeKey, List<String> facebookUids, List<String> gplusUids) {
    this.key = giftTypeKey;
    this.facebook_uids = facebookUids;
    this.gplus_uids = gplusUids;
  }

}
