package com.ea.game;

/**
 * The period clock: its length and the time left, in ms.
 */
final class d
{
    static int length;
    static int left;

    static boolean isExpired() {
        // A clock run below zero counts as expired too.
        return d.left <= 0;
    }
}
