/*
 * Defines the POST action that sends an activity brag, with a message type and a recipient list,
 * to the activities/brag resource, expecting only a BaseResponseEntity back.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostActivityBragEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

public class PostActivityBrags extends AbsNetworkAction<PostActivityBragEntity> {
    private final static String PATH = "activities/brag";

    public PostActivityBrags() {
        this(PATH);
    }

    /**
     * Lets the resource path be overridden; the no-argument constructor uses activities/brag.
     */
    public PostActivityBrags(String resourcePath) {
        super(resourcePath, ActionMethod.POST, BaseResponseEntity.class);
    }

    public static class PostActivityBragEntityBuilder extends IAction.RequestEntityBuilder<PostActivityBragEntity> {

        private static final long serialVersionUID = -1961379013031895166L;

        public PostActivityBragEntityBuilder setMessageType(String msgType) {
            pEntity.setMsgType(msgType);
            return this;
        }

        public PostActivityBragEntityBuilder setRecipientsList(List<String> recipients) {
            pEntity.setRecipients(recipients);
            return this;
        }

        /**
         * Replaces pEntity with a fresh entity each time it runs, so values set through the two
         * setters before a later call here are lost.
         */
        @Override
        public PostActivityBragEntity initRequestEntityBuilder() {
            pEntity = new PostActivityBragEntity();
            return pEntity;
        }
    }

}
