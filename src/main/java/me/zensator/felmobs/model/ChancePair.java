/*
 * Holds a rare and an elite percentage. clamped keeps elite within 0 to 100 and then caps rare at
 * whatever remains.
 */
package me.zensator.felmobs.model;

public final class ChancePair {
    private final double rare;
    private final double elite;

    public ChancePair(double rare, double elite) {
        this.rare = rare;
        this.elite = elite;
    }

    public double rare() {
        return rare;
    }

    public double elite() {
        return elite;
    }

    /**
     * Elite takes priority: rare 80 and elite 40 become rare 60 and elite 40, so the pair never
     * sums past 100.
     */
    public ChancePair clamped() {
        double clampedElite = Math.max(0.0, Math.min(100.0, elite));
        double clampedRare = Math.max(0.0, Math.min(100.0 - clampedElite, rare));
        return new ChancePair(clampedRare, clampedElite);
    }
}
