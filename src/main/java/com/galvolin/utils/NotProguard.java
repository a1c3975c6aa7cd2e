/*
 * Empty marker interface, implemented by BuglyHelper, Debug, EncryptUtil, JGHelper and PackConfig.
 */
package com.galvolin.utils;

public interface NotProguard {
}
