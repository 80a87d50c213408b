// Stand-in for the AWS SDK: the items a DynamoDB scan found.
package com.amazonaws.services.dynamodbv2.model;

import java.util.List;
import java.util.Map;

public class ScanResult {
    private final List<Map<String, AttributeValue>> items;

    public ScanResult(List<Map<String, AttributeValue>> items) {
        this.items = items;
    }

    public Integer getCount() {
        return items.size();
    }

    public List<Map<String, AttributeValue>> getItems() {
        return items;
    }
}
