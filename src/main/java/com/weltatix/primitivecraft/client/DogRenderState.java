package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.entity.herd.IceAgeDog;

/** The canine render state shared by the ice-age dog renderers. */
public class DogRenderState extends HerdRenderState {
    /** Whether the dog is sitting. */
    public boolean sitting;

    /** Whether the dog is angry. */
    public boolean angry;

    /** Animated tail angle in radians. */
    public float tailAngle = 0.63f;

    /** Head roll in radians. */
    public float headRoll;

    /** Shake animation amount. */
    public float shakeAnim;

    /** Wet darkening multiplier, applied through the renderer's model tint. */
    public float wetShade = 1.0f;

    /** Collar colour. */
    public int collarColor;

    /** Whether the dog wears armor. */
    public boolean armored;

    /** The coat variant. */
    public IceAgeDog.Coat coat = IceAgeDog.Coat.TAWNY;
}
