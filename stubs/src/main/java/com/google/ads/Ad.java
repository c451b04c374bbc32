// Stand-in for the old AdMob SDK (com.google.ads), which no registry serves: an ad, as the listener sees it.
package com.google.ads;

/**
 * Empty in this stub, while the SDK's Ad declares loading and listener methods.
 */
public interface Ad {
}
