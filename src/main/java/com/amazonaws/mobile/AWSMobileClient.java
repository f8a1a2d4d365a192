/*
 * Builds and holds one process-wide client that ties a Cognito identity manager to GCM push
 * registration and an SNS push manager, all fed from AWSConfiguration constants.
 * initializeMobileClientIfNecessary creates the ClientConfiguration and IdentityManager, passes
 * them through Builder into the private constructor, and stores the result in a static field that
 * defaultMobileClient and later calls read back. The constructor wires the token helper and push
 * manager from that identity manager, so it must be set before build is called, and then starts
 * token registration.
 */
package com.amazonaws.mobile;

import android.content.Context;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.mobile.push.GCMTokenHelper;
import com.amazonaws.mobile.push.PushManager;
import com.amazonaws.mobilehelper.auth.IdentityManager;
import com.amazonaws.regions.Regions;

/**
 * The AWS Mobile Client provides access to singleton instances of the
 * Identity Manager and the Push Manager.
 */
public class AWSMobileClient {

    private static final String LOG_TAG = AWSMobileClient.class.getSimpleName();

    /**
     * Supplied by the builder; its credentials provider is handed to the PushManager created in
     * the constructor.
     */
    private IdentityManager identityManager;
    private ClientConfiguration clientConfiguration;
    private GCMTokenHelper gcmTokenHelper;
    private PushManager pushManager;

    public static class Builder {
        private Context applicationContext;
        private ClientConfiguration clientConfiguration;
        private String cognitoIdentityPoolID;
        private Regions cognitoRegion;
        private IdentityManager identityManager;

        /**
         * Keeps only the application context, so a client built from an Activity does not keep
         * that Activity alive after it is destroyed.
         */
        public Builder(Context applicationContext) {
            this.applicationContext = applicationContext.getApplicationContext();
        }

        public Builder withCognitoIdentityPoolID(final String cognitoIdentityPoolID) {
            this.cognitoIdentityPoolID = cognitoIdentityPoolID;
            return this;
        }

        public Builder withCognitoRegion(Regions cognitoRegion) {
            this.cognitoRegion = cognitoRegion;
            return this;
        }

        public Builder withIdentityManager(IdentityManager identityManager) {
            this.identityManager = identityManager;
            return this;
        }

        public Builder withClientConfiguration(ClientConfiguration clientConfiguration) {
            this.clientConfiguration = clientConfiguration;
            return this;
        }

        public AWSMobileClient build() {
            return new AWSMobileClient(applicationContext, cognitoIdentityPoolID, cognitoRegion, identityManager, clientConfiguration);
        }

    }

    private AWSMobileClient(Context applicationContext,
                            String cognitoIdentityPoolID,
                            Regions cognitoRegion,
                            IdentityManager identityManager,
                            ClientConfiguration clientConfiguration) {

        this.identityManager = identityManager;
        this.clientConfiguration = clientConfiguration;
        this.gcmTokenHelper = new GCMTokenHelper(applicationContext, AWSConfiguration.GOOGLE_CLOUD_MESSAGING_SENDER_ID);
        // Calls getCredentialsProvider on the identity manager, so building without
        // withIdentityManager fails here with a NullPointerException. The sender ID, platform ARN,
        // default and extra topic ARNs and SNS region all come straight from AWSConfiguration.
        this.pushManager = new PushManager(applicationContext, gcmTokenHelper, this.identityManager.getCredentialsProvider(), AWSConfiguration.AMAZON_SNS_PLATFORM_APPLICATION_ARN, clientConfiguration, AWSConfiguration.AMAZON_SNS_DEFAULT_TOPIC_ARN, AWSConfiguration.AMAZON_SNS_TOPIC_ARNS, AWSConfiguration.AMAZON_SNS_REGION);

        // Init push
        this.gcmTokenHelper.init(applicationContext);
    }

    /**
     * volatile so a client stored by one thread is seen by other threads calling
     * defaultMobileClient; it stays null until setDefaultMobileClient runs.
     */
    private static volatile AWSMobileClient instance;

    /**
     * Sets the default client.
     * @param client the client to be global at runtime.
     */
    public static void setDefaultMobileClient(AWSMobileClient client) {
        instance = client;
    }

    /**
     * Returns null until a client has been set, so code that may run before initialization should
     * call initializeMobileClientIfNecessary first.
     */
    public static AWSMobileClient defaultMobileClient() {
        return instance;
    }

    public IdentityManager getIdentityManager() {
        return identityManager;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    private static void addSignInProviders(Context context, IdentityManager identityManager) {
    }

    /**
     * Builds and registers the default client only while none is set; once one exists, repeat
     * calls only log.
     */
    public static void initializeMobileClientIfNecessary(Context context) {

        // Initialize the Mobile Client if it hasn't already been initialized.
        if (AWSMobileClient.defaultMobileClient() == null) {
            // Initialize the Mobile Client
            Log.d(LOG_TAG, "Initializing AWS Mobile Client...");
            ClientConfiguration clientConfiguration = new ClientConfiguration();
            // If this is the first use of AWSConfiguration, its static initializer runs now and
            // reads the current chain name from GymConfig into the default topic ARN, so the chain
            // must already be known and later chain changes are not reflected.
            clientConfiguration.setUserAgent(AWSConfiguration.AWS_MOBILEHUB_USER_AGENT);

            // The helper configuration carries the Cognito region and identity pool ID from
            // AWSConfiguration into the identity manager.
            final IdentityManager identityManager = new IdentityManager(context,
                clientConfiguration,
                AWSConfiguration.getAWSMobileHelperConfiguration());
            addSignInProviders(context, identityManager);

            final AWSMobileClient awsClient = new AWSMobileClient.Builder(context)
                .withCognitoRegion(AWSConfiguration.AMAZON_COGNITO_REGION)
                .withCognitoIdentityPoolID(AWSConfiguration.AMAZON_COGNITO_IDENTITY_POOL_ID)
                .withIdentityManager(identityManager)
                .withClientConfiguration(clientConfiguration)
                .build();


            // Publishing the client makes later calls to this method skip the build and lets
            // defaultMobileClient return it.
            AWSMobileClient.setDefaultMobileClient(awsClient);
        }
        Log.d(LOG_TAG, "AWS Mobile Client is OK");
    }
}
