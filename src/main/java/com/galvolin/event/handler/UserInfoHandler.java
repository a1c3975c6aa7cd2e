package com.galvolin.event.handler;

/**
 * Handed in with a user center request; the user center reports no result of its own.
 */
public abstract class UserInfoHandler implements EventHandler {
}
