/*
 * c() runs v.access$5600 on the stored v only when v.access$4700 returns true.
 */
package com.flurry.android;

final class dh extends fp {
    private v cC;

    dh(v agent) {
        cC = agent;
    }

    @Override
    public final void c() {
        if (v.access$4700(cC)) {
            v.access$5600(cC);
        }
    }
}
