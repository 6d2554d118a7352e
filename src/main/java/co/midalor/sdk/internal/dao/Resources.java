/*
 * Serializable holder for one resource record: an icon string, a promo image URL, a string of
 * sample image URLs and a Long id. Each field is filled through a constructor or its setter and is
 * returned unchanged by its getter, with no checks on any value.
 */
package co.midalor.sdk.internal.dao;

import java.io.Serializable;

public class Resources implements Serializable {

    private String icon;
    private String promoImageUrl;
    private String smapleImageUrls;
    private Long id;

    public Resources() {
    }

    /**
     * Sets only the id, so icon, promoImageUrl and smapleImageUrls stay null until their setters
     * are called.
     */
    public Resources(Long id) {
        this.id = id;
    }

    public Resources(String icon, String promoImageUrl, String smapleImageUrls, Long id) {
        this.icon = icon;
        this.promoImageUrl = promoImageUrl;
        this.smapleImageUrls = smapleImageUrls;
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPromoImageUrl() {
        return promoImageUrl;
    }

    public void setPromoImageUrl(String promoImageUrl) {
        this.promoImageUrl = promoImageUrl;
    }

    public String getSmapleImageUrls() {
        return smapleImageUrls;
    }

    public void setSmapleImageUrls(String smapleImageUrls) {
        this.smapleImageUrls = smapleImageUrls;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
