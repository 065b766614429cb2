// Stand-in for Minecraft's Options: the client settings the project reads (F1 hides the HUD, F5 picks the view).
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }
}
