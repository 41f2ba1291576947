/*
 * Equality is by identity, as equals is not overridden; the name only shapes toString, so new
 * Symbol("X") prints "<X>".
 */
package internal;

/**
 * A unique marker object, shown as its name in angle brackets.
 */
public final class Symbol {
    public final String symbol;

    public Symbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "<" + symbol + ">";
    }
}
