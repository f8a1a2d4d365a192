/*
 * Stand-in for AWSMobileHelperConfiguration of the AWS Mobile Hub helper library
 * (com.amazonaws.mobilehelper). That library was shipped inside Mobile Hub sample projects and is
 * not served by Maven Central, so this small replacement takes its place: it holds the Cognito
 * region and identity pool id for the IdentityManager.
 */
package com.amazonaws.mobilehelper.config;

import com.amazonaws.regions.Regions;

public class AWSMobileHelperConfiguration {

    private final Regions cognitoRegion;
    private final String cognitoIdentityPoolId;

    private AWSMobileHelperConfiguration(Regions cognitoRegion, String cognitoIdentityPoolId) {
        this.cognitoRegion = cognitoRegion;
        this.cognitoIdentityPoolId = cognitoIdentityPoolId;
    }

    public Regions getCognitoRegion() {
        return cognitoRegion;
    }

    public String getCognitoIdentityPoolId() {
        return cognitoIdentityPoolId;
    }

    public static class Builder {
        private Regions cognitoRegion;
        private String cognitoIdentityPoolId;

        public Builder withCognitoRegion(Regions cognitoRegion) {
            this.cognitoRegion = cognitoRegion;
            return this;
        }

        public Builder withCognitoIdentityPoolId(String cognitoIdentityPoolId) {
            this.cognitoIdentityPoolId = cognitoIdentityPoolId;
            return this;
        }

        public AWSMobileHelperConfiguration build() {
            return new AWSMobileHelperConfiguration(cognitoRegion, cognitoIdentityPoolId);
        }
    }
}
