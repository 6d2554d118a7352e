/*
 * Stand-in for the TUNE attribution SDK's event (com.tune.TuneEvent), which no package registry
 * serves: its name and first attribute are kept in its public fields.
 */
package com.tune;

import java.util.Date;

public class TuneEvent {

    public final String eventName;
    public String attribute1;

    public TuneEvent(String eventName) {
        this.eventName = eventName;
    }

    public TuneEvent withRevenue(double revenue) {
        return this;
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        return this;
    }

    public TuneEvent withAdvertiserRefId(String advertiserRefId) {
        return this;
    }

    public TuneEvent withAttribute1(String attribute1) {
        this.attribute1 = attribute1;
        return this;
    }

    public TuneEvent withAttribute2(String attribute2) {
        return this;
    }

    public TuneEvent withAttribute3(String attribute3) {
        return this;
    }

    public TuneEvent withDate1(Date date1) {
        return this;
    }
}
