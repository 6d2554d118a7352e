/*
 * Stand-in for the TUNE attribution SDK's event (com.tune.TuneEvent), which no package registry
 * serves: the values it is given are kept in its public fields.
 */
package com.tune;

import java.util.Date;

public class TuneEvent {

    public final String eventName;
    public Double revenue;
    public String currencyCode;
    public String advertiserRefId;
    public String attribute1;
    public String attribute2;
    public String attribute3;
    public Date date1;

    public TuneEvent(String eventName) {
        this.eventName = eventName;
    }

    public TuneEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public TuneEvent withAdvertiserRefId(String advertiserRefId) {
        this.advertiserRefId = advertiserRefId;
        return this;
    }

    public TuneEvent withAttribute1(String attribute1) {
        this.attribute1 = attribute1;
        return this;
    }

    public TuneEvent withAttribute2(String attribute2) {
        this.attribute2 = attribute2;
        return this;
    }

    public TuneEvent withAttribute3(String attribute3) {
        this.attribute3 = attribute3;
        return this;
    }

    public TuneEvent withDate1(Date date1) {
        this.date1 = date1;
        return this;
    }
}
