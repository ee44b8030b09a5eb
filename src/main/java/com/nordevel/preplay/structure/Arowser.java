/*
 * Containers for the JSON replies of NordevelService calls, nested to mirror the reply structure,
 * such as the result object inside SdkResponse and TokenResponse.
 */
package com.nordevel.preplay.structure;

import com.google.gson.annotations.SerializedName;

/**
 * Gson response shapes for NordevelService calls.
 */
public class Arowser {

    public class SdkResponse {
        public SdkResult result;

        public class SdkResult {
            @SerializedName("access_key")
            public String accessKey;

            @SerializedName("details")
            public AppDetail appDetail;

            @SerializedName("app_detail_url")
            public String appDetailUrl;

            @SerializedName("resolution_scale")
            public float resolutionScale;

            public String urlArowserBase;
        }
    }

    /**
     * With no fields, Gson ignores every key of the reply body, so only the call's outcome
     * matters.
     */
    public class InitResponse {

    }

    public class CloseResponse {

    }

    public class FavoriteResponse {

    }

    public class TokenResponse {
        public int status;
        public TokenResult result;

        public class TokenResult {
            public String token;
        }
    }
}
