// Stand-in for the Appodeal SDK's initialization error.
package com.appodeal.ads.initializing;

public class ApdInitializationError extends Exception {
}
