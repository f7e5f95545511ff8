// Stand-in for the Spotlight library (com.wooplr.spotlight), written for this project.
package com.wooplr.spotlight.utils;

public interface SpotlightListener {
    void onUserClicked(String usageId);
}
