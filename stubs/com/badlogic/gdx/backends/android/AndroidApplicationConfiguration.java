// Stand-in for libGDX's Android backend configuration (gdx-backend-android): the fields the hosts set.
package com.badlogic.gdx.backends.android;

/**
 * Only two of libGDX's configuration fields.
 */
public class AndroidApplicationConfiguration {
    /** Multisampling samples, reported in the buffer format. */
    public int numSamples = 0;
    /** Keeps the screen on while the board runs. */
    public boolean useWakelock = false;
}
