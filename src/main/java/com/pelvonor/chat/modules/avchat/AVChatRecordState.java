/*
 * Outcomes of a call record, each tied to a fixed int code, with a lookup from a code back to its
 * constant.
 */
package com.pelvonor.chat.modules.avchat;

public enum AVChatRecordState {

    Success(0),
    Missed(1),
    Rejected(2),
    Canceled(3);

    private int value = 0;

    private AVChatRecordState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Linear search over values(); an unmatched code such as 7 returns Success rather than null.
     */
    public static AVChatRecordState stateOfValue(int value) {
        AVChatRecordState[] values = values();
        for (AVChatRecordState state : values) {
            if (state.getValue() == value) {
                return state;
            }
        }
        return Success;
    }
}
