/*
 * Callback contract that is handed an ErrorEntity through its single Error method.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

public interface IBaseResponseProcessor
{
    void Error(ErrorEntity errorEntity);
}
