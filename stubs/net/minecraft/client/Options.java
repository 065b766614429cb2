// Stand-in for Minecraft's Options: the client settings the project reads (F1 hides the HUD, F5 picks the view, the particle amount).
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);

    /** How many particles effects spawn (all, by default). */
    public OptionInstance<ParticleStatus> particles() { return particles; }

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }
}
