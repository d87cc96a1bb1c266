// Stand-in for the AWS SDK's AmazonS3Client (a storage server): the S3 client a TransferUtility
// downloads with. Objects are read over HTTP from the base URL setting family.s3.url.
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;

public class AmazonS3Client {

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    public void setRegion(Region region) {
    }
}
