package com.norvevex.haloha.application.manager;

import android.graphics.Typeface;

import com.norvevex.haloha.application.HLApplication;
import com.velrinix.engine.application.BaseManager;

/**
 * The app's fonts. The text font ("msyh") is the one HLApplication loads from the assets at start.
 */
public class TypefaceManager extends BaseManager {

    public static final class NLTypeface {

        private NLTypeface() {
        }

        public static Typeface getMsyh() {
            return HLApplication.TypeFaceYaHei;
        }
    }
}
