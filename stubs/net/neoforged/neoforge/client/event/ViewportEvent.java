// Stand-in for NeoForge's ViewportEvent: the camera's angles for this frame, which listeners may change.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ViewportEvent extends Event {
    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw, pitch, roll;
        private final double partialTick;

        /**
         * Partial tick defaults to 0 in this stub; NeoForge's constructor always takes the game
         * renderer, the camera and the partial tick.
         */
        public ComputeCameraAngles(float yaw, float pitch, float roll) { this(yaw, pitch, roll, 0); }

        public ComputeCameraAngles(float yaw, float pitch, float roll, double partialTick) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
            this.partialTick = partialTick;
        }

        public double getPartialTick() { return partialTick; }
        public float getYaw() { return yaw; }
        public void setYaw(float yaw) { this.yaw = yaw; }
        public float getPitch() { return pitch; }
        public void setPitch(float pitch) { this.pitch = pitch; }
        public float getRoll() { return roll; }
        public void setRoll(float roll) { this.roll = roll; }
    }
}
