package com.pelvonor.chat.modules.fav.pl;

/**
 * A list page that can be scrolled back to its first row by its host.
 */
public interface IScrollTopable {
    void needScrollTop();
}
