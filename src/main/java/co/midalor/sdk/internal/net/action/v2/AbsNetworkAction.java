package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base of the REST actions: the path, the HTTP method, the classes the response is parsed into,
 * the request entity and the query parameters.
 *
 * @param <E> the type of the request entity
 */
public abstract class AbsNetworkAction<E> implements IAction<E>, Externalizable {

    public enum ActionMethod {
        GET, POST, PUT, DELETE
    }

    public enum ContentType {
        JSON("application/json"), IMAGE("multipart/form-data");

        private final String mContentType;

        ContentType(String contentType) {
            mContentType = contentType;
        }

        /**
         * Returns the value of the Content-type header.
         */
        public String getContentType() {
            return mContentType;
        }
    }

    private static final String QUERY_CHARSET = "UTF-8";

    /**
     * Query parameters, sent in the URL; null when there are none.
     */
    protected Map<String, String> pQueryMap;

    private String mPath;
    private ActionMethod mMethod;
    private Class<?> mReturnClass;
    private Class<?> mErrorClass;
    private ContentType mContentType;
    private E mRequestEntity;
    private int mCallbackHash;

    /**
     * A failed response is parsed as {@link ErrorEntity}, and the body is sent as JSON.
     */
    protected AbsNetworkAction(String path, ActionMethod method, Class<?> returnClass) {
        this(path, method, returnClass, ErrorEntity.class);
    }

    /**
     * The body is sent as JSON.
     */
    protected AbsNetworkAction(String path, ActionMethod method, Class<?> returnClass, Class<?> errorClass) {
        this(path, method, returnClass, errorClass, ContentType.JSON);
    }

    protected AbsNetworkAction(String path, ActionMethod method, Class<?> returnClass, Class<?> errorClass,
            ContentType contentType) {
        mPath = path;
        mMethod = method;
        mReturnClass = returnClass;
        mErrorClass = errorClass;
        mContentType = contentType;
    }

    /**
     * Takes the entity the builder has made as the request entity.
     */
    public void initEntity(IAction.RequestEntityBuilder<E> builder) {
        mRequestEntity = builder.pEntity;
    }

    /**
     * Sets the query parameters; a null value is sent as the bare name.
     */
    public void prepareAction(Map<String, String> queryMap) {
        pQueryMap = queryMap;
    }

    public Map<String, String> getQueryMap() {
        return pQueryMap;
    }

    @Override
    public E getRequestEntity() {
        return mRequestEntity;
    }

    @Override
    public Class<?> getReturnClass() {
        return mReturnClass;
    }

    @Override
    public Class<?> getErrorClass() {
        return mErrorClass;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public String getQueryParams() {
        if (pQueryMap == null || pQueryMap.isEmpty()) {
            return null;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>(pQueryMap.size());
        for (Map.Entry<String, String> entry : pQueryMap.entrySet()) {
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return URLEncodedUtils.format(params, QUERY_CHARSET);
    }

    @Override
    public ActionMethod getMethod() {
        return mMethod;
    }

    @Override
    public ContentType getContentType() {
        return mContentType;
    }

    @Override
    public void setCallbackHash(int callbackHash) {
        mCallbackHash = callbackHash;
    }

    @Override
    public int getCallbackHash() {
        return mCallbackHash;
    }

    /**
     * Reads the fields in the order writeExternal writes them; subclasses read their own fields
     * after calling this.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        mPath = (String) in.readObject();
        mMethod = (ActionMethod) in.readObject();
        mReturnClass = (Class<?>) in.readObject();
        mErrorClass = (Class<?>) in.readObject();
        mContentType = (ContentType) in.readObject();
        mRequestEntity = (E) in.readObject();
        pQueryMap = (Map<String, String>) in.readObject();
        mCallbackHash = in.readInt();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(mPath);
        out.writeObject(mMethod);
        out.writeObject(mReturnClass);
        out.writeObject(mErrorClass);
        out.writeObject(mContentType);
        out.writeObject(mRequestEntity);
        out.writeObject(pQueryMap);
        out.writeInt(mCallbackHash);
    }
}
