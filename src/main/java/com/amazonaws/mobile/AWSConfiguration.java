package com.amazonaws.mobile;

import com.amazonaws.mobilehelper.config.AWSMobileHelperConfiguration;
import com.amazonaws.regions.Regions;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;

/**
 * Central configuration of the AWS Mobile SDK for Android.
 */
public class AWSConfiguration {

    // AWS MobileHub user agent string
    public static final String AWS_MOBILEHUB_USER_AGENT =
        "MobileHub 00000000-0000-0000-0000-000000000000 aws-my-sample-app-android-v0.16";

    // Amazon Cognito Region
    public static final Regions AMAZON_COGNITO_REGION =
        Regions.fromName("us-west-2");

    // Amazon Cognito Identity Pool ID
    public static final String AMAZON_COGNITO_IDENTITY_POOL_ID =
        "us-west-2:00000000-0000-0000-0000-000000000000";

    // Google Cloud Messaging (GCM) Sender Id
    public static String GOOGLE_CLOUD_MESSAGING_SENDER_ID =
            "";
    // Amazon Simple Notification Service (SNS) Platform Application ARN
    public static String AMAZON_SNS_PLATFORM_APPLICATION_ARN =
            "";

    public static final Regions AMAZON_SNS_REGION =
            Regions.fromName("us-west-2");

    /**
     * Ends with a colon so that a topic name can be appended directly.
     */
    public static final String AMAZON_SNS_TOPIC_ARN =
            "arn:aws:sns:us-west-2:000000000000:";

    /**
     * Built once, when this class is first loaded, from the current chain name with surrounding
     * spaces trimmed. A later change of chain does not alter it. The chain name must be set by
     * then, since toString() on null throws and fails class initialisation.
     */
    public static final String AMAZON_SNS_DEFAULT_TOPIC_ARN =
            AMAZON_SNS_TOPIC_ARN + "adminNotificationChannel-"+ GymConfig.getInstance().getCurrentChainName().toString().trim();

    /**
     * Empty by default. It is handed to PushManager as the list of extra topics.
     */
    public static String[] AMAZON_SNS_TOPIC_ARNS  = {
    };


    /**
     * AWSMobileHelperConfiguration provides the IdentityManager with the necessary
     * details to access the user sign-in providers configured for the
     * project.
     */
    private static final AWSMobileHelperConfiguration helperConfiguration =
        new AWSMobileHelperConfiguration.Builder()
            .withCognitoRegion(AMAZON_COGNITO_REGION)
            .withCognitoIdentityPoolId(AMAZON_COGNITO_IDENTITY_POOL_ID)
            .build();

    /**
     * Returns the same instance every time, built once at class load.
     */
    public static AWSMobileHelperConfiguration getAWSMobileHelperConfiguration() {
        return helperConfiguration;
    }
}
