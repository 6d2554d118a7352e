package co.midalor.sdk.internal.net.action.v2.users.pojo;

/**
 * The "users" list of a response that lists users, under the name this package's entities extend.
 */
public class ContainerForUsersListEntity extends co.midalor.sdk.internal.net.action.v2.me.pojo.ContainerForUsersListEntity {
}
