package com.pelvonor.chat.customview.facebookrebound;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of springs where each one follows its neighbour: moving the control spring pulls the
 * springs on either side of it, which pull theirs, so the row moves in a staggered wave. The
 * control spring uses the main tension and friction, the others the attachment ones (all in
 * Origami units).
 */
public class SpringChain {

    private final double mainTension;
    private final double mainFriction;
    private final double attachmentTension;
    private final double attachmentFriction;
    private final List<Spring> springs = new ArrayList<>();
    private int controlSpringIndex = -1;

    private SpringChain(double mainTension, double mainFriction, double attachmentTension, double attachmentFriction) {
        this.mainTension = Spring.tensionFromOrigami(mainTension);
        this.mainFriction = Spring.frictionFromOrigami(mainFriction);
        this.attachmentTension = Spring.tensionFromOrigami(attachmentTension);
        this.attachmentFriction = Spring.frictionFromOrigami(attachmentFriction);
    }

    public static SpringChain create(int mainTension, int mainFriction, int attachmentTension, int attachmentFriction) {
        return new SpringChain(mainTension, mainFriction, attachmentTension, attachmentFriction);
    }

    /**
     * Adds a spring at the end of the chain, reporting to the given listener.
     */
    public SpringChain addSpring(SpringListener listener) {
        final Spring spring = new Spring(attachmentTension, attachmentFriction);
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring s) {
                follow(s);
            }
        });
        spring.addListener(listener);
        springs.add(spring);
        return this;
    }

    /**
     * Pulls the neighbour on the far side from the control spring to this spring's value.
     */
    private void follow(Spring spring) {
        int index = springs.indexOf(spring);
        if (index < 0 || controlSpringIndex < 0) {
            return;
        }
        if (index >= controlSpringIndex && index + 1 < springs.size()) {
            springs.get(index + 1).setEndValue(spring.getCurrentValue());
        }
        if (index <= controlSpringIndex && index - 1 >= 0) {
            springs.get(index - 1).setEndValue(spring.getCurrentValue());
        }
    }

    public List<Spring> getAllSprings() {
        return springs;
    }

    public SpringChain setControlSpringIndex(int index) {
        controlSpringIndex = index;
        for (int i = 0; i < springs.size(); i++) {
            if (i == index) {
                springs.get(i).setConfig(mainTension, mainFriction);
            } else {
                springs.get(i).setConfig(attachmentTension, attachmentFriction);
            }
        }
        return this;
    }

    public Spring getControlSpring() {
        return controlSpringIndex >= 0 && controlSpringIndex < springs.size() ? springs.get(controlSpringIndex) : null;
    }
}
