/*
 * Maps each data model class to an abstract mix-in class whose Jackson annotations rename bean
 * properties to snake_case JSON keys and attach custom date and string converters. Through
 * BaseMixIn, the mix-ins also hide the id, server id and sync status accessors. One registry is
 * built when the class loads. configure copies every pair into both the serialization and the
 * deserialization config of a given ObjectMapper, and stops that mapper from failing on unknown
 * fields. Dates pass through android.text.format.Time in RFC 3339 form. Resource sample images are
 * flattened to a string on read and written back unquoted when that string holds one JSON value.
 */
package co.midalor.sdk.internal.net.servers.rave;

import android.text.format.Time;
import android.util.Pair;

import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.dao.Activity;
import co.midalor.sdk.internal.dao.Device;
import co.midalor.sdk.internal.dao.Gift;
import co.midalor.sdk.internal.dao.GiftRequest;
import co.midalor.sdk.internal.dao.GiftType;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.Resources;
import co.midalor.sdk.internal.dao.Score;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.dao.UserApplication;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ContainerForGetActivitiesByQueryResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookEntity;
import co.midalor.sdk.internal.net.proxy.ApplicationProxy;
import co.midalor.util.logger.RaveLog;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.json.JSONArray;

/**
 * A central location to store all of the Jackson Mix-in classes to their
 * respective data POJO counterparts.  The Mix-ins help to manage the mapping of Java data type to
 * JSON.
 */
public class RaveJsonMixInRegistry {
	
	/**
	 * Log tag used only by the resources accessors in ApplicationMixIn.
	 */
	private static final String TAG = "JsonMixInRegistry";
	/** Singleton instance. */
	private static RaveJsonMixInRegistry instance = new RaveJsonMixInRegistry();
	
	/** This is a set of Jackson Mix-in classes to their respective data models. */
	private Set<Pair<Class<?>, Class<? extends BaseMixIn>>> mRegistry;
	
	
	/**
	 * Private, so the static instance created at class load is the only one; initRegistry fills
	 * the set once, here.
	 */
	private RaveJsonMixInRegistry() {
		// A set of Pairs, so adding the same model and mix-in twice keeps one entry; the order in
		// which configure visits them is unspecified.
		mRegistry = new HashSet<Pair<Class<?>, Class<? extends BaseMixIn>>>();
		initRegistry();
	}
	
	/**
	 * Returns the instance created during class initialization; there is no lazy setup.
	 */
	public static RaveJsonMixInRegistry instance() {
		return instance;
	}
	
