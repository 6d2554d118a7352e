package co.midalor.sdk.internal.net.action.v2;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Action that uploads an image file together with its request entity; the server reads the file
 * at the image path when it builds the request.
 *
 * @param <E> the type of the request entity
 */
public abstract class AbsActionWithImage<E> extends AbsNetworkAction<E> {

    private String mImageUrl;

    protected AbsActionWithImage(String path, ActionMethod method, Class<?> returnClass, Class<?> errorClass,
            ContentType contentType) {
        super(path, method, returnClass, errorClass, contentType);
    }

    /**
     * Returns the path of the local image file.
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Sets the path of the local image file.
     */
    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        mImageUrl = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(mImageUrl);
    }
}
