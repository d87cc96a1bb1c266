// Stand-in for the AWS SDK's Region (a storage server): an AWS region. The S3 stand-in downloads
// from the base URL setting family.s3.url whatever the region.
package com.amazonaws.regions;

public final class Region {

    private final Regions name;

    private Region(Regions name) {
        this.name = name;
    }

    public static Region getRegion(Regions name) {
        return new Region(name);
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
