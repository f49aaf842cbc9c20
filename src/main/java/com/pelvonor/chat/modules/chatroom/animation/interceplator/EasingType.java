package com.pelvonor.chat.modules.chatroom.animation.interceplator;

/**
 * Which end of an easing curve gets the effect.
 */
public class EasingType {

    public enum Type {
        /** The effect at the start. */
        IN,
        /** The effect at the end. */
        OUT,
        /** The effect at both ends. */
        INOUT
    }
}
