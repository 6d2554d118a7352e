package co.midalor.backend;

/** Routes of the social SDK's backend stand-in for the data jobs. */
class DataRoutes {

    static void register(RaveBackendStandIn server) {
    }
}