	/**
	 * This allows you to register all of the Mix-in classes with the given
	 * Object Mapper instance.
	 */
	public void configure(ObjectMapper mapper) {
		// Adding each mix-in to both configs makes the same renames and converters apply when
		// reading JSON and when writing it.
		for (Pair<Class<?>, Class<? extends BaseMixIn>> pair : mRegistry) {
			mapper.getSerializationConfig().addMixInAnnotations(pair.first, pair.second);
			mapper.getDeserializationConfig().addMixInAnnotations(pair.first, pair.second);
		}
		// Unknown JSON fields are then skipped for every type this mapper reads, not only for
		// types whose mix-in carries ignoreUnknown.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
	
	/**
	 * Initializes the base registry.
	 */
	private void initRegistry() {

		// Each model is paired with exactly one mix-in. A class not listed here gets none of these
		// renames or converters.
		mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(User.class, UserMixIn.class));
		
		//add key registry for gift 
		mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(Gift.class, GiftMixIn.class));
		mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(GiftRequest.class, GiftRequestMixIn.class));
		
		mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(Device.class, DeviceMixIn.class));
		mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(Achievement.class, AchievementMixIn.class));
		mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(Leaderboard.class, LeaderboardMixIn.class));
		mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(Score.class, ScoreMixIn.class));
		mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(FacebookEntity.class, FacebookEntityMixIn.class));	
		//for Application 
		mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(ApplicationProxy.class, ApplicationMixIn.class));	
		// Resources objects nested under an application's "resources" key get their own key
		// mappings from this pair.
		mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(Resources.class, ResourcesMixIn.class));
		mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(GiftType.class, GiftTypeMixIn.class));
		//for feed/activities
		mRegistry.add(new Pair<Class<?>, Class<? extends BaseMixIn>>(ContainerForGetActivitiesByQueryResponseEntity.class, ContainerForGetActivitiesByQueryResponseEntityMixIn.class));	

	}
	
	/**
	 * Base interface for unknown props/methods.  Good idea to define this
	 * on the base mix-in class.
	 */
	 @JsonIgnoreProperties(ignoreUnknown=true)
 	private interface BaseMixIn {
	    /** ID field. */
		@JsonIgnore 
	    Long getId();
	    
	    /** Server Id field. */
		@JsonIgnore
	    Long getServerId();
	    
	    /** Sync Status field. */
		@JsonIgnore
	    Integer getSyncStatus();
	    
	    /** ServerId setter.  This is here because we also need this to be an ignored property. */
		@JsonIgnore
	    void setServerId(Long serverId);
	}
	 
	/**
	 * Writes the string as raw JSON when it already holds a serialized value, otherwise as a
	 * quoted string.
	 */
	private static final class JSONArraySerializer extends JsonSerializer<String> {

		/**
		 * A value that is already valid JSON, such as the array string built by
		 * DataToStringDeserializer, is written unquoted; plain text is written as a string.
		 */
		@Override
		public void serialize(String aValue, JsonGenerator aGenerator,
				SerializerProvider aProvider) throws IOException {
			// Example: the stored string ["a","b"] parses as one array and is written as a real
			// JSON array, while the text hello fails to parse and is written quoted. Text such as
			// 42 or true also counts as one value, so it is written unquoted as a number or a
			// boolean.
			if (isSingleJsonValue(aValue)) {
				aGenerator.writeRawValue(aValue);
			} else {
				aGenerator.writeString(aValue);
			}
		}

		/**
		 * Reads the first token, uses skipChildren to jump past any nested array or object, and
		 * then requires the end of input. An empty string, two values such as 1 2, or a parse
		 * error all give false.
		 */
		private static boolean isSingleJsonValue(String aValue) {
			try {
				JsonParser parser = new JsonFactory().createJsonParser(aValue);
				if (parser.nextToken() == null) {
					parser.close();
					return false;
				}
				parser.skipChildren();
				boolean single = parser.nextToken() == null;
				parser.close();
				return single;
			} catch (IOException e) {
				return false;
			}
		}
		
		
		
	}
	
	 /**
	  * This class is to deserialize either strings or primitives into
	  * the string. It's a tiny bit more forgiving on what it takes versus
	  * the otherwise non-forgiving string deserializer.  This converts
	  * everything to a stringified version.
	  */
	 private static final class DataToStringDeserializer extends JsonDeserializer<String> {

		/**
		 * Worked cases: 7 gives "7", 1.5 gives "1.5", true gives "true", and JSON null gives a
		 * Java null. The array [1,2] gives ["1","2"], because each element is stored by its token
		 * text.
		 */
		@Override
		public String deserialize(JsonParser aJsonParser,
				DeserializationContext aDeserializationContext) throws IOException {
			String result;
			JsonToken curr = aJsonParser.getCurrentToken();
			switch (curr) {
			case VALUE_STRING:
				result = aJsonParser.getText();
				break;
			case VALUE_NULL:
				result = null;
				break;
			case VALUE_NUMBER_INT:
				result = Long.toString(aJsonParser.getLongValue());
				break;
			case VALUE_NUMBER_FLOAT:
				result = Double.toString(aJsonParser.getDoubleValue());
				break;
			case START_ARRAY:
				JSONArray arr = new JSONArray();
				// Walks the elements up to END_ARRAY, leaving the parser on the array's last
				// token, which is where Jackson expects it after a value is read.
				while ((curr = aJsonParser.nextToken()) != JsonToken.END_ARRAY) {
					arr.put(aJsonParser.getText());
				}
				result = arr.toString();
				break;
			case VALUE_TRUE:
				result = Boolean.toString(aJsonParser.getBooleanValue());
				break;
			case VALUE_FALSE:
				result = Boolean.toString(aJsonParser.getBooleanValue());
				break;
			default:
				// An object or any other token is consumed whole by skipChildren so the fields
				// that follow still parse; this field then becomes an empty string.
				aJsonParser.skipChildren();
				result = "";
				break;
			}
			return result;
		}
		 
 	}
	 

	/**
	 * Parses RFC 3339 text, either a date alone or a date with a time, into a Date. The sentinel
	 * date string checked below is read as no date and gives null.
	 */
	private static final class GGDateTimeDeserialization extends JsonDeserializer<Date> {
		 
		/**
		 * One mutable Time per deserializer instance, overwritten on each call rather than
		 * allocated for every value.
		 */
		private Time mTime = new Time();
 		@Override
		public Date deserialize(JsonParser jp, DeserializationContext arg1) throws IOException {
			String str = jp.getText();
			Date date = null;
			// "1900-01-01" is treated as no date
			if (str == null || ! str.equals("1900-01-01")) {
				mTime.parse3339(jp.getText());
				// toMillis(false) makes Time apply its own daylight-saving flag instead of
				// ignoring it when it computes epoch milliseconds.
				date = new Date (mTime.toMillis(false));
			}

			return date;
		}
 	}
	 
	  
	 /**
	  * Writes a Date as a date-only RFC 3339 string in the Time object's default time zone;
	  * UserMixIn uses it for birthdate.
	  */
	 private static final class GGDateSerializer extends org.codehaus.jackson.map.JsonSerializer<Date> {
		 
		 private Time mTime = new Time();
		 
		@Override
		public void serialize(Date aValue, JsonGenerator aGenerator, SerializerProvider arg2) throws IOException {
			// set converts the instant into calendar fields in that zone, so the written day is
			// the local day, which can differ from the UTC day near midnight.
			mTime.set(aValue.getTime());
			aGenerator.writeString(mTime.format3339(true));
		}
		
	}
		 
	 /**
	  * Same conversion as GGDateSerializer, but format3339(false) writes the full date, the time
	  * and the UTC offset. The mix-ins attach it to created, updated, sent, received and
	  * current-time timestamps.
	  */
	 private static final class GGDateTimeSerializer extends org.codehaus.jackson.map.JsonSerializer<Date> {
		 
		 private Time mTime = new Time();
		 
		@Override
		public void serialize(Date aValue, JsonGenerator arg1, SerializerProvider arg2) throws IOException {
			mTime.set(aValue.getTime());
			arg1.writeString(mTime.format3339(false));
		}
		
	}
		
	/**
	 * Registers the simple User Mix-in.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private static abstract class UserMixIn extends User implements BaseMixIn {
		
		
		/**
		 * Each key is given on both the getter and the setter, so reading and writing use the same
		 * snake_case name.
		 */
		@Override
		@JsonProperty("display_name")
		public abstract String getDisplayName();

		@Override
		@JsonProperty("username_state")
		public abstract String getUsernameState();

		@Override
		@JsonProperty("profile_image_url")
		public abstract String getPImageUrl();

		@Override
		@JsonProperty("profile_image_source")
		public abstract String getPImageSource();

		 
		/**
		 * created_at and updated_at carry the full date-time serializer and the date-time
		 * deserializer, split across the setter and getter of each pair.
		 */
		@Override
		@JsonProperty("created_at")
		@JsonSerialize(using=GGDateTimeSerializer.class)
		public abstract void setCreateAt(Date createAt);
		
		@Override
		@JsonProperty("created_at")
		@JsonDeserialize(using=GGDateTimeDeserialization.class)
		public abstract Date getCreateAt(); 
 	
		@Override
		@JsonProperty("updated_at")
		@JsonSerialize(using=GGDateTimeSerializer.class)
		public abstract void setUpdateAt(Date updateAt);
		
		@Override
		@JsonProperty("updated_at")
		@JsonDeserialize(using=GGDateTimeDeserialization.class)
		public abstract Date getUpdateAt();
 	
		/**
		 * birthdate gets no rename here and is written as a date only; the deserializer also
		 * accepts that date-only text.
		 */
		@Override
		@JsonSerialize(using=GGDateSerializer.class)
		public abstract Date getBirthdate();

		@Override
 		@JsonDeserialize(using=GGDateTimeDeserialization.class)
		public abstract void setBirthdate(Date birthdate);

		
		@Override
		@JsonProperty("fb_uid")
		public abstract String getFbUid();
		
		@Override
		@JsonProperty("tw_uid")
		public abstract String getTwUid();

		@Override
		@JsonProperty("gplus_uid")
		public abstract String getGplusUid();

		@Override
		@JsonProperty("third_party_id")
		public abstract String getThirdPartyId();

		/**
		 * Boolean wrappers, so a JSON null maps to null rather than false.
		 */
		@Override
		@JsonProperty("is_confirmed")
		public abstract Boolean getIsConfirmed();

		@Override
		@JsonProperty("has_password")
		public abstract Boolean getIsHasPassword();

		@Override
		@JsonProperty("source_game_id")
		public abstract String getSourceGameId();

		@Override
		@JsonProperty("source_publisher_id")
		public abstract String getSourcePublisherId();

		/**
		 * The achievement, activity and user-application lists are ignored, so these relations are
		 * left out of JSON.
		 */
		@Override
		@JsonIgnore
		public abstract List<Achievement> getAchievementList();
		
		@Override
		@JsonIgnore
		public abstract List<Activity> getActivityList();
	
		@Override
		@JsonIgnore
		public abstract List<UserApplication> getUserApplications();

		@Override
		@JsonProperty("display_name")
		public abstract void setDisplayName(String name);

		@Override
		@JsonProperty("username_state")
		public abstract void setUsernameState(String state);

		@Override
		@JsonProperty("profile_image_url")
		public abstract void setPImageUrl(String imageUrl);

		@Override
		@JsonProperty("profile_image_source")
		public abstract void setPImageSource(String source);

		@Override
		@JsonProperty("fb_uid")
		public abstract void setFbUid(String fbUid);
		
		@Override
		@JsonProperty("tw_uid")
		public abstract void setTwUid(String twUid);

		@Override
		@JsonProperty("gplus_uid")
		public abstract void setGplusUid(String gPlusUid);

		@Override
		@JsonProperty("third_party_id")
		public abstract void setThirdPartyId(String thirdPartyId);

		@Override
		@JsonProperty("is_confirmed")
		public abstract void setIsConfirmed(Boolean isConfirmed);
		
		@Override
		@JsonProperty("source_game_id")
		public abstract void setSourceGameId(String sourceGameId);

		@Override
		@JsonProperty("source_publisher_id")
		public abstract void setSourcePublisherId(String sourcePublisherId);

		
	}
	 
	
	/**
	 * Registers the simple Gift Mix-in.
	 */
	private static abstract class GiftMixIn extends Gift implements BaseMixIn {
		
		/**
		 * Both timestamps use the date-time converters, and the JSON key gift_key binds to the
		 * typeKey accessors.
		 */
		@Override
		@JsonProperty("created_at")
		@JsonDeserialize(using=GGDateTimeDeserialization.class)
		public abstract Date getCreateAt(); 
		
		@Override
		@JsonProperty("time_sent")
		@JsonDeserialize(using=GGDateTimeDeserialization.class)
		public abstract Date getTimeSent();

		@Override
		@JsonProperty("gift_key")
		public abstract String getTypeKey();

		
		@Override
		@JsonProperty("created_at")
		@JsonSerialize(using=GGDateTimeSerializer.class)
		public abstract void setCreateAt(Date createAt);
		
		@Override
		@JsonProperty("time_sent")
 		@JsonSerialize(using=GGDateTimeSerializer.class)
		public abstract void setTimeSent(Date timeSent);
		
		@Override
		@JsonProperty("gift_key")
		public abstract void setTypeKey(String giftKey);

		
	}
	
	/**
	 * Registers the simple Gift Request Mix-in.
	 */
	private static abstract class GiftRequestMixIn extends GiftRequest implements BaseMixIn {
		
		/**
		 * Same mappings as GiftMixIn, applied to GiftRequest.
		 */
		@Override
		@JsonProperty("created_at")
		@JsonDeserialize(using=GGDateTimeDeserialization.class)
		public abstract Date getCreateAt(); 
		
		@Override
		@JsonProperty("time_sent")
		@JsonDeserialize(using=GGDateTimeDeserialization.class)
		public abstract Date getTimeSent();

		@Override
		@JsonProperty("gift_key")
		public abstract String getTypeKey();

		
		@Override
		@JsonProperty("created_at")
		@JsonSerialize(using=GGDateTimeSerializer.class)
		public abstract void setCreateAt(Date createAt);
		
		@Override
		@JsonProperty("time_sent")
 		@JsonSerialize(using=GGDateTimeSerializer.class)
		public abstract void setTimeSent(Date timeSent);
		
		@Override
		@JsonProperty("gift_key")
		public abstract void setTypeKey(String giftKey);

		
	}
	
	/**
	 * Registers the simple Device Mix-in.
	 */
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private static abstract class DeviceMixIn extends Device implements BaseMixIn {
		
 
		/**
		 * The SRP salt and verifier travel under srp_ prefixed keys. NON_NULL on the class leaves
		 * either one out of the output when it is null.
		 */
		@Override
		@JsonProperty("srp_salt")
		public abstract String getSalt();

		@Override
		@JsonProperty("srp_verifier")
		public abstract String getVerifier();

		
		@Override
		@JsonProperty("srp_salt")
		public abstract void setSalt(String salt);
		
		@Override
		@JsonProperty("srp_verifier")
		public abstract void setVerifier(String verifier);

		
	}
	
	/**
	 * Registers the simple Achievement Mix-in.
	 */
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private static abstract class AchievementMixIn extends Achievement implements BaseMixIn {

		/**
		 * image_url binds both accessors of imageUrl.
		 */
		@Override
		@JsonProperty("image_url")
		public abstract String getImageUrl();

		
		@Override
		@JsonProperty("image_url")
		public abstract void setImageUrl(String imageUrl);

		
	}

	/**
	 * Registers the simple Leaderboard Mix-in.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private static abstract class LeaderboardMixIn extends Leaderboard implements BaseMixIn {
		
		/**
		 * Only setters are named here, which binds the server's is_asc, high_score,
		 * global_position and contacts_position keys to them.
		 */
		@Override
 		@JsonProperty("is_asc")
		public abstract void setIsAsc(Boolean isAsc); 
		
		@Override
		@JsonProperty("high_score")
		public abstract void setHighScore(Integer highScore); 
		
		@Override
		@JsonProperty("global_position")
		public abstract void setGlobalPosition(Integer globalPosition); 
		
		@Override
		@JsonProperty("contacts_position")
		public abstract void setContactsPosition(Integer contactsPosition); 
		
 	}
	
	/**
	 * Registers the simple Score Mix-in.
	 */
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private static abstract class ScoreMixIn extends Score implements BaseMixIn {

		/**
		 * A nested "user" object is bound through setUser, and UserMixIn's mappings then apply to
		 * that nested User.
		 */
		@Override
		@JsonProperty("user")
		public abstract void setUser(User user);

		
 	}
	

	/**
	 * Registers the simple Facebook Entity Mix-in.
	 */
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private static abstract class FacebookEntityMixIn extends FacebookEntity implements BaseMixIn {


		/**
		 * received_at and refreshed_at use the date-time converters, and a value equal to the
		 * sentinel date reads as null.
		 */
		@Override
		@JsonProperty("received_at")
		@JsonDeserialize(using=GGDateTimeDeserialization.class)
		public abstract Date getReceivedAt();

		@Override
		@JsonProperty("refreshed_at")
		@JsonDeserialize(using=GGDateTimeDeserialization.class)
		public abstract Date getRefreshedAt();

		
		@Override
		@JsonProperty("received_at")
		@JsonSerialize(using=GGDateTimeSerializer.class)
		public abstract void setReceivedAt(Date receivedAt);
		
		@Override
		@JsonProperty("refreshed_at")
		@JsonSerialize(using=GGDateTimeSerializer.class)
		public abstract void setRefreshedAt(Date refreshedAt);
		

		
	}
	

	/**
	 * Registers the simple Application Mix-in.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private static abstract class ApplicationMixIn extends ApplicationProxy implements BaseMixIn {

		/**
		 * The facebook_object_id, image_url and twitter_secret keys bind to the matching
		 * accessors; twitter_secret binds to the twitterHandle property.
		 */
		@Override
		@JsonProperty("facebook_object_id")
		public abstract void setFacebookObjectId(String facebookObjectId);

		@Override
		@JsonProperty("twitter_secret")
		public abstract void setTwitterHandle(String twitterHandle);
		
		@Override
		@JsonProperty("image_url")
		public abstract void setImageUrl(String imageUrl);

		@Override
		@JsonProperty("image_url")
		public abstract String getImageUrl();

		@Override
		@JsonProperty("facebook_object_id")
		public abstract String getFacebookObjectId();

		@Override
		@JsonProperty("twitter_secret")
		public abstract String getTwitterHandle();
		
		/**
		 * The resources key is bound again here with a log line, and the value is stored in
		 * ApplicationProxy's own field.
		 */
		@Override
		@JsonProperty("resources")
		public void setResources(Resources res){
			RaveLog.i(TAG,"setResources:"+res);
            super.setResources(res);
		}

		@Override
		@JsonProperty("resources")
		public Resources getResources(){
			RaveLog.i(TAG,"getResources");
			return super.getResources();
		}
		
		
	}

 	/**
	 * Registers the simple Resources Mix-in.
	 */
 	@JsonIgnoreProperties(ignoreUnknown=true)
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private static abstract class ResourcesMixIn extends Resources implements BaseMixIn {

		
		/**
		 * On read, sample_images may be an array, a string or a number; DataToStringDeserializer
		 * flattens any of them into one String.
		 */
		@Override
		@JsonDeserialize(using = DataToStringDeserializer.class)
        @JsonProperty("sample_images")
		public abstract void setSmapleImageUrls(String sampleImageUrls); 
		
		/**
		 * On write, a stored array string such as ["a","b"] is emitted as a real JSON array, so an
		 * array that was read in goes back out as an array.
		 */
		@Override
        @JsonSerialize(using = JSONArraySerializer.class)
		@JsonProperty("sample_images")
		public abstract String getSmapleImageUrls(); 
		
		/**
		 * promo_image binds both accessors of promoImageUrl.
		 */
		@Override
 		@JsonProperty("promo_image")
		public abstract void setPromoImageUrl(String promoImageUrls); 
		
		@Override
 		@JsonProperty("promo_image")
		public abstract String getPromoImageUrl(); 
 
	}	

	/**
	 * Registers the simple gift type Mix-in.
	 */
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	private static abstract class GiftTypeMixIn extends GiftType implements BaseMixIn {
		/**
		 * created_at uses the date-time converters. can_gift and can_request map the Boolean
		 * flags, and NON_NULL drops them from the output when they are null.
		 */
		@Override
		@JsonProperty("created_at")
		@JsonDeserialize(using = GGDateTimeDeserialization.class)
		public abstract Date getCreateAt(); 
		@Override
		@JsonProperty("created_at")
		@JsonSerialize(using = GGDateTimeSerializer.class)
		public abstract void setCreateAt(Date createAt);
		
		@Override
		@JsonProperty("can_gift")
		public abstract Boolean getCanGift();
		@Override
		@JsonProperty("can_gift") 
		public abstract void setCanGift(Boolean canGift);
		
		@Override
		@JsonProperty("can_request")
		public abstract Boolean getCanRequest(); 
		
		@Override
		@JsonProperty("can_request")
		public abstract void setCanRequest(Boolean canRequest); 
		
		 
	}
	
	/**
	 * Registers the simple Feed Activity Mix-in.
	 */
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private static abstract class ContainerForGetActivitiesByQueryResponseEntityMixIn extends ContainerForGetActivitiesByQueryResponseEntity implements BaseMixIn {

		/**
		 * current_time is read and written with the date-time converters, and the sentinel date
		 * reads as null.
		 */
		@Override
		@JsonProperty("current_time")
		@JsonDeserialize(using=GGDateTimeDeserialization.class)
		public abstract Date getCurrentTime();

		
		@Override
		@JsonProperty("current_time")
		@JsonSerialize(using=GGDateTimeSerializer.class)
		public abstract void setCurrentTime(Date currentTime);
		

		
	}
}
