// Stand-in for Firebase Cloud Messaging: remembers the topics the app subscribed to.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    /** The subscribed topics (stand-in state, read by tests). */
    public static final Set<String> topics = new HashSet<>();
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return new Task<Void>() {};
    }
}
