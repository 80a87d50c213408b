// Stand-in for the AWS SDK: the regions the game names.
package com.amazonaws.regions;

public enum Regions {
    EU_CENTRAL_1
}
