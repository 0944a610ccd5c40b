package com.torrara.android.app.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Data extracted from a Google Play SKU details response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkuDetails {

    /**
     * Ex: 19000000 or 29990000
     */
    @JsonProperty("price_amount_micros")
    public long priceMicros;

    /**
     * Ex: UAH or USD
     */
    @JsonProperty("price_currency_code")
    public String priceCurrency;
}
