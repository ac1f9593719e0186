/*
 * Stand-in for the Vault plug-in's answer to a transaction: only whether it succeeded, as FelMobs reads
 * it by reflection.
 */
package net.milkbowl.vault.economy;

public final class EconomyResponse {
    private final boolean success;

    public EconomyResponse(boolean success) {
        this.success = success;
    }

    public boolean transactionSuccess() {
        return success;
    }
}
