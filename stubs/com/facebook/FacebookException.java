// Stand-in for the Facebook SDK exception.
package com.facebook;

public class FacebookException extends RuntimeException {
}
