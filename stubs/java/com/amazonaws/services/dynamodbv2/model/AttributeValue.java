// Stand-in for the AWS SDK: a DynamoDB string attribute.
package com.amazonaws.services.dynamodbv2.model;

public class AttributeValue {
    private final String s;

    public AttributeValue(String s) {
        this.s = s;
    }

    public String getS() {
        return s;
    }
}
