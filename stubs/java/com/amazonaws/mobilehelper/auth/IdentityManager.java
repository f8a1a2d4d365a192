/*
 * Stand-in for IdentityManager of the AWS Mobile Hub helper library (com.amazonaws.mobilehelper).
 * That library was shipped inside Mobile Hub sample projects and is not served by Maven Central,
 * so this small replacement takes its place. It signs nobody in: it only hands out the Cognito
 * credentials provider of the configured identity pool (from aws-android-sdk-core), which
 * contacts AWS only when credentials are actually requested.
 */
package com.amazonaws.mobilehelper.auth;

import android.content.Context;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobilehelper.config.AWSMobileHelperConfiguration;

public class IdentityManager {

    private final Context appContext;
    private final ClientConfiguration clientConfiguration;
    private final AWSMobileHelperConfiguration configuration;
    private CognitoCachingCredentialsProvider credentialsProvider;

    public IdentityManager(Context context, ClientConfiguration clientConfiguration,
                           AWSMobileHelperConfiguration configuration) {
        this.appContext = context.getApplicationContext();
        this.clientConfiguration = clientConfiguration;
        this.configuration = configuration;
        Log.d("IdentityManager", "identity pool " + configuration.getCognitoIdentityPoolId());
    }

    /** Made on first use, then the same provider every time. */
    public synchronized CognitoCachingCredentialsProvider getCredentialsProvider() {
        if (credentialsProvider == null) {
            credentialsProvider = new CognitoCachingCredentialsProvider(appContext,
                    configuration.getCognitoIdentityPoolId(), configuration.getCognitoRegion(),
                    clientConfiguration);
        }
        return credentialsProvider;
    }
}
