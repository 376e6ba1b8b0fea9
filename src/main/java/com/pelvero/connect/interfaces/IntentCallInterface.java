/*
 * Single-method callback that hands an implementer an int position.
 */
package com.pelvero.connect.interfaces;

public interface IntentCallInterface {
        public void callbyPosition(int position);
    }
