/*
 * Holds the wild lynx's gait data as constants and computes nothing itself. SPEC carries the
 * numbers for the shared GaitSpec stepper, including four named legs. REFERENCE holds four
 * reference pose rows of 24 values each. Any value changed here reaches the lynx only through the
 * code that reads SPEC and REFERENCE.
 */
package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/**
 * Gait parameters and reference poses for the wild lynx, run by the shared {@link GaitSpec}
 * stepper.
 */
public final class LynxGait {

    /**
     * The legs run left hind, left front, right hind, right front. Each left entry and its right
     * partner differ in the sign of their first number. Their ninth numbers are 0.00, 0.75, 0.50
     * and 0.25, the same spread SteppeBisonGait uses as its walk offsets for these legs.
     */
    public static final GaitSpec SPEC = new GaitSpec(0.0F, 14.5F, 0.0F, 13.0F, 26.0F,
            0.60F, 0.32F, 1.6F, 2.4F, 0.16F, 0.28F, 0.04F, 0.5F,
            new GaitSpec.Leg[] {
                    new GaitSpec.Leg("left_hind",   1.5F, 1.5F,  4.5F, 4.5F, 4.0F, 1.0F, 0.0F, -1.0F, 0.00F, 0.0F, 0.15F, 0.5F),
                    new GaitSpec.Leg("left_front",  1.6F, 2.0F, -4.0F, 4.0F, 3.5F, 1.0F, 0.0F,  1.0F, 0.75F, 0.55F, 0.15F, 0.5F),
                    new GaitSpec.Leg("right_hind", -1.5F, 1.5F,  4.5F, 4.5F, 4.0F, 1.0F, 0.0F, -1.0F, 0.50F, 0.1F, 0.15F, 0.5F),
                    new GaitSpec.Leg("right_front", -1.6F, 2.0F, -4.0F, 4.0F, 3.5F, 1.0F, 0.0F,  1.0F, 0.25F, 0.65F, 0.15F, 0.5F),
            });

    /** Reference pose rows. */
    public static final float[][] REFERENCE = {
            {0.13F, 1.00F, 0.00F, 0.20F, 0.00F, 0.00F, 0.00F, 0.00F, 3.3950F, 0.4234F, -1.2541F, 0.8307F, -5.1462F, -0.9729F, 1.6380F, -0.5437F, 6.3961F, 0.9050F, -1.3283F, 0.3882F, -3.4800F, -0.4446F, 1.1393F, -0.6947F},
            {0.61F, 0.70F, 0.40F, -0.50F, 0.05F, 0.00F, 0.00F, 0.00F, 5.6387F, 0.6775F, -1.2286F, 0.4297F, -3.7707F, -0.4327F, 0.8634F, -0.4807F, 3.0183F, 0.2185F, -1.0253F, 0.7251F, -5.4269F, -0.6480F, 0.8048F, -0.2067F},
            {0.87F, 1.00F, 1.00F, 1.00F, -0.08F, 0.00F, 0.00F, 0.00F, 2.7840F, 0.6341F, -1.9745F, 1.3357F, -2.1381F, -0.2721F, 1.6767F, -1.2578F, 2.4399F, 0.4981F, -1.6404F, 1.2016F, -2.7465F, -0.4650F, 2.0041F, -1.3394F},
            {0.30F, 0.00F, 0.00F, 1.50F, -0.40F, 1.00F, -3.00F, 2.00F, 3.0000F, 1.2131F, -2.5452F, 1.7321F, -5.5000F, -0.5153F, 1.5289F, -0.6137F, 3.0000F, 1.2131F, -2.5452F, 1.7321F, -5.5000F, -0.5153F, 1.5289F, -0.6137F},
    };

    /**
     * Only static constants live here, so no instance is ever made.
     */
    private LynxGait() {
    }
}
