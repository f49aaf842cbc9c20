package com.pelvonor.chat.modules.me.store;

/**
 * One's own cars: the same cells as the store grid.
 */
public class MyCarAdapter extends BuyCarAdapter {
}
