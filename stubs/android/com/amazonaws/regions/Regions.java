// Stand-in for the AWS SDK's Regions (a storage server): the names of AWS regions.
package com.amazonaws.regions;

public enum Regions {
    EU_WEST_1
}
