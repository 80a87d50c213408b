// Stand-in for the AWS SDK: a DynamoDB scan of one table.
package com.amazonaws.services.dynamodbv2.model;

public class ScanRequest {
    private String tableName;

    public ScanRequest withTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public String getTableName() {
        return tableName;
    }
}
