// Stand-in for the Appodeal consent error.
package com.appodeal.consent;

public class ConsentManagerError extends Exception {
}
