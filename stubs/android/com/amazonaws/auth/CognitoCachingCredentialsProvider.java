// Stand-in for the AWS SDK's CognitoCachingCredentialsProvider (a storage server): credentials from
// a Cognito identity pool. The storage server of this machine (the backend replacement's /s3/)
// needs none, so the provider only stands for them.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
    }
}
