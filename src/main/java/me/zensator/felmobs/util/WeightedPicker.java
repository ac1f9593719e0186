/*
 * Picks one item at random with probability proportional to its weight, treating negative weights
 * as zero and returning null for an empty list or a zero total.
 */
package me.zensator.felmobs.util;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.ToDoubleFunction;

public final class WeightedPicker {

    private WeightedPicker() {
    }

    public static <T> T pick(List<T> items, ToDoubleFunction<T> weightFunction) {
        double total = items.stream().mapToDouble(item -> Math.max(0.0D, weightFunction.applyAsDouble(item))).sum();
        if (items.isEmpty() || total <= 0.0D) {
            return null;
        }
        double roll = ThreadLocalRandom.current().nextDouble(total);
        for (T item : items) {
            roll -= Math.max(0.0D, weightFunction.applyAsDouble(item));
            // With weights 1 and 3 the roll falls in [0, 4), and a roll below 1 picks the first
            // item.
            if (roll < 0.0D) {
                return item;
            }
        }
        return items.get(items.size() - 1);
    }
}
