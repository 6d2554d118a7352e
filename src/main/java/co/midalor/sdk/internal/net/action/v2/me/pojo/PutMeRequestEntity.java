package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Wraps the profile fields in a nested user object, so the JSON body has them under one key.
 * Setters write straight into that object.
 */
public class PutMeRequestEntity implements Externalizable {


  private  PutMeUserJSON user = new PutMeUserJSON();


    /**
     * Provides an implementation of the {@link Externalizable#readExternal(ObjectInput)}.
     * @param in
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Must read exactly what writeExternal wrote: one object, the nested user.
        user = (PutMeUserJSON) in.readObject();
    }

    /**
     * Provides an implementation of the {@link Externalizable#writeExternal(ObjectOutput)}.
     * @param out
     * @throws IOException
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(user);
    }


    public PutMeUserJSON getUser() {
        return user;
    }

    /**
     * Define the birthdate of the user
     * @param birthdate {@link java.util.Date} with the birthdate.
     */
    public void setBirthdate(Date birthdate) {
        user.birthdate = birthdate;
    }

    /**
     * Sets the display name of the user.
     * @param displayName {@link java.lang.String} with the display name of the user.
     */
    public void setDisplayName(String displayName) {
        user.display_name = displayName;
    }


    /**
     * Sets the real name of the user.
     * @param realName {@link java.lang.String} with the real name of the user.
     */
    public void setRealName(String realName) {
        user.name = realName;
    }

    /**
     * Sets the username of the user.
     * @param userName {@link java.lang.String} with the username of the user.
     */
    public void setUsername(String userName) {
        user.username = userName;
    }

    /**
     * Sets the gender of the user.
     * @param gender {@link java.lang.String} containing the gender of the user.
     */
    public void setGender(String gender) {
        user.gender = gender;
    }

    /**
     * Sets the email of the user.
     * @param email {@link java.lang.String} containing the email of the user.
     */
    public void setEmail(String email) {
        user.email = email;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hash depends only on user. The nested class compares by field values, so two entities
        // with the same field values are equal.
        result = prime * result + ((user == null) ? 0 : user.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PutMeRequestEntity other = (PutMeRequestEntity) obj;
        if (user == null) {
            if (other.user != null)
                return false;
        } else if (!user.equals(other.user))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "PutMeRequestEntity [user=" + user + "]";
    }

    /**
     * Fields are public so Jackson serializes them by name. The snake_case names are the JSON keys
     * sent.
     */
    private static class PutMeUserJSON implements Serializable {

        private static final long serialVersionUID = 4662877846800871780L;
        public Date birthdate;
        public String display_name;
        public String name;
        public String username;
        public String gender;
        public String email;

        /**
         * Only birthdate gets the custom serializer, to send a day-only date and not Jackson's
         * default form.
         */
        @JsonSerialize(using = GGDateTimeSerializer.class)
        public Date getBirthdate() {
            return birthdate;
        }

        private Object[] fieldValues() {
            return new Object[] {birthdate, display_name, name, username, gender, email};
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(fieldValues());
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null || getClass() != obj.getClass())
                return false;
            return Arrays.equals(fieldValues(), ((PutMeUserJSON) obj).fieldValues());
        }

      private static final class GGDateTimeSerializer extends
            JsonSerializer<Date> {

          @Override
          public void serialize(Date date, JsonGenerator gen,
                SerializerProvider provider) throws IOException {
            if (date != null) {

            // A new formatter per call, because SimpleDateFormat is not thread-safe. The pattern
            // has only digits and dashes, so 5 March 1990 gives "1990-03-05" in any locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

              gen.writeString(dateFormat.format(date));
            } else {
              // A null date is written as the literal string "null", not a JSON null.
              gen.writeString("null");
            }
          }
        }

    }
}
