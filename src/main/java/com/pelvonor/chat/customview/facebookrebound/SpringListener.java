package com.pelvonor.chat.customview.facebookrebound;

/**
 * Told about a Spring's motion: every step, when it starts moving, when it comes to rest and when
 * its target changes.
 */
public interface SpringListener {

    void onSpringUpdate(Spring spring);

    void onSpringAtRest(Spring spring);

    void onSpringActivate(Spring spring);

    void onSpringEndStateChange(Spring spring);
}
