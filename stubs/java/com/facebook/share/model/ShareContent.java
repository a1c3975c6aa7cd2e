// Stand-in for the Facebook SDK (com.facebook.share.model): what a ShareDialog shares.
package com.facebook.share.model;

public abstract class ShareContent {
}
