package com.pelvonor.chat.customview.facebookrebound;

/**
 * SpringListener that does nothing; override the calls of interest.
 */
public class SimpleSpringListener implements SpringListener {

    @Override
    public void onSpringUpdate(Spring spring) {
    }

    @Override
    public void onSpringAtRest(Spring spring) {
    }

    @Override
    public void onSpringActivate(Spring spring) {
    }

    @Override
    public void onSpringEndStateChange(Spring spring) {
    }
}
