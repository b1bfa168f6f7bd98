/*
 * Subclasses AppBarLayout.Behavior without overriding anything, so it behaves exactly like the
 * base behavior.
 */
package com.norvevex.haloha.behavior;

import android.support.design.widget.AppBarLayout;

public class AlbumBehavior extends AppBarLayout.Behavior {
}
