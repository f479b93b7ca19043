// Stand-in for the Vivo push SDK (com.vivo.push, not served): the result of a push switch.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
