package co.midalor.backend;

/** Routes of the social SDK's backend stand-in for the account jobs. */
class AccountRoutes {

    static void register(RaveBackendStandIn server) {
    }
}
