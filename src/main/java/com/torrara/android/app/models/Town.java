/*
 * Binds one entry of a town search reply: the town's id, its display name and the id of its
 * region.
 */
package com.torrara.android.app.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Town {

    @JsonProperty("town_id")
    public String townId;

    @JsonProperty("town_name")
    public String townName;

    @JsonProperty("region_id")
    public String regionId;
}
