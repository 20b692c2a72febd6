// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.tutorial;

/** The new-player hints; only the current step is kept. */
public class Tutorial {
    private TutorialSteps step = TutorialSteps.MOVEMENT;

    public void setStep(TutorialSteps step) {
        this.step = step;
    }

    public TutorialSteps getStep() {
        return step;
    }
}
