// Stand-in for the AWS SDK: a DynamoDB client whose only table, "apps_server", holds the game
// server's address from the system property guessword.server (no item while it is unset).
package com.amazonaws.services.dynamodbv2;

import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AmazonDynamoDBClient {
    private final CognitoCredentialsProvider provider;
    private Region region;

    public AmazonDynamoDBClient(CognitoCredentialsProvider provider) {
        this.provider = provider;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public ScanResult scan(ScanRequest request) {
        List<Map<String, AttributeValue>> items = new ArrayList<>();
        String server = System.getProperty("guessword.server");
        if ("apps_server".equals(request.getTableName()) && server != null) {
            items.add(Collections.singletonMap("name", new AttributeValue(server)));
        }
        return new ScanResult(items);
    }
}
