// Stand-in for the AWS SDK: a region looked up by its name.
package com.amazonaws.regions;

public class Region {
    public final Regions name;

    private Region(Regions name) {
        this.name = name;
    }

    public static Region getRegion(Regions name) {
        return new Region(name);
    }
}
