package com.beldaria.singularity_iteration.core.runtime.energy;

import com.beldaria.singularity_iteration.core.runtime.energy.engine.EnergyAmount;

import org.jetbrains.annotations.Nullable;

/**
 * An EU buffer with a capacity and input/output rates. The amount keeps a fraction, so network
 * deliveries after line loss are not rounded away; {@link #getAmount()} shows the whole EU.
 */
public class CustomEUEnergyStorage {
    private EnergyAmount energy = EnergyAmount.ZERO;
    private long capacity;
    private long maxReceive;
    private long maxExtract;
    private boolean networkControlled;

    public CustomEUEnergyStorage(long capacity, long maxReceive, long maxExtract) {
        // Negative figures become 0; a zero capacity holds nothing.
        this.capacity = Math.max(0L, capacity);
        this.maxReceive = Math.max(0L, maxReceive);
        this.maxExtract = Math.max(0L, maxExtract);
    }

    public long getAmount() {
        return energy.whole();
    }

    public EnergyAmount getExactAmount() {
        return energy;
    }

    public long getCapacity() {
        return capacity;
    }

    public long getMaxReceive() {
        return maxReceive;
    }

    public long getMaxExtract() {
        return maxExtract;
    }

    public void setEnergy(long amount) {
        // Clamped into 0..capacity; any fraction held before is dropped.
        energy = EnergyAmount.of(Math.max(0L, Math.min(capacity, amount)));
    }

    /** A smaller capacity cuts the stored energy down to it. */
    public void setCapacity(long capacity) {
        this.capacity = Math.max(0L, capacity);
        energy = energy.min(EnergyAmount.of(this.capacity));
    }

    public void setMaxExtract(long maxExtract) {
        this.maxExtract = Math.max(0L, maxExtract);
    }

    /** Free space up to the capacity. */
    public EnergyAmount room() {
        return EnergyAmount.of(capacity).subtract(energy);
    }

    /** Whether the energy network moves this buffer's energy this tick (set by the distributor). */
    public boolean scexNetworkControlled() {
        return networkControlled;
    }

    public void scexSetNetworkControlled(boolean controlled) {
        networkControlled = controlled;
    }

    /** Adds generated energy, fraction kept, up to the capacity; returns what fitted. */
    public EnergyAmount scexGenerateEnergy(EnergyAmount amount, boolean simulate) {
        // Never more than the free space; e.g. room 40, amount 100 returns 40.
        EnergyAmount accepted = amount.min(room());
        if (!simulate) {
            energy = energy.add(accepted);
        }
        return accepted;
    }

    /** Adds whole generated EU up to the capacity; returns what fitted. */
    public long generateEnergyInternal(long amount, boolean simulate) {
        // Only the whole EU of what fitted is reported.
        return scexGenerateEnergy(EnergyAmount.of(amount), simulate).whole();
    }

    /** Takes exactly {@code amount} out, for the network's deliveries; never below zero. */
    public void scexDebit(EnergyAmount amount) {
        energy = energy.subtract(amount);
    }

    /** Puts exactly {@code amount} in, for the network's deliveries; never above the capacity. */
    public void scexCredit(EnergyAmount amount) {
        // Anything beyond the room is dropped and not handed back, so the sender's debit stays.
        energy = energy.add(amount.min(room()));
    }

    /**
     * Reserves {@code amount} EU for an internal use, all or nothing: null when the buffer holds
     * less; the energy leaves the buffer only when the payment is committed.
     */
    @Nullable
    public InternalPayment scexReserveInternal(long amount) {
        // Negative amounts are refused; only whole EU count, so a fraction never covers a payment.
        if (amount < 0L || energy.whole() < amount) {
            return null;
        }
        // Nothing is taken yet; the energy may be spent elsewhere before commit.
        return new InternalPayment(amount);
    }

    /**
     * Tied to this buffer: commit takes from the storage that made the reservation.
     */
    public final class InternalPayment {
        private final long amount;
        private boolean done;

        private InternalPayment(long amount) {
            this.amount = amount;
        }

        /** Takes the reserved energy; false when it is no longer there or was already taken. */
        public boolean commit() {
            // Checked again because the energy may have dropped since the reservation; done stops
            // a second commit.
            if (done || energy.whole() < amount) {
                return false;
            }
            done = true;
            energy = energy.subtract(EnergyAmount.of(amount));
            return true;
        }
    }
}
