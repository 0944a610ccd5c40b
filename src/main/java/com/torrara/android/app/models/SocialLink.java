/*
 * Holds which social networks, keyed fb, vk and instagram, the server reports for an account. Each
 * is a Boolean, so a key absent from the JSON leaves null rather than false.
 */
package com.torrara.android.app.models;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialLink implements Serializable {

    private static final long serialVersionUID = -2517214617568463228L;

    @JsonProperty("fb")
    public Boolean fb;

    @JsonProperty("vk")
    public Boolean vk;

    @JsonProperty("instagram")
    public Boolean instagram;
}
