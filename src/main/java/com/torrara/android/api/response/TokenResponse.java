/*
 * GenericResponse with an added token string, read from the token key.
 */
package com.torrara.android.api.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TokenResponse extends GenericResponse {

    @JsonProperty("token")
    public String token;

}
