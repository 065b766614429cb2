// Stand-in for Minecraft's Camera: where the view is and where it looks, at the client player's eyes.
package net.minecraft.client;

import org.joml.Vector3f;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Vec3 position;
    private final Vector3f forwards, left, up;
    private final org.joml.Quaternionf rotation;

    /** At the position, looking along the yaw and pitch (degrees, as an entity's). */
    public Camera(Vec3 position, float yRot, float xRot) {
        this.position = position;
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        forwards = new Vector3f((float) (Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch), (float) (Math.cos(yaw) * Math.cos(pitch)));
        left = new Vector3f(0, 1, 0).cross(forwards).normalize();
        up = new Vector3f(forwards).cross(left).normalize();
        rotation = new org.joml.Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), (float) -Math.toRadians(xRot), 0F);
    }

    public Vec3 getPosition() { return position; }
    /** The turn from the world's axes to the view's. */
    public org.joml.Quaternionf rotation() { return rotation; }
    public Vector3f getLookVector() { return forwards; }
    public Vector3f getLeftVector() { return left; }
    public Vector3f getUpVector() { return up; }
}
