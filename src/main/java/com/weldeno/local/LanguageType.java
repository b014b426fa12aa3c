/*
 * Closed set of the four languages a caller can choose among.
 */
package com.weldeno.local;

public enum LanguageType {
    English, Vietnamese, Indonesian, Thai
}
