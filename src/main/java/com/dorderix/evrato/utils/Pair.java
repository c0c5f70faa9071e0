/*
 * Mutable two-value holder with equality and hashing based on the values, used for example to keep
 * each score cell's bar and label together.
 */
package com.dorderix.evrato.utils;

public class Pair<A, B> {
    public A first;

    public B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Pair) {
            Pair pair = (Pair) o;
            // Each element matches when both are the same reference, or both are non-null and
            // equal; a null element never equals a non-null one.
            return (this.first == pair.first || (this.first != null && pair.first != null && this.first.equals(pair.first))) && (this.second == pair.second || (this.second != null && pair.second != null && this.second.equals(pair.second)));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashFirst = first != null ? first.hashCode() : 0;
        int hashSecond = second != null ? second.hashCode() : 0;
        // Example: hashes 2 and 3 give (2+3)*3+2 = 17, while the swapped pair gives 13, so the
        // order of the elements changes the hash.
        return (hashFirst + hashSecond) * hashSecond + hashFirst;
    }

    @Override
    public String toString() {
        return new StringBuilder("(").append(first).append(", ").append(second).append(")").toString();
    }
}
