/*
 * Holds one boolean, imported, set from a response; it is false until the setter runs.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

public class ContainerForPostFacebookContactsResponseEntity {
    private boolean imported;

    public void setImported(boolean imported){
        this.imported = imported;
    }

    public boolean isImported() {
        return imported;
    }
}
